/*
 * Produces random password strings for the web service. Each call marks a shared meter and
 * increments a counter, both supplied by the caller. It then turns 130 bits from SecureRandom into
 * a base-32 string. Both constructor arguments must be non-null, because every call dereferences
 * them.
 */
package lv.rs;

import com.codahale.metrics.Meter;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicLong;

import javax.ejb.Stateless;
import javax.jws.WebService;

/**
 * Generate random password service
 * 
 */
@WebService(endpointInterface = "lv.rs.PassGenWs", targetNamespace = "http://passwordgen.example/wsdl", serviceName = "PassGenService", portName = "PassPort")
@Stateless
public class PassGen implements PassGenWs {

    private Meter requests = null;
    private AtomicLong requestCounter = null;
    /**
     * One generator per instance, reused by every request that this instance serves.
     */
    private final SecureRandom random = new SecureRandom();

    /**
     * Constructor
     * 
     * @param requests
     *            requests Meter
     * @param requestCounter
     *            request counter incrementor
     */
    public PassGen(Meter requests, AtomicLong requestCounter) {
        this.requests = requests;
        this.requestCounter = requestCounter;
    }

    /**
     * PassGenService generate password web service implementation
     */
    @Override
    public String generatPass() {
        this.requests.mark();
        this.requestCounter.incrementAndGet();
        // The value is a non-negative number below 2^130. Base 32 carries 5 bits per digit, so the
        // result has at most 26 characters (0-9, a-v). It is shorter when the leading bits are
        // zero; for example, the value 31 gives "v".
        return new BigInteger(130, random).toString(32);
    }

}
