/*
 * Stub server: a small working stand-in for the app's backend, which can't be had. It is no part of the app.
 * One JDK HTTP server answers every placeholder host the app names; the JVM's http.proxyHost/http.proxyPort
 * point at it, so the app's URLs stay as written and each request arrives with its full URL and Host.
 * Requests to market.example go to MarketApi, the rest to PortalApi; both compute each answer from their
 * in-memory data (seeded from portal.json and market.json beside this file) and the request.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StubServer {
    private static HttpServer server;
    /** The access log: each request's method and URL, as a proxy or the server's log would keep them. */
    public static final List<String> ACCESS_LOG = new CopyOnWriteArrayList<>();

    /** Starts the server once, on a free port of this machine, and points the JVM's HTTP proxy at it. */
    public static synchronized int start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", StubServer::serve);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        int port = server.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    public static void main(String[] args) throws Exception {
        System.out.println("stub server on 127.0.0.1:" + start());
    }

    /** One request: its host, path, and the query and form parameters merged. */
    public static class Request {
        public String method, host, path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public byte[] body;

        public String get(String name) {
            return params.get(name);
        }

        public int getInt(String name, int dflt) {
            try {
                return Integer.parseInt(params.get(name));
            } catch (Exception e) {
                return dflt;
            }
        }
    }

    /** An answer: status, content type and bytes. */
    public static class Response {
        private static final Gson gson = new Gson();

        public final int status;
        public final String type;
        public final byte[] body;

        public Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Response json(Object o) {
            String text = o instanceof String ? (String) o : gson.toJson(o);
            return new Response(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Response text(int status, String s) {
            return new Response(status, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void serve(HttpExchange ex) throws IOException {
        Response r;
        try {
            Request req = parse(ex);
            ACCESS_LOG.add(req.method + " " + ex.getRequestURI());
            if (req.path.endsWith(".png") || req.path.endsWith(".jpg") || req.path.endsWith(".gif")) {
                r = new Response(200, "image/png", placeholder(req.path));
            } else if (req.host.startsWith("market.example")) {
                r = MarketApi.handle(req);
            } else {
                r = PortalApi.handle(req);
            }
            if (r == null) {
                r = Response.text(404, "no such call: " + req.host + req.path + " " + req.params);
            }
        } catch (Exception e) {
            e.printStackTrace();
            r = Response.text(500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body);
        }
    }

    private static Request parse(HttpExchange ex) throws IOException {
        Request req = new Request();
        URI uri = ex.getRequestURI();
        req.method = ex.getRequestMethod();
        String host = ex.getRequestHeaders().getFirst("Host");
        req.host = host != null ? host : uri.getHost() == null ? "" : uri.getHost();
        req.path = uri.getPath() == null ? "/" : uri.getPath();
        decodeInto(req.params, uri.getRawQuery());
        try (InputStream in = ex.getRequestBody()) {
            req.body = in.readAllBytes();
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (req.body.length > 0 && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
            decodeInto(req.params, new String(req.body, StandardCharsets.UTF_8));
        }
        return req;
    }

    static void decodeInto(Map<String, String> into, String raw) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Seed data of one part, from a JSON file beside this class on the class path. */
    static JsonObject seed(String name) {
        try (InputStream in = StubServer.class.getResourceAsStream("/" + name)) {
            return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A plain placeholder image: one solid colour, picked from the path so that different images differ. */
    static byte[] placeholder(String path) throws IOException {
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                img.setRGB(x, y, c.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
