/*
 * Stand-in for the product's web backend (the hosts ending in .example: update info, course
 * search, recommended apps, app details, version checks, APK and icon files, usage stats).
 * An HTTP server on 127.0.0.1 that the app reaches as its proxy (http.proxyHost/http.proxyPort);
 * it answers by the request URI's host and path from stubs/server/data/<host><path>:
 *   <path>          served as is, with byte ranges (Range: bytes=N-);
 *   <path>.json     a text answer, sent Base64-encoded (FormatUtils.decode reads it);
 *   <path>.gz.json  app details, sent gzip-compressed then Base64-encoded (FormatUtils.unpack).
 * Computed answers: /course/search filters course/search.tsv (title TAB url) by the form's keyword
 * and count; /stats/report keeps each posted form in stats.
 *
 * Run: java -cp target/test-classes server.Backend <port>
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

public class Backend {
    /** Every posted stats form, in arrival order. */
    public final List<Map<String, String>> stats = Collections.synchronizedList(new ArrayList<>());
    /** Every request as "host/path" plus its Range header, if any. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** Pause after each KB of a file body, as a slow link. */
    public volatile int delayPerKb = 0;

    private final Path data;
    private HttpServer server;

    /** Serves a copy of stubs/server/data, so a test may change the files. */
    public Backend() throws IOException {
        data = Files.createTempDirectory("backend");
        Path from = Paths.get("stubs/server/data");
        try (var files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator)
                if (Files.isRegularFile(p)) {
                    Path to = data.resolve(from.relativize(p).toString());
                    Files.createDirectories(to.getParent());
                    Files.copy(p, to);
                }
        }
    }

    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    /** Starts on a free port and points the JVM's HTTP proxy at it. */
    public Backend startAsProxy() throws IOException {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(start(0)));
        return this;
    }

    /** Stops answering and drops the copy of the data. */
    public void stop() {
        server.stop(0);
        delete(data.toFile());
    }

    private static void delete(File file) {
        File[] inside = file.listFiles();
        if (inside != null) for (File f : inside) delete(f);
        file.delete();
    }

    /** The served file for host/path, for example to change its size. */
    public File file(String hostPath) {
        return data.resolve(hostPath).toFile();
    }

    private void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestURI().getHost();
        if (host == null) host = ex.getRequestHeaders().getFirst("Host");
        String key = host + ex.getRequestURI().getPath(), range = ex.getRequestHeaders().getFirst("Range");
        requests.add(range == null ? key : key + " " + range);
        Map<String, String> form = form(ex);
        try {
            if (key.endsWith("/stats/report")) {
                stats.add(form);
                send(ex, 200, "ok".getBytes());
            } else if (key.endsWith("/course/search")) {
                send(ex, 200, base64(courses(file(key.replace("/search", "/search.tsv")), form).getBytes(StandardCharsets.UTF_8)));
            } else if (file(key).isFile()) {
                sendFile(ex, file(key), range);
            } else if (file(key + ".gz.json").isFile()) {
                ByteArrayOutputStream gz = new ByteArrayOutputStream();
                try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
                    out.write(Files.readAllBytes(file(key + ".gz.json").toPath()));
                }
                send(ex, 200, base64(gz.toByteArray()));
            } else if (file(key + ".json").isFile()) {
                send(ex, 200, base64(Files.readAllBytes(file(key + ".json").toPath())));
            } else {
                send(ex, 404, new byte[0]);
            }
        } catch (IOException e) {
            // the app hung up, for example after reading only the length
        } finally {
            ex.close();
        }
    }

    /** The courses whose title holds the keyword (all without one), at most count of them. */
    private static String courses(File tsv, Map<String, String> form) throws IOException {
        String keyword = form.get("keyword");
        int count = Integer.parseInt(form.getOrDefault("count", "10"));
        StringBuilder json = new StringBuilder("{\"datas\":[");
        int n = 0;
        for (String line : Files.readAllLines(tsv.toPath())) {
            String[] f = line.split("\t");
            if (f.length < 2 || n >= count || (keyword != null && !f[0].toLowerCase().contains(keyword.toLowerCase()))) continue;
            json.append(n++ > 0 ? "," : "").append("{\"title\":\"").append(quote(f[0]))
                    .append("\",\"url\":\"").append(quote(f[1])).append("\"}");
        }
        return json.append("]}").toString();
    }

    private static String quote(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = ex.getRequestURI().getRawQuery();
        Map<String, String> form = new HashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private static byte[] base64(byte[] bytes) {
        return Base64.getEncoder().encode(bytes);
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    /** The whole file, or from byte N on for "bytes=N-" (416 past its end), paced by delayPerKb. */
    private void sendFile(HttpExchange ex, File file, String range) throws IOException {
        long size = file.length(), from = 0;
        if (range != null && range.startsWith("bytes=")) {
            from = Long.parseLong(range.substring(6, range.indexOf('-')));
            if (from >= size) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
                send(ex, 416, new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (size - 1) + "/" + size);
        }
        ex.sendResponseHeaders(range == null ? 200 : 206, size - from);
        OutputStream out = ex.getResponseBody();
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(from);
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                out.flush();
                if (delayPerKb > 0) {
                    try {
                        Thread.sleep(delayPerKb);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }
    }

    public static void main(String[] args) throws IOException {
        Backend backend = new Backend();
        int port = backend.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("backend on 127.0.0.1:" + port + "; run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port);
    }
}
