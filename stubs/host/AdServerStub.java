package host;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the ad service's server, for tests and the start example: keeps each request's
 * path and body, answers an upload with code 0 and a trace of its atn and a running number, and
 * a report with 200.
 */
public class AdServerStub {
    public final List<String[]> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private int uploads;

    public AdServerStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                // The library's JSON bodies are one line each.
                String body = new BufferedReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).readLine();
                requests.add(new String[]{path, body});
                byte[] answer = new byte[0];
                if (path.equals("/task/upload")) {
                    String atn = JsonParser.parseString(body).getAsJsonObject().get("atn").getAsString();
                    answer = ("{\"code\":0,\"trace\":\"" + atn + "-" + (++uploads) + "\"}").getBytes(StandardCharsets.UTF_8);
                }
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, answer.length == 0 ? -1 : answer.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
            }
        });
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
