/*
 * Exercises the password service end to end on the loopback interface. setUp starts a local HTTP
 * server that queues each request's path and body, picks a free port for the service URL, and
 * passes both URLs to WsPublisher as key=value arguments. Each test then builds a client from the
 * published WSDL and checks one behaviour: the password format, the JMX request count, the JSON
 * pushed to the local server, the load tester's printed progress, and how the pusher handles a
 * refused connection or a non-204 answer.
 */
package lv.rs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.ObjectName;
import javax.xml.namespace.QName;
import javax.xml.ws.Service;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs the service as WsPublisher joins it, on free loopback ports, with a recording dashboard
 *
 */
public class WsPublisherTest {

    /**
     * Filled on the HTTP server's handler thread and drained by the test thread with a timed poll,
     * so it has to be a thread-safe blocking queue.
     */
    private final BlockingQueue<String> pushes = new LinkedBlockingQueue<>();
    private HttpServer dashboard;
    private String wsUrl;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the OS choose a free port, which is read back later through getAddress.
        this.dashboard = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        this.dashboard.createContext("/", exchange -> {
            this.pushes.add(exchange.getRequestURI().getPath() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Status 204 with length -1 sends no body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        this.dashboard.start();
        this.wsUrl = "http://127.0.0.1:" + freePort() + "/ws/passgen";
        new WsPublisher().run(new String[] { WsConstants.WS_URL + "=" + this.wsUrl,
                WsConstants.WS_DATA_URL + "=http://127.0.0.1:" + this.dashboard.getAddress().getPort()
                        + "/widgets/request_count" });
    }

    @After
    public void tearDown() {
        this.dashboard.stop(0);
    }

    /**
     * Binds port 0 to learn a free port, then closes the socket so the service can bind that port.
     */
    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private PassGenWs client() throws IOException {
        return Service.create(new URL(this.wsUrl + "?wsdl"),
                new QName("http://passwordgen.example/wsdl", "PassGenService")).getPort(PassGenWs.class);
    }

    /**
     * Routes System.out into memory while the runnable runs and restores it in finally, even if
     * the runnable throws, then returns everything printed.
     */
    private static String printedBy(Runnable runnable) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            runnable.run();
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    @Test
    public void servesRandomPasswords() throws IOException {
        PassGenWs passGen = client();
        String first = passGen.generatPass();
        String second = passGen.generatPass();
        assertTrue(first, first.matches("[0-9a-v]{1,26}"));
        assertTrue(second, second.matches("[0-9a-v]{1,26}"));
        assertNotEquals(first, second);
    }

    @Test
    public void meterCountsCallsOverJmx() throws Exception {
        PassGenWs passGen = client();
        ObjectName name = new ObjectName("metrics:name=requests");
        // Measured against the count before the calls rather than against zero, because setUp runs
        // for every test and earlier calls may already be counted.
        long before = (Long) ManagementFactory.getPlatformMBeanServer().getAttribute(name, "Count");
        for (int i = 0; i < 3; i++) {
            passGen.generatPass();
        }
        assertEquals(before + 3,
                ManagementFactory.getPlatformMBeanServer().getAttribute(name, "Count"));
    }

    @Test
    public void pushesRequestCountToDashboard() throws Exception {
        PassGenWs passGen = client();
        for (int i = 0; i < 4; i++) {
            passGen.generatPass();
        }
        // Caps the whole wait at 10 seconds: each poll waits only for the time left, and it
        // returns null once that time is gone, which ends the loop.
        long end = System.currentTimeMillis() + 10000;
        String push;
        while ((push = this.pushes.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
            assertTrue(push, push.startsWith("/widgets/request_count "));
            // The JSON body starts after the first space, which separates it from the path
            // recorded by the handler.
            JSONObject body = (JSONObject) JSONValue.parse(push.substring(push.indexOf(' ') + 1));
            assertEquals("YOUR_AUTH_TOKEN", body.get("auth_token"));
            // Earlier pushes can carry smaller counts, so those pushes are skipped until one has
            // the value "4", compared as a string.
            if ("4".equals(body.get("value"))) {
                return;
            }
        }
        throw new AssertionError("no push of the count 4");
    }

    @Test
    public void loadTesterRunsToTheEnd() throws IOException {
        String printed = printedBy(new WsTester(client(), 3));
        // (?s) lets .* span the lines printed before the final progress line.
        assertTrue(printed, printed.matches("(?s).*Running: 3/3 [0-9a-v]{1,26}\\s+Completed!\\s*"));
    }

    @Test
    public void pusherSurvivesDashboardFaults() throws IOException {
        AtomicLong count = new AtomicLong(7);
        // Refused connection: caught, so the Timer thread is not ended.
        new WsDataPusher(count, "http://127.0.0.1:" + freePort() + "/widgets/request_count").run();
        // Any answer but 204 is logged with the sent value.
        this.dashboard.removeContext("/");
        String printed = printedBy(new WsDataPusher(count, "http://127.0.0.1:"
                + this.dashboard.getAddress().getPort() + "/widgets/request_count"));
        // The count of 7 set above must appear in the logged output.
        assertTrue(printed, printed.contains("Sent Data: 7"));
    }

}
