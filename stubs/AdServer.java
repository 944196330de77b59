// A plain stand-in for the offer-wall ad service, not the real one: it lets the library run and be tested
// on this machine. It keeps each device_id's points in memory from 0 and answers the endpoints that
// EventLog names; the wall page links the files it serves for download.
//
//   java stubs/AdServer.java [port] [key=value...]
//
// A key=value pair is a config value (p_key -> p_value; currency_name and display also shape the balance
// answer); file:NAME=PATH serves the file at PATH as /files/NAME. Anything else answers 404.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class AdServer {
    private static final String OK = "{\"status\":\"1\"}";
    private static final String REFUSED = "{\"status\":\"0\"}";

    private final HttpServer server;
    private final Map<String, String> values = new HashMap<>();
    private final Map<String, Path> files = new LinkedHashMap<>();
    private final Map<String, Long> points = new HashMap<>();
    /** Every request as "path?query", then " " and the body when it has one. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public AdServer(int port, String... pairs) throws IOException {
        for (String pair : pairs) {
            String key = pair.substring(0, pair.indexOf('='));
            String value = pair.substring(key.length() + 1);
            if (key.startsWith("file:")) {
                files.put(key.substring(5), Path.of(value));
            } else {
                values.put(key, value);
            }
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        boolean portGiven = args.length > 0 && !args[0].contains("=");
        AdServer adServer = new AdServer(portGiven ? Integer.parseInt(args[0]) : 8080,
                Arrays.copyOfRange(args, portGiven ? 1 : 0, args.length));
        System.out.println("ad server stand-in listening on " + adServer.url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
        requests.add(path + "?" + query + (body.isEmpty() ? "" : " " + body));
        Map<String, String> params = parse(query);
        String deviceId = params.getOrDefault("device_id", "");
        switch (path) {
            case "/device":
                reply(exchange, OK);
                break;
            case "/account":
                reply(exchange, "{\"status\":\"1\",\"user_account\":\"" + points.getOrDefault(deviceId, 0L)
                        + "\",\"currency_name\":" + quote(values.getOrDefault("currency_name", "points"))
                        + ",\"display\":" + quote(values.getOrDefault("display", "1")) + "}");
                break;
            case "/give":
                long give = parseLong(params.get("give_point"));
                if (give > 0 && params.containsKey("t") && params.containsKey("auth")) {
                    points.merge(deviceId, give, Long::sum);
                    reply(exchange, "{\"status\":\"1\",\"user_account\":\"" + points.get(deviceId) + "\"}");
                } else {
                    reply(exchange, REFUSED);
                }
                break;
            case "/param":
                String value = values.get(params.get("p_key"));
                reply(exchange, value == null ? REFUSED : "{\"status\":\"1\",\"p_value\":" + quote(value) + "}");
                break;
            case "/meta":
            case "/downok":
                reply(exchange, parse(body).containsKey("c") ? OK : REFUSED);
                break;
            case "/wall":
                StringBuilder page = new StringBuilder("<html><body>");
                for (String name : files.keySet()) {
                    page.append("<a href=\"/files/").append(name).append("\">").append(name).append("</a><br>");
                }
                send(exchange, 200, "text/html", page.append("</body></html>").toString().getBytes(UTF_8));
                break;
            default:
                Path file = path.startsWith("/files/") ? files.get(path.substring(7)) : null;
                if (file == null) {
                    send(exchange, 404, "text/plain", "not found".getBytes(UTF_8));
                } else {
                    send(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(file));
                }
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
        return params;
    }

    private static long parseLong(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.getBytes(UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
