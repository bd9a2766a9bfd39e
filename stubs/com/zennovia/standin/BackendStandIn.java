// Stand-in for the app's backend (the real server can't be had): a small HTTP/HTTPS server on this
// machine with in-memory data, serving the endpoints the app's jobs call. The app's hosts are mapped to
// 127.0.0.1 by stubs/hosts (-Djdk.net.hosts.file); HTTPS uses the certificate that the build makes (pom.xml,
// target/standin/server.p12), which the app's JVM trusts through javax.net.ssl.trustStore (see trustStorePath()).
package com.zennovia.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendStandIn {

    /** One request: its path (without the /versionN.N prefix), form or query fields and uploaded files. */
    public static class Request {
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public String body = "";
        public String uid = "0";
        /** GET, POST, PATCH, DELETE ... */
        public String method = "GET";

        Request(String path) { this.path = path; }

        public String get(String name) { String v = params.get(name); return v == null ? "" : v; }

        public int getInt(String name, int def) {
            try { return Integer.parseInt(get(name)); } catch (NumberFormatException e) { return def; }
        }
    }

    /** A reply: a JSON text or raw bytes. */
    public static class Reply {
        final byte[] bytes;
        final String type;
        final int status;

        Reply(int status, byte[] bytes, String type) { this.status = status; this.bytes = bytes; this.type = type; }
    }

    public interface Route { Reply handle(Request r) throws Exception; }

    private static BackendStandIn running;
    private final Map<String, Route> routes = new HashMap<>();
    private final List<HttpServer> servers = new ArrayList<>();
    /** Everything the stand-in keeps, in memory. */
    public final Store store = new Store();

    public BackendStandIn() {
        Routes.register(this);
    }

    public void route(String path, Route route) { routes.put(path, route); }

    /** The route registered for a path, or null. */
    public Route route(String path) { return routes.get(path); }

    // ---- replies in the app's ResultInfo shape ----
    public static Reply ok(Object data) {
        JSONObject o = new JSONObject(true);
        o.put("success", true);
        o.put("data", data == null ? "" : data);
        o.put("errorMsg", "");
        return json(o);
    }

    public static Reply fail(String msg) {
        JSONObject o = new JSONObject(true);
        o.put("success", false);
        o.put("data", "");
        o.put("errorMsg", msg);
        return json(o);
    }

    public static Reply json(Object o) {
        return new Reply(200, JSON.toJSONString(o).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    public static Reply bytes(byte[] b, String type) { return new Reply(200, b, type); }

    // ---- server ----
    /** Starts (once per JVM) on the given ports; 0 picks a free one. */
    public static synchronized BackendStandIn start(int httpPort, int httpsPort) throws Exception {
        if (running != null) return running;
        BackendStandIn s = new BackendStandIn();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(s.sslContext()));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", s::serve);
            server.setExecutor(Executors.newFixedThreadPool(8));
            server.start();
            s.servers.add(server);
        }
        running = s;
        System.out.println("backend stand-in: http on " + http.getAddress().getPort() + ", https on " + https.getAddress().getPort()
                + ", trust store " + trustStorePath());
        return s;
    }

    public static BackendStandIn get() { return running; }

    public void stop() {
        for (HttpServer server : servers) server.stop(0);
        servers.clear();
        running = null;
    }

    /** The trust store the build made beside the server's key store; the app's JVM points javax.net.ssl.trustStore at it. */
    public static File trustStorePath() {
        return new File(System.getProperty("javax.net.ssl.trustStore", "target/standin/truststore.p12"));
    }

    private SSLContext sslContext() throws Exception {
        File keyStore = new File(trustStorePath().getParentFile(), "server.p12");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) { ks.load(in, "standin".toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "standin".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        // Under Robolectric, Conscrypt stands first among the security providers, and the JDK's own TLS that this
        // server speaks can't set up its EC groups through it (the handshake then hangs): one engine made with
        // Conscrypt set aside sets them up once for the JVM.
        java.security.Provider conscrypt = java.security.Security.getProvider("Conscrypt");
        int at = java.util.Arrays.asList(java.security.Security.getProviders()).indexOf(conscrypt) + 1;
        if (conscrypt != null) java.security.Security.removeProvider("Conscrypt");
        try {
            ctx.createSSLEngine();
        } finally {
            if (conscrypt != null) java.security.Security.insertProviderAt(conscrypt, at);
        }
        return ctx;
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Request r = parse(ex);
            Route route = routes.get(r.path);
            // A route registered as /cart/* or /product/*/shareinfo serves any number in place of each *.
            if (route == null) route = routes.get(r.path.replaceAll("/\\d+(?=/|$)", "/*"));
            if (r.path.startsWith("/files/")) {
                reply = Routes.file(store, r.path);
            } else if (route == null) {
                reply = new Reply(404, ("no route " + r.path).getBytes(StandardCharsets.UTF_8), "text/plain");
            } else {
                synchronized (store) { reply = route.handle(r); }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(reply.bytes); }
    }

    private static Request parse(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/version\\d+\\.\\d+", "");
        Request r = new Request(path);
        r.method = ex.getRequestMethod();
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null) {
            try {
                String decoded = new String(java.util.Base64.getDecoder().decode(auth.trim()), StandardCharsets.UTF_8);
                r.uid = decoded.substring(0, decoded.indexOf(':'));
            } catch (RuntimeException ignored) {
            }
        }
        form(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), r);
        } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            form(new String(body, StandardCharsets.UTF_8), r.params);
        } else {
            r.body = new String(body, StandardCharsets.UTF_8);
            if (r.body.startsWith("{")) {
                for (Map.Entry<String, Object> e : JSON.parseObject(r.body).entrySet()) r.params.put(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        return r;
    }

    private static void form(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void multipart(byte[] body, String boundary, Request r) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            String head = part.substring(0, headEnd);
            String value = part.substring(headEnd + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            byte[] raw = value.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) r.files.put(name.group(1), raw);
            else r.params.put(name.group(1), new String(raw, StandardCharsets.UTF_8));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Runs the stand-in on ports 80 and 443 (or -Dstandin.http / -Dstandin.https) until stopped. */
    public static void main(String[] args) throws Exception {
        start(Integer.getInteger("standin.http", 80), Integer.getInteger("standin.https", 443));
        Thread.currentThread().join();
    }
}
