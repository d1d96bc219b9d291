package learningserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's backend (learning, assessment and the other services under one host):
 * a small router over the JDK's HttpServer, state in memory (Store), seeded from stubs/server/seed.json.
 * Listens on localhost only. Paths are the app's full paths, e.g. /learning/api/auth, /assessment/subjects;
 * a GET no route takes is served from stubs/server/files (images the app loads by path).
 */
public class LearningServer {

    static final Path DIR = Paths.get("stubs/server");

    interface Handler { Resp handle(Req r); }

    private static class Route {
        final String method; final Pattern path; final Handler handler;
        Route(String method, Pattern path, Handler handler) { this.method = method; this.path = path; this.handler = handler; }
    }

    private final int port;
    private final List<Route> routes = new ArrayList<>();
    final Store store;
    private HttpServer server;

    public LearningServer(int port) {
        this.port = port;
        this.store = new Store(DIR.resolve("seed.json"));
        AccountApi.register(this);
        DeviceApi.register(this);
        SubjectApi.register(this);
        HomeApi.register(this);
        TestApi.register(this);
        LiveApi.register(this);
        ContentApi.register(this);
        BackgroundApi.register(this);
        NotificationApi.register(this);
        ProfileApi.register(this);
        RewardsApi.register(this);
        DashboardApi.register(this);
    }

    /** While set, every request is answered 503 with this message, as during maintenance. */
    public volatile String maintenance;

    /** The last OTP texted to this mobile number, as the phone's SMS inbox would show it; null if none. */
    public String lastOtp(String mobile) {
        return store.sms.get(mobile);
    }

    /** Path patterns use {x} for one path segment; its value is r.path(i), in order. */
    void on(String method, String path, Handler handler) {
        routes.add(new Route(method, Pattern.compile(path.replaceAll("\\{\\w+}", "([^/]+)")), handler));
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    public int getPort() {
        return server != null ? server.getAddress().getPort() : port;
    }

    /** Requests being handled now; the test host waits for the app's calls to settle. */
    public final AtomicInteger busy = new AtomicInteger();

    private void serve(HttpExchange ex) throws IOException {
        busy.incrementAndGet();
        try {
            // A real network takes milliseconds per request. Without that, the app's HTTP library, whose concurrent
            // requests share one context, can meet another request's just-released connection ("Connection has been
            // shut down") and the call fails.
            Thread.sleep(10);
            respond(ex);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            busy.decrementAndGet();
        }
    }

    private synchronized void respond(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            if (maintenance != null) throw new ApiError(503, maintenance);
            resp = dispatch(new Req(ex));
        } catch (ApiError e) {
            resp = Resp.error(e.status, e.getMessage());
        } catch (JsonSyntaxException | IllegalStateException | NumberFormatException e) {
            resp = Resp.error(400, "Malformed request: " + e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            resp = Resp.error(500, "Server error: " + e);
        }
        if (resp.type != null) ex.getResponseHeaders().set("Content-Type", resp.type);
        if (resp.body == null) {
            ex.sendResponseHeaders(resp.status, -1);
        } else {
            ex.sendResponseHeaders(resp.status, resp.body.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(resp.body); }
        }
        ex.close();
    }

    private Resp dispatch(Req r) {
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.path.matcher(r.path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!route.method.equals(r.method)) continue;
            for (int i = 1; i <= m.groupCount(); i++) r.pathParams.add(m.group(i));
            return route.handler.handle(r);
        }
        if (!pathKnown && r.method.equals("GET")) {
            Path file = DIR.resolve("files").resolve(r.path.substring(1)).normalize();
            if (file.startsWith(DIR.resolve("files")) && Files.isRegularFile(file)) {
                try {
                    return new Resp(200, guessType(file.toString()), Files.readAllBytes(file));
                } catch (IOException e) {
                    throw new ApiError(500, "Cannot read " + r.path);
                }
            }
        }
        throw new ApiError(pathKnown ? 405 : 404, "No such endpoint: " + r.method + " " + r.path);
    }

    private static String guessType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".svg")) return "image/svg+xml";
        if (n.endsWith(".html")) return "text/html; charset=utf-8";
        if (n.endsWith(".pdf")) return "application/pdf";
        return "application/octet-stream";
    }

    // ---- dates, as the app's Gson writes and reads them

    static String date(Date d) {
        return new SimpleDateFormat("MMddyyyy HH:mm:ssZ").format(d);
    }

    // ---- request and response

    static class ApiError extends RuntimeException {
        final int status;
        ApiError(int status, String msg) { super(msg); this.status = status; }
    }

    static class Req {
        final String method, path;
        final Map<String, String> headers = new HashMap<>();
        final Map<String, String> params = new HashMap<>();
        final List<String> pathParams = new ArrayList<>();
        final String body;
        final byte[] bytes;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            URI uri = ex.getRequestURI();
            path = uri.getPath();
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
            bytes = ex.getRequestBody().readAllBytes();
            body = new String(bytes, StandardCharsets.UTF_8);
            parseForm(uri.getRawQuery());
            String type = headers.getOrDefault("content-type", "");
            if (type.startsWith("application/x-www-form-urlencoded")) parseForm(body);
        }

        private void parseForm(String s) {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        String path(int i) { return pathParams.get(i); }

        int pathInt(int i) {
            try {
                return Integer.parseInt(pathParams.get(i));
            } catch (NumberFormatException e) {
                throw new ApiError(400, "Not a number: " + pathParams.get(i));
            }
        }

        String header(String name) { return headers.get(name.toLowerCase()); }

        /** A parameter that must be present and not blank. */
        String param(String name) {
            String v = params.get(name);
            if (v == null || v.trim().isEmpty()) throw new ApiError(400, "Missing parameter " + name);
            return v.trim();
        }

        JsonObject json() {
            if (body.trim().isEmpty()) throw new ApiError(400, "A JSON body is required");
            JsonElement e = JsonParser.parseString(body);
            if (!e.isJsonObject()) throw new ApiError(400, "A JSON object is required");
            return e.getAsJsonObject();
        }
    }

    static class Resp {
        final int status; final String type; final byte[] body;
        Resp(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }

        static Resp json(JsonElement e) { return json(200, e); }
        static Resp json(int status, JsonElement e) {
            return new Resp(status, "application/json; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
        }
        static Resp text(String s) { return new Resp(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }
        static Resp noContent() { return new Resp(204, null, null); }
        static Resp error(int status, String msg) {
            JsonObject o = new JsonObject();
            o.addProperty("errMsg", msg);
            return json(status, o);
        }
    }

    /** Starts on the port of learning.server.url in src/main/assets/config.properties (run from the project root). */
    public static void main(String[] args) throws IOException {
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream("src/main/assets/config.properties")) { p.load(in); }
        int port = URI.create(p.getProperty("learning.server.url")).getPort();
        LearningServer s = new LearningServer(port);
        s.start();
        System.out.println("[learningserver] listening on http://localhost:" + s.getPort());
    }
}
