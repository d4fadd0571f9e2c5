package lv.rs;

import javax.jws.WebService;

/**
 * Password generator web service endpoint interface
 * 
 */
@WebService(targetNamespace = "http://passwordgen.example/wsdl")
public interface PassGenWs {

    /**
     * Generate random password
     * 
     * @return password of up to 26 characters [0-9a-v]
     */
    String generatPass();

}
