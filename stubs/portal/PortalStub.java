/*
 * Stand-in for the heating portal, which can't be had here: an HTTP server on 127.0.0.1 that
 * answers the calls of com.velnorio.core.api.ApiServiceImpl (check update, sign in, bind a
 * gateway, list the gateways) from the accounts, gateways and versions of a JSON file, such as
 * stubs/portal-data.json. Tokens and bindings made while it runs are kept in memory only.
 * Refusals are non-2xx replies whose message is a text, with these error codes:
 * 1 bad token, 2 wrong username or password, 6 unknown gateway, 7 gateway already held.
 */
package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PortalStub {
    private final HttpServer server;
    private final JsonObject data;
    /** token -> user */
    private final Map<String, JsonObject> sessions = new HashMap<>();

    /** Serves the data file's portal on 127.0.0.1 at port (0: any free port). */
    public PortalStub(int port, String dataPath) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(dataPath), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/app/version", handler(this::checkUpdate));
        server.createContext("/users/login", handler(this::login));
        server.createContext("/wifi_boxes/bind", handler(this::bind));
        server.createContext("/wifi_boxes", handler(this::gatewayList));
        server.start();
    }

    /** The address to give the app as portal.url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private interface Call {
        Reply answer(Map<String, String> params);
    }

    private static class Reply {
        final int httpStatus;
        final JsonObject body = new JsonObject();

        Reply(JsonElement message) {
            httpStatus = 200;
            body.addProperty("status", true);
            body.add("message", message);
            body.addProperty("error_code", 0);
        }

        Reply(int httpStatus, int errorCode, String text) {
            this.httpStatus = httpStatus;
            body.addProperty("status", false);
            body.addProperty("message", text);
            body.addProperty("error_code", errorCode);
        }
    }

    private HttpHandler handler(Call call) {
        return exchange -> {
            Reply reply;
            try {
                reply = call.answer(params(exchange));
            } catch (RuntimeException e) {
                reply = new Reply(400, 400, "Bad request: " + e);
            }
            byte[] body = reply.body.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(reply.httpStatus, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        };
    }

    /** The query's and the form body's fields, URL-decoded. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = new HashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + form).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private Reply checkUpdate(Map<String, String> params) {
        int installed = Integer.parseInt(params.get("version_code"));
        JsonObject version = data.getAsJsonObject("version");
        JsonObject message = new JsonObject();
        message.addProperty("exist", version.get("current_code").getAsInt() > installed ? 1 : 0);
        message.addProperty("forced", version.get("minimum_code").getAsInt() > installed ? 1 : 0);
        message.add("version_code", version.get("current_code"));
        message.add("version_name", version.get("current_name"));
        message.add("download_url_mainland", version.get("download_url_mainland"));
        message.add("download_url_international", version.get("download_url_international"));
        message.add("content", version.get("content"));
        return new Reply(message);
    }

    private Reply login(Map<String, String> params) {
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("userName").getAsString().equals(params.get("username"))
                    && user.get("password").getAsString().equals(params.get("password"))) {
                String token = UUID.randomUUID().toString();
                sessions.put(token, user);
                JsonObject userMessage = user.deepCopy();
                userMessage.remove("password");
                userMessage.remove("wifi_boxes");
                userMessage.addProperty("token", token);
                JsonObject message = new JsonObject();
                message.add("user", userMessage);
                message.add("wifi_boxes", gatewaysOf(user));
                return new Reply(message);
            }
        }
        return new Reply(401, 2, "Wrong username or password");
    }

    private Reply bind(Map<String, String> params) {
        JsonObject user = sessions.get(params.get("token"));
        if (user == null) {
            return new Reply(401, 1, "Invalid token");
        }
        JsonObject gateway = gateway(params.get("id"));
        if (gateway == null) {
            return new Reply(404, 6, "No gateway has the id " + params.get("id"));
        }
        for (JsonElement holder : data.getAsJsonArray("users")) {
            if (holder.getAsJsonObject().getAsJsonArray("wifi_boxes").contains(gateway.get("id"))) {
                return new Reply(409, 7, "The gateway " + params.get("id") + " is already bound");
            }
        }
        user.getAsJsonArray("wifi_boxes").add(gateway.get("id"));
        return new Reply(gateway);
    }

    private Reply gatewayList(Map<String, String> params) {
        JsonObject user = sessions.get(params.get("token"));
        return user == null ? new Reply(401, 1, "Invalid token") : new Reply(gatewaysOf(user));
    }

    private JsonArray gatewaysOf(JsonObject user) {
        JsonArray gateways = new JsonArray();
        for (JsonElement id : user.getAsJsonArray("wifi_boxes")) {
            gateways.add(gateway(id.getAsString()));
        }
        return gateways;
    }

    private JsonObject gateway(String id) {
        for (JsonElement gateway : data.getAsJsonArray("wifi_boxes")) {
            if (gateway.getAsJsonObject().get("id").getAsString().equals(id)) {
                return gateway.getAsJsonObject();
            }
        }
        return null;
    }
}
