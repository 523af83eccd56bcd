/*
 * Stand-in for the game's order server that PluginAlipay's generateUrl points at: a small HTTP
 * server on the loopback address. Each POST is answered with an order string made from the posted
 * form fields and a running order number.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public class GameServer {
    private final HttpServer mServer;
    private final AtomicInteger mOrders = new AtomicInteger();

    /** Listens on a free loopback port. */
    public GameServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] answer;
                int status = 200;
                if ("POST".equals(exchange.getRequestMethod())) {
                    String fields = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    answer = ("out_trade_no=" + mOrders.incrementAndGet() + "&" + fields).getBytes(StandardCharsets.UTF_8);
                } else {
                    status = 405;
                    answer = new byte[0];
                }
                exchange.sendResponseHeaders(status, answer.length > 0 ? answer.length : -1);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
            }
        });
        mServer.start();
    }

    public String generateUrl() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                + mServer.getAddress().getPort() + "/generate";
    }

    public void stop() {
        mServer.stop(0);
    }
}
