// Stand-in for the app's HTTP back end: a small real server (JDK HttpServer on 127.0.0.1) that
// answers the paths the app's RequestInterface calls, from an in-memory store seeded from
// stubs/server/data/*.json. Replies are JSON with the app's result field names; a failure has a
// status other than 0 and a "desp". It also keeps BOS object uploads (PUT) and the files of
// multipart posts, and serves them (GET), and serves the back end's own pages from
// stubs/server/pages.
package com.dalrozo.propertymanagement.stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
    /** One endpoint: the request's fields in, the reply out. */
    public interface Route {
        JsonObject handle(Map<String, String> form, Store store);
    }

    private static StubServer running;

    public final Store store = new Store();
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final HttpServer http;

    private StubServer() throws IOException {
        UserRoutes.register(routes);
        ProjectRoutes.register(routes);
        ImRoutes.register(routes);
        OtherRoutes.register(routes);
        MemberRoutes.register(routes);
        LiftRoutes.register(routes);
        StatusRoutes.register(routes);
        RepairRoutes.register(routes);
        NoteRoutes.register(routes);
        RescueRoutes.register(routes);
        MaintenanceRoutes.register(routes);
        WorkRoutes.register(routes);
        PatrolRoutes.register(routes);
        InspectionRoutes.register(routes);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stub.port", 0)), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    /**
     * Starts the server once per JVM (the app reads its address once per process), loads the
     * seed data afresh and returns the base URL.
     */
    public static synchronized StubServer start() {
        try {
            if (running == null) {
                running = new StubServer();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        running.store.reset();
        running.objects.clear();
        return running;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The bytes stored under a BOS object path ("/bucket/key"), or null. */
    public byte[] object(String path) {
        return objects.get(path);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        String method = exchange.getRequestMethod();
        if ("PUT".equals(method)) {
            objects.put(path, body);
            // The ETag here is a hex Java hash code of the body, not the hex MD5 of the content
            // that BOS returns for a simple upload.
            exchange.getResponseHeaders().set("ETag", Integer.toHexString(java.util.Arrays.hashCode(body)));
            send(exchange, 200, new byte[0]);
            return;
        }
        if ("GET".equals(method) && objects.containsKey(path)) {
            send(exchange, 200, objects.get(path));
            return;
        }
        File page = new File(System.getProperty("stub.pages", "stubs/server/pages"), path);
        if ("GET".equals(method) && page.isFile()) {
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            send(exchange, 200, Files.readAllBytes(page.toPath()));
            return;
        }
        Route route = routes.get(path.startsWith("/") ? path : "/" + path);
        if (route == null) {
            System.err.println("stub server: no route " + path);
            send(exchange, 404, ("no route " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject reply;
        synchronized (store) {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            reply = route.handle(type != null && type.startsWith("multipart/") ? parts(type, body) : fields(new String(body, StandardCharsets.UTF_8)), store);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Form fields, or the members of a JSON body (the app's @Body requests). */
    private static Map<String, String> fields(String body) throws UnsupportedEncodingException {
        Map<String, String> form = new HashMap<>();
        if (body.startsWith("{")) {
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            for (String key : json.keySet()) {
                form.put(key, json.get(key).isJsonPrimitive() ? json.get(key).getAsString() : json.get(key).toString());
            }
            return form;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    /**
     * The parts of a multipart/form-data body: text parts as fields; a file part is kept as an
     * object under /upload/ and its field holds the object's URL.
     */
    private Map<String, String> parts(String type, byte[] body) {
        Map<String, String> form = new HashMap<>();
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(part);
            if (split < 0 || !name.find()) {
                continue;
            }
            byte[] value = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (name.group(3) == null) {
                form.put(name.group(1), new String(value, StandardCharsets.UTF_8));
            } else {
                String path = "/upload/" + UUID.randomUUID() + "/" + name.group(3);
                objects.put(path, value);
                form.put(name.group(1), url() + path);
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A reply with status 0. */
    static JsonObject ok() {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 0);
        return reply;
    }

    /** A failure the app shows: status and des ("desp" on the wire). */
    static JsonObject fail(int status, String des) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("desp", des);
        return reply;
    }
}
