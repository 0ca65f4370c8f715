/*
 * Stand-in for the app's servers (the api.*.example hosts), not the real services: one small HTTP
 * server on this machine that answers every endpoint the app calls from the data files in
 * stubs/server-data (or the folder named by -Dstub.server.data). start() also points the JVM at it:
 * a ProxySelector sends every *.example host to it (https through a CONNECT tunnel to its TLS side,
 * with a certificate made by keytool that the JVM's default SSL context then trusts). Other hosts go
 * out directly as before.
 */
package stubserver;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class StubServer {
    /** Hosts named in the certificate of the TLS side. */
    private static final String[] TLS_HOSTS = {"api.app.example", "api.navsite.example", "api.portal.example",
            "api.update-service.example", "api.appconfig.example", "api.news.example", "api.logo.example",
            "api.user.example"};
    private static final String PASSWORD = "stubserver";

    private static StubServer instance;

    private final File data;
    private final Map<String, Map<String, Integer>> userTasks = new HashMap<>();
    private HttpServer http;
    private HttpsServer https;
    private ServerSocket tunnel;
    private volatile X509Certificate own;

    private StubServer(File data) {
        this.data = data;
    }

    /**
     * Starts the server once per JVM and routes *.example to it; later calls return the same port
     * (that of the plain HTTP side).
     */
    public static synchronized int start() {
        if (instance == null) {
            File data = new File(System.getProperty("stub.server.data",
                    new File(System.getProperty("user.dir"), "stubs/server-data").getPath()));
            StubServer server = new StubServer(data);
            try {
                server.open();
            } catch (Exception e) {
                throw new IllegalStateException("stub server failed to start", e);
            }
            instance = server;
        }
        return instance.http.getAddress().getPort();
    }

    private void open() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(daemon()));
        http.start();

        final ProxySelector previous = ProxySelector.getDefault();
        final Proxy httpProxy = new Proxy(Proxy.Type.HTTP, http.getAddress());
        trustOwnCertificate();
        tunnel = new ServerSocket(0, 50, loopback);
        final Proxy tunnelProxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(loopback, tunnel.getLocalPort()));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                String host = uri.getHost();
                if (host != null && host.toLowerCase(Locale.ROOT).endsWith(".example")) {
                    if (!"https".equalsIgnoreCase(uri.getScheme())) return Collections.singletonList(httpProxy);
                    openTls();
                    return Collections.singletonList(tunnelProxy);
                }
                return previous != null ? previous.select(uri) : Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
                if (previous != null) previous.connectFailed(uri, sa, ioe);
            }
        });
    }

    private static java.util.concurrent.ThreadFactory daemon() {
        return r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        };
    }

    // ---------------------------------------------------------------------------------------------
    // TLS: a key made by keytool for the *.example hosts, trusted by the JVM beside its own CAs.
    // ---------------------------------------------------------------------------------------------

    /** The TLS side and its tunnel start with the first https request (keytool takes a while). */
    private synchronized void openTls() {
        if (https != null) return;
        try {
            HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
            server.createContext("/", this::handle);
            server.setExecutor(Executors.newCachedThreadPool(daemon()));
            server.start();
            https = server;
            daemon().newThread(this::acceptTunnels).start();
        } catch (Exception e) {
            throw new IllegalStateException("stub server TLS side failed to start", e);
        }
    }

    /** Makes the JVM trust the TLS side's certificate beside its own CAs. */
    private void trustOwnCertificate() throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);
        final X509TrustManager system = (X509TrustManager) tmf.getTrustManagers()[0];
        X509TrustManager both = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                system.checkClientTrusted(chain, authType);
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                if (chain.length > 0 && chain[0].equals(own)) return;
                system.checkServerTrusted(chain, authType);
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return system.getAcceptedIssuers();
            }
        };
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, new TrustManager[]{both}, null);
        SSLContext.setDefault(client);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
    }

    private SSLContext tlsContext() throws Exception {
        File store = File.createTempFile("stubserver", ".p12");
        store.delete();
        store.deleteOnExit();
        StringBuilder san = new StringBuilder();
        for (String host : TLS_HOSTS) san.append(san.length() == 0 ? "SAN=" : ",").append("dns:").append(host);
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=stub.example", "-ext", san.toString(), "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD.toCharArray());
        SSLContext server = SSLContext.getInstance("TLS");
        server.init(kmf.getKeyManagers(), null, null);

        own = (X509Certificate) keys.getCertificate("stub");
        return server;
    }

    /** The https side of the proxy: answers CONNECT and then relays bytes to the TLS server. */
    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            try {
                final Socket client = tunnel.accept();
                daemon().newThread(() -> relay(client)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void relay(Socket client) {
        try (Socket c = client; Socket target = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            String head = readHead(in);
            if (!head.startsWith("CONNECT ")) {
                c.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            c.getOutputStream().flush();
            Thread back = daemon().newThread(() -> pipe(target, c));
            back.start();
            pipe(c, target);
            back.join();
        } catch (Exception ignored) {
            // the client went away
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            head.write(b);
            byte[] h = head.toByteArray();
            int n = h.length;
            if (n >= 4 && h[n - 4] == '\r' && h[n - 3] == '\n' && h[n - 2] == '\r' && h[n - 1] == '\n') break;
        }
        return head.toString(StandardCharsets.ISO_8859_1.name());
    }

    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException ignored) {
            // one side closed
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Endpoints
    // ---------------------------------------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> q = query(exchange);
            if (path.equals("/search/engineList")) {
                sendFile(exchange, new File(data, "engineList.json"), "application/json; charset=utf-8");
            } else if (path.equals("/website/categoryList")) {
                categoryList(exchange, q);
            } else if (path.equals("/website/recommendList")) {
                recommendList(exchange, q);
            } else if (path.equals("/website/listdata")) {
                listData(exchange, q);
            } else if (path.startsWith("/logo/")) {
                logo(exchange, path.substring("/logo/".length()));
            } else if (path.startsWith("/img/")) {
                sendFile(exchange, child("img", path.substring("/img/".length())), "image/png");
            } else if (path.startsWith("/upgrade/")) {
                upgrade(exchange, q);
            } else if (path.startsWith("/apk/")) {
                sendFile(exchange, child("update", path.substring("/apk/".length())), "application/vnd.android.package-archive");
            } else if (path.equals("/initConfig/fileConfig")) {
                fileConfig(exchange, q);
            } else if (path.startsWith("/files/")) {
                sendFile(exchange, child("config", path.substring("/files/".length())), "application/octet-stream");
            } else if (path.equals("/initConfig/appConfig")) {
                appConfig(exchange, q);
            } else if (path.equals("/news/list")) {
                newsList(exchange, q);
            } else if (path.equals("/news/article")) {
                newsArticle(exchange, q);
            } else if (path.startsWith("/user/")) {
                user(exchange, path.substring("/user/".length()), q);
            } else {
                send(exchange, 404, "text/plain", "no such endpoint: " + path);
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** Query parameters, and for a form POST the body's parameters too. */
    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseParams(exchange.getRequestURI().getRawQuery(), params);
        if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            parseParams(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parseParams(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                into.put(key, value);
            }
        }
    }

    private File child(String dir, String name) {
        File folder = new File(data, dir);
        File file = new File(folder, name);
        // Only plain names inside the folder are served.
        return name.contains("/") || name.contains("\\") || name.startsWith(".") ? new File(folder, ".missing") : file;
    }

    private JsonObject json(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static JsonObject answer(Map<String, String> q) {
        JsonObject out = new JsonObject();
        out.addProperty("code", 0);
        if (q.containsKey("cv")) out.addProperty("cv", q.get("cv"));
        return out;
    }

    /** Site categories without their sites. */
    private void categoryList(HttpExchange exchange, Map<String, String> q) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonElement e : json("sites.json").getAsJsonArray("categories")) {
            JsonObject category = e.getAsJsonObject().deepCopy();
            category.remove("sites");
            list.add(category);
        }
        JsonObject out = answer(q);
        out.add("data", list);
        sendJson(exchange, 200, out);
    }

    /** Every site marked "recommend", from all categories. */
    private void recommendList(HttpExchange exchange, Map<String, String> q) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonElement c : json("sites.json").getAsJsonArray("categories")) {
            for (JsonElement s : c.getAsJsonObject().getAsJsonArray("sites")) {
                JsonObject site = s.getAsJsonObject();
                if (site.has("recommend") && site.get("recommend").getAsBoolean()) list.add(site);
            }
        }
        JsonObject out = answer(q);
        out.add("data", list);
        sendJson(exchange, 200, out);
    }

    /** The sites of one category; an unknown id is a 404. */
    private void listData(HttpExchange exchange, Map<String, String> q) throws IOException {
        for (JsonElement c : json("sites.json").getAsJsonArray("categories")) {
            JsonObject category = c.getAsJsonObject();
            if (category.get("id").getAsString().equals(q.get("id"))) {
                JsonObject out = answer(q);
                out.addProperty("id", category.get("id").getAsLong());
                out.add("data", category.getAsJsonArray("sites"));
                sendJson(exchange, 200, out);
                return;
            }
        }
        JsonObject out = answer(q);
        out.addProperty("code", 1);
        out.addProperty("msg", "no such category: " + q.get("id"));
        sendJson(exchange, 404, out);
    }

    /** A site's icon by md5 of its lower-case host name ("<md5>.png"). */
    private void logo(HttpExchange exchange, String name) throws IOException {
        String key = name.endsWith(".png") ? name.substring(0, name.length() - 4) : name;
        for (JsonElement c : json("sites.json").getAsJsonArray("categories")) {
            for (JsonElement s : c.getAsJsonObject().getAsJsonArray("sites")) {
                JsonObject site = s.getAsJsonObject();
                String host = URI.create(site.get("url").getAsString()).getHost();
                if (host != null && md5(host.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8)).equals(key)) {
                    String icon = site.get("iconUrl").getAsString();
                    sendFile(exchange, child("img", icon.substring(icon.lastIndexOf('/') + 1)), "image/png");
                    return;
                }
            }
        }
        send(exchange, 404, "text/plain", "no logo for " + key);
    }

    /**
     * Update check: offers the release in update/release.json when it is newer than the client's
     * "ver", with the package's md5, echoing the client's check value "cv".
     */
    private void upgrade(HttpExchange exchange, Map<String, String> q) throws IOException {
        JsonObject release = json("update/release.json");
        JsonObject out = new JsonObject();
        boolean newer = compareVersions(release.get("ver").getAsString(), q.getOrDefault("ver", "0")) > 0;
        out.addProperty("need_update", newer);
        out.addProperty("cv", q.getOrDefault("cv", ""));
        if (newer) {
            out.addProperty("force_update", release.get("force_update").getAsString());
            File apk = child("update", release.get("file").getAsString());
            JsonObject d = new JsonObject();
            d.addProperty("ver", release.get("ver").getAsString());
            d.addProperty("md5", md5(Files.readAllBytes(apk.toPath())));
            d.addProperty("url", "http://api.update-service.example/apk/" + apk.getName());
            d.addProperty("des", release.get("des").getAsString());
            out.add("data", d);
        }
        sendJson(exchange, 200, out);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long u = i < x.length ? leadingNumber(x[i]) : 0;
            long v = i < y.length ? leadingNumber(y[i]) : 0;
            if (u != v) return u < v ? -1 : 1;
        }
        return 0;
    }

    private static long leadingNumber(String part) {
        int end = 0;
        while (end < part.length() && end < 18 && Character.isDigit(part.charAt(end))) end++;
        return end == 0 ? 0 : Long.parseLong(part.substring(0, end));
    }

    /** Every file in config/ with its md5 and download URL, echoing "cv" as a string. */
    private void fileConfig(HttpExchange exchange, Map<String, String> q) throws IOException {
        JsonArray list = new JsonArray();
        File[] files = new File(data, "config").listFiles();
        if (files != null) {
            java.util.Arrays.sort(files);
            for (File f : files) {
                if (!f.isFile()) continue;
                JsonObject entry = new JsonObject();
                entry.addProperty("file", f.getName());
                entry.addProperty("md5", md5(Files.readAllBytes(f.toPath())));
                entry.addProperty("url", "http://api.appconfig.example/files/" + f.getName());
                list.add(entry);
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("cv", q.getOrDefault("cv", ""));
        out.add("data", list);
        sendJson(exchange, 200, out);
    }

    /** Start-up feature flags from initConfig.json, echoing "cv". */
    private void appConfig(HttpExchange exchange, Map<String, String> q) throws IOException {
        JsonObject out = answer(q);
        out.add("data", json("initConfig.json"));
        sendJson(exchange, 200, out);
    }

    /**
     * One page (1-based "page", "size" items, 10 by default) of a news category ("type"), going
     * round its articles so every page is full, as a live feed is; an unknown type a 404.
     */
    private void newsList(HttpExchange exchange, Map<String, String> q) throws IOException {
        JsonObject categories = json("news.json");
        String type = q.getOrDefault("type", "");
        JsonObject out = answer(q);
        if (!categories.has(type)) {
            out.addProperty("code", 1);
            out.addProperty("msg", "no such news type: " + type);
            sendJson(exchange, 404, out);
            return;
        }
        JsonArray all = categories.getAsJsonArray(type);
        int page = Math.max(1, intParam(q, "page", 1));
        int size = Math.max(1, intParam(q, "size", 10));
        JsonArray list = new JsonArray();
        for (long n = (page - 1L) * size; n < (long) page * size; n++) {
            int i = (int) (n % all.size());
            JsonObject article = all.get(i).getAsJsonObject().deepCopy();
            article.addProperty("url", "http://api.news.example/news/article?type=" + type + "&index=" + i);
            article.remove("body");
            list.add(article);
        }
        out.add("data", list);
        sendJson(exchange, 200, out);
    }

    /** The page of one article, built from its title, source and body. */
    private void newsArticle(HttpExchange exchange, Map<String, String> q) throws IOException {
        JsonObject categories = json("news.json");
        String type = q.getOrDefault("type", "");
        int index = intParam(q, "index", -1);
        if (!categories.has(type) || index < 0 || index >= categories.getAsJsonArray(type).size()) {
            send(exchange, 404, "text/plain", "no such article");
            return;
        }
        JsonObject a = categories.getAsJsonArray(type).get(index).getAsJsonObject();
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + a.get("title").getAsString()
                + "</title></head><body><h1>" + a.get("title").getAsString() + "</h1><p>" + a.get("source").getAsString()
                + "</p><p>" + a.get("body").getAsString() + "</p></body></html>";
        send(exchange, 200, "text/html; charset=utf-8", html);
    }

    /**
     * User centre, by account: "login" and "logout"; "task" gives each task's done/total count and
     * the points total; "task/complete" records one more completion of a task ("sign", "download",
     * "video") and answers the points it earned. Refusals keep status 200 with a non-zero code.
     */
    private void user(HttpExchange exchange, String action, Map<String, String> q) throws IOException {
        String account = q.get("account");
        JsonObject rules = json("tasks.json");
        JsonObject out = answer(q);
        JsonObject d = new JsonObject();
        synchronized (userTasks) {
            if (account == null || account.isEmpty()) {
                refuse(exchange, out, "缺少账号");
                return;
            }
            Map<String, Integer> done = userTasks.computeIfAbsent(account, k -> new HashMap<>());
            if (action.equals("logout")) {
                userTasks.remove(account);
            } else if (action.equals("task/complete")) {
                String type = q.getOrDefault("type", "");
                if (!rules.has(type)) {
                    refuse(exchange, out, "没有这个任务：" + type);
                    return;
                }
                int count = done.getOrDefault(type, 0);
                if (count >= rules.getAsJsonObject(type).get("limit").getAsInt()) {
                    refuse(exchange, out, "今日任务已完成");
                    return;
                }
                done.put(type, count + 1);
                d.addProperty("coin", rules.getAsJsonObject(type).get("points").getAsInt());
            } else if (!action.equals("login") && !action.equals("task")) {
                send(exchange, 404, "text/plain", "no such endpoint: /user/" + action);
                return;
            }
            int total = 0;
            for (Map.Entry<String, JsonElement> rule : rules.entrySet()) {
                JsonObject r = rule.getValue().getAsJsonObject();
                int count = done.getOrDefault(rule.getKey(), 0);
                JsonObject progress = new JsonObject();
                progress.addProperty("done", count);
                progress.addProperty("total", r.get("limit").getAsInt());
                d.add(rule.getKey(), progress);
                total += count * r.get("points").getAsInt();
            }
            d.addProperty("account", account);
            d.addProperty("total", total);
        }
        out.add("data", d);
        sendJson(exchange, 200, out);
    }

    private static void refuse(HttpExchange exchange, JsonObject out, String msg) throws IOException {
        out.addProperty("code", 1);
        out.addProperty("msg", msg);
        sendJson(exchange, 200, out);
    }

    private static int intParam(Map<String, String> q, String key, int fallback) {
        try {
            return Integer.parseInt(q.getOrDefault(key, String.valueOf(fallback)));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void sendFile(HttpExchange exchange, File file, String type) throws IOException {
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", "no such file: " + file.getName());
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
    }

    private static void sendJson(HttpExchange exchange, int status, JsonObject body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", new GsonBuilder().disableHtmlEscaping().create().toJson(body));
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }
}
