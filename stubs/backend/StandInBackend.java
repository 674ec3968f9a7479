// Stand-in for the app's backend (the ProviderHub API): a small HTTP server on 127.0.0.1 whose every
// answer comes from the JSON documents of a data folder. Point the app at it with
// -Dcompass.api.url=http://127.0.0.1:<port>/ ; start it with: StandInBackend <data folder> <port>
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Data folder layout, each file one answer document:
 * <ul>
 * <li>token/users.json: [{"username", "password", "claims": {...}, "answer": {sign-in answer}}]; a
 * good user name and password get the user's answer with a fresh accessToken and refreshToken in
 * its returnObject (the access token's payload is the user's claims). grantType refreshToken with
 * an issued refresh token renews both tokens.</li>
 * <li>token/error.json: the answer to a wrong user name, password or refresh token.</li>
 * <li>any other path: a document named by the request path and the method (a POST to
 * diagnosis/provider/5/favorites is diagnosis/provider/5/favorites.POST.json) answers that method
 * alone; failing that, GET answers the document named by the request path (dashboard/shifts/7 is
 * dashboard/shifts/7.json), and a write answers that document if it exists, else an empty
 * envelope.</li>
 * <li>unauthorized.json (optional): the answer to a request without an issued access token, which
 * is always 401.</li>
 * <li>public.json (optional): a list of path prefixes that are answered without an issued access
 * token.</li>
 * </ul>
 * A document is either the answer body itself, served with 200, or {"status": code, "body": body},
 * optionally with "delay": milliseconds to wait before answering. A body that is a JSON string is
 * sent as it is, as text/html; any other body as JSON.
 */
public class StandInBackend {

    /**
     * One request as it arrived: method, path with query, Authorization header and body.
     */
    public static final class Entry {
        public final String method;
        public final String path;
        public final String authorization;
        public final String body;

        Entry(String method, String path, String authorization, String body) {
            this.method = method;
            this.path = path;
            this.authorization = authorization;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (body.isEmpty() ? "" : " " + body);
        }
    }

    private final Path dataFolder;
    private final HttpServer server;
    private final List<Entry> journal = Collections.synchronizedList(new ArrayList<>());
    /** Access token -> user name, refresh token -> user name. */
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();

    public StandInBackend(Path dataFolder, int port) throws IOException {
        this.dataFolder = dataFolder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * The base URL to hand the app as compass.api.url.
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /**
     * Every request received so far, oldest first.
     */
    public List<Entry> getJournal() {
        synchronized (journal) {
            return new ArrayList<>(journal);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            String query = exchange.getRequestURI().getRawQuery();
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Entry entry = new Entry(method, query == null ? path : path + "?" + query, authorization, body);
            journal.add(entry);
            System.out.println(entry);

            if (method.equals("POST") && path.equals("token")) {
                answer(exchange, tokenAnswer(body));
            } else if (!isIssued(authorization) && !isPublic(path)) {
                JsonElement unauthorized = read("unauthorized");
                send(exchange, 401, unauthorized != null ? bodyOf(unauthorized) : new JsonObject());
            } else {
                JsonElement document = read(path + "." + method);
                document = document != null ? document : read(path);
                if (document != null) {
                    answer(exchange, document);
                } else if (method.equals("GET")) {
                    send(exchange, 404, new JsonObject());
                } else {
                    send(exchange, 200, new JsonObject());
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, new JsonObject());
        } finally {
            exchange.close();
        }
    }

    private boolean isPublic(String path) throws IOException {
        JsonElement prefixes = read("public");
        for (JsonElement prefix : prefixes != null ? prefixes.getAsJsonArray() : new JsonArray()) {
            if (path.startsWith(prefix.getAsString())) {
                return true;
            }
        }
        return false;
    }

    private boolean isIssued(String authorization) {
        return authorization != null && authorization.startsWith("Bearer ")
                && accessTokens.containsKey(authorization.substring("Bearer ".length()));
    }

    private JsonElement tokenAnswer(String body) throws IOException {
        JsonObject request = JsonParser.parseString(body.isEmpty() ? "{}" : body).getAsJsonObject();
        String userName = null;
        if ("refreshToken".equals(text(request, "grantType"))) {
            userName = refreshTokens.remove(String.valueOf(text(request, "refreshToken")));
        } else {
            JsonElement users = read("token/users");
            for (JsonElement element : users != null ? users.getAsJsonArray() : new JsonArray()) {
                JsonObject user = element.getAsJsonObject();
                if (text(user, "username").equalsIgnoreCase(String.valueOf(text(request, "username")))
                        && text(user, "password").equals(text(request, "password"))) {
                    userName = text(user, "username");
                }
            }
        }
        JsonObject user = userName == null ? null : findUser(userName);
        if (user == null) {
            return read("token/error");
        }
        String claims = gson.toJson(user.get("claims"));
        String accessToken = encode("{\"alg\":\"none\"}") + "." + encode(claims) + "." + nonce();
        String refreshToken = nonce();
        accessTokens.put(accessToken, userName);
        refreshTokens.put(refreshToken, userName);

        JsonObject answer = user.getAsJsonObject("answer").deepCopy();
        JsonObject returnObject = answer.getAsJsonObject("returnObject");
        returnObject.addProperty("accessToken", accessToken);
        returnObject.addProperty("refreshToken", refreshToken);
        return answer;
    }

    private JsonObject findUser(String userName) throws IOException {
        for (JsonElement element : read("token/users").getAsJsonArray()) {
            if (text(element.getAsJsonObject(), "username").equals(userName)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonElement read(String name) throws IOException {
        Path file = dataFolder.resolve(name + ".json").normalize();
        if (!file.startsWith(dataFolder.normalize()) || !Files.isRegularFile(file)) {
            return null;
        }
        return JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    private static boolean isEnvelope(JsonElement document) {
        return document.isJsonObject()
                && document.getAsJsonObject().size() == (document.getAsJsonObject().has("delay") ? 3 : 2)
                && document.getAsJsonObject().has("status") && document.getAsJsonObject().has("body");
    }

    private static JsonElement bodyOf(JsonElement document) {
        return isEnvelope(document) ? document.getAsJsonObject().get("body") : document;
    }

    private void answer(HttpExchange exchange, JsonElement document) throws IOException {
        if (document == null) {
            send(exchange, 404, new JsonObject());
        } else {
            int status = isEnvelope(document) ? document.getAsJsonObject().get("status").getAsInt() : 200;
            if (isEnvelope(document) && document.getAsJsonObject().has("delay")) {
                try {
                    Thread.sleep(document.getAsJsonObject().get("delay").getAsLong());
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            send(exchange, status, bodyOf(document));
        }
    }

    private void send(HttpExchange exchange, int status, JsonElement body) throws IOException {
        boolean html = body.isJsonPrimitive() && body.getAsJsonPrimitive().isString();
        byte[] bytes = (html ? body.getAsString() : gson.toJson(body)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (html ? "text/html" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private String nonce() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: StandInBackend <data folder> <port>");
            System.exit(2);
        }
        StandInBackend backend = new StandInBackend(Paths.get(args[0]), Integer.parseInt(args[1]));
        backend.start();
        System.out.println("Stand-in backend at " + backend.getBaseUrl() + " serving " + args[0]);
    }
}
