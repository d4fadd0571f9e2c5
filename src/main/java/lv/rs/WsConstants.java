/*
 * Command-line keys and fallback addresses that the publisher uses to choose its endpoint, tester
 * and dashboard URLs.
 */
package lv.rs;

/**
 * Web service constants
 * 
 */
public class WsConstants {

    /**
     * Keys are matched as substrings of "key=value" arguments, so an argument with ws.url.tester
     * also matches ws.url.
     */
    public static final String WS_URL = "ws.url";
    public static final String WS_URL_TESTER = "ws.url.tester";
    public static final String WS_DATA_URL = "ws.data.url";
    public static final String WS_ADDRESS_DEFAULT = "http://0.0.0.0:8181/ws/passgen";
    /**
     * Ends in ?wsdl because the test client builds its proxy from the WSDL document.
     */
    public static final String WS_TESTER_ADDRESS_DEFAULT = "http://127.0.0.1:8181/ws/passgen?wsdl";
    public static final String WS_DATA_PUBLISH_URL = "http://127.0.0.1:9090/widgets/request_count";

}
