/*
 * Stand-in for the dashboard server that WsDataPusher pushes the request count to; the real
 * dashboard is an outside server. Run with the JDK alone: java stubs/DashboardStub.java [port]
 * It takes POST /widgets/<id>, prints the widget id with the JSON body received, and answers 204.
 */

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Dashboard stand-in: prints widget updates
 * 
 */
public class DashboardStub {

    /**
     * @param args
     *            optional port, 9090 by default
     * @throws IOException
     *             when the port cannot be bound
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9090;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/widgets/", exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                exchange.close();
                return;
            }
            String widget = exchange.getRequestURI().getPath().substring("/widgets/".length());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println(widget + " " + body);
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        System.out.println("Dashboard stand-in listening on http://127.0.0.1:" + port + "/widgets/");
    }

}
