/*
 * Starts either the password web service or a load-testing client, depending on the arguments.
 * Without "test", it schedules a task that pushes the request count to a dashboard URL, publishes
 * the endpoint and starts JMX reporting. With "test", it builds a client proxy from the WSDL and
 * calls it from five threads. The endpoint's PassGen and the dashboard task share one AtomicLong.
 * The static registry holds the meter that JMX exposes.
 */
package lv.rs;

import com.codahale.metrics.JmxReporter;
import com.codahale.metrics.Meter;
import com.codahale.metrics.MetricRegistry;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.namespace.QName;
import javax.xml.ws.Endpoint;
import javax.xml.ws.Service;

/**
 * Publish Password web service endpoint
 *
 */
public class WsPublisher {

    private static final MetricRegistry metrics = new MetricRegistry();
    /**
     * Incremented by PassGen on request threads and read by the pusher on the timer thread, so it
     * must be atomic.
     */
    private AtomicLong requestCounter = new AtomicLong();
    private Endpoint endpoint = null;

    /**
     * Run web service by request all params
     *
     * @param args
     *            String[]
     */
    public void run(String[] args) {
        boolean startWebService = shouldStartWebService(args);

        // The timer starts before the endpoint, and its first push runs at once, so the dashboard
        // can first see 0.
        if (startWebService) {
            startTimerTask(getWebServiceDataPublishURL(args));
            startWebService(getWebServiceURL(args));
        } else {
            // Test mode publishes no endpoint and starts no timer or JMX reporter in this process.
            testWebService(getWebServiceTesterURL(args));
        }
    }

    private String getWebServiceURL(String[] args) {
        String webServiceAddress = searchArgs(args, WsConstants.WS_URL);
        if (webServiceAddress == null || webServiceAddress.isEmpty()) {
            System.out.println("Setting default webService url");
            webServiceAddress = WsConstants.WS_ADDRESS_DEFAULT;
        }
        System.out.println(WsConstants.WS_URL + "= " + webServiceAddress);
        return webServiceAddress;
    }

    private String getWebServiceTesterURL(String[] args) {
        String webServiceAddress = searchArgs(args, WsConstants.WS_URL_TESTER);
        if (webServiceAddress == null || webServiceAddress.isEmpty()) {
            System.out.println("Setting default web service url");
            webServiceAddress = WsConstants.WS_TESTER_ADDRESS_DEFAULT;
        }
        System.out.println(WsConstants.WS_URL_TESTER + "= "
                + webServiceAddress);
        return webServiceAddress;
    }

    private String getWebServiceDataPublishURL(String[] args) {
        String webServiceDataPublishUrl = searchArgs(args,
                WsConstants.WS_DATA_URL);
        if (webServiceDataPublishUrl == null
                || webServiceDataPublishUrl.isEmpty()) {
            System.out.println("Setting data publish url");
            webServiceDataPublishUrl = WsConstants.WS_DATA_PUBLISH_URL;
        }
        System.out.println(WsConstants.WS_DATA_URL + "= "
                + webServiceDataPublishUrl);
        return webServiceDataPublishUrl;
    }

    private String searchArgs(String args[], String key) {
        String found = null;
        for (String arg : args) {
            if (arg.contains(key)) {
                String[] split = arg.split("=");
                found = split[1];
            }
        }
        return found;
    }

    private void startTimerTask(String webServiceDataPublishURL) {
        // A daemon timer, so this thread alone does not keep the JVM running.
        Timer dataPusherTimer = new Timer(true);
        WsDataPusher wsDataPusher = new WsDataPusher(this.requestCounter,
                webServiceDataPublishURL);
        // Runs immediately and then every 2000 ms; at fixed rate, a late run is followed by
        // catch-up runs.
        dataPusherTimer.scheduleAtFixedRate(wsDataPusher, 0, 2000);

    }

    private void startJmxReport() {
        JmxReporter reporter = JmxReporter.forRegistry(this.metrics).build();
        reporter.start();
    }

    private boolean shouldStartWebService(String[] args) {
        // Only an argument exactly equal to "test" switches modes; substring matching is not used
        // here.
        boolean startWebService = true;
        for (String arg : args) {
            if (arg.equals("test")) {
                startWebService = false;
            }
        }
        return startWebService;
    }

    private void startWebService(String webServiceAddress) {
        System.out.println("\nStaring web service: " + webServiceAddress);
        // Returns the registry's existing "requests" meter, or registers a new one.
        Meter requests = this.metrics.meter("requests");
        PassGen passGen = new PassGen(requests, this.requestCounter);
        // One PassGen instance serves every request, so its meter, counter and generator are
        // shared across calls.
        this.endpoint = Endpoint.publish(webServiceAddress, passGen);
        startJmxReport();
    }

    private void testWebService(String webServiceAddress) {
        Service passGenService = null;
        try {
            // The QName must match the namespace and serviceName declared on PassGen, or the
            // service is not found in the WSDL.
            passGenService = Service
                    .create(new URL(webServiceAddress),
                            new QName("http://passwordgen.example/wsdl", "PassGenService"));
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
        PassGenWs passGen = passGenService.getPort(PassGenWs.class);
        // The loop runs i from 0 to 20000 inclusive, so each thread makes 20001 calls; five
        // threads make 100005.
        WsTester wsTester = new WsTester(passGen, 20000);

        // Start 5 threads
        for (int i = 0; i < 5; i++) {
            System.out.println("Started thread: " + i);
            // The threads are not joined, so run returns while the calls continue.
            new Thread(wsTester).start();
        }
    }

    /**
     * @param args
     *            String[]
     */
    public static void main(String[] args) {
        WsPublisher wsPublisher = new WsPublisher();
        wsPublisher.run(args);
    }

}
