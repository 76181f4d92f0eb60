/*
 * Stand-in for the two servers that Settings posts to, which can't be had here: the test server
 * (/figure/counter/androidFigureCounterTestServer.php) and the member-ID verifier
 * (/figure/counter/androidFigureCounterMemberIDVerifier.php). It checks the form-encoded POST body
 * and answers "true" or "false"; any other path gets 404.
 *
 * Start: java stubs/StandInServer.java <port>
 * The app reaches it through -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class StandInServer {

    static final String TEST_SERVER = "/figure/counter/androidFigureCounterTestServer.php";
    static final String VERIFIER = "/figure/counter/androidFigureCounterMemberIDVerifier.php";

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", StandInServer::handle);
        server.start();
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!path.equals(TEST_SERVER) && !path.equals(VERIFIER)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        boolean ok = "EXAMPLENET".equals(form.get("AndroidFigureCounter"))
                && "ExampleAuthor".equals(form.get("Author"))
                && (path.equals(VERIFIER) || !form.getOrDefault("AndroidFigureCounterVersion", "").isEmpty());
        byte[] reply = String.valueOf(ok).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }
}
