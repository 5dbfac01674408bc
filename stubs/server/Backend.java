/*
 * Stand-in for the product's web backend (the hosts ending in .example: update info, course
 * search, recommended apps, app details, version checks, APK and icon files, usage stats).
 * An HTTP server on 127.0.0.1 that the app reaches as its proxy (http.proxyHost/http.proxyPort),
 * and an HTTPS proxy (https.proxyHost/https.proxyPort): it takes the CONNECT and ends TLS with a
 * self-signed certificate for the hosts in stubs/server/data (made once per JVM by the JDK's
 * keytool; javax.net.ssl.trustStore names it). Over both it answers by the request's host and
 * path from stubs/server/data/<host><path>:
 *   <path>          served as is, with byte ranges (Range: bytes=N-);
 *   <path>.json     a text answer, sent Base64-encoded (FormatUtils.decode reads it);
 *   <path>.gz.json  app details, sent gzip-compressed then Base64-encoded (FormatUtils.unpack).
 * Computed answers: /course/search filters course/search.tsv (title TAB url) by the form's keyword
 * and count; /stats/report keeps each posted form in stats.
 * The trust store must be set before the JVM's first TLS use, since the default trust manager is kept.
 *
 * Run: java -cp target/test-classes server.Backend <port>
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {
    /** Every posted stats form, in arrival order. */
    public final List<Map<String, String>> stats = Collections.synchronizedList(new ArrayList<>());
    /** Every request as "host/path" ("https://host/path" over TLS) plus its Range header, if any. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** Pause after each KB of a file body, as a slow link. */
    public volatile int delayPerKb = 0;

    static final String PASS = "backend";
    /** One certificate per JVM, since the trust store is read once. */
    private static File keyStore;

    private final Path data;
    private HttpServer server;
    private HttpsServer tlsServer;
    private ServerSocket tunnels;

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
        server = serve(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
        return server.getAddress().getPort();
    }

    private <T extends HttpServer> T serve(T http) {
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::handle);
        http.start();
        return http;
    }

    /** The HTTPS proxy's port: each CONNECT is joined to a TLS server that answers as handle does. */
    public int startTls(int port) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore())) {
            store.load(in, PASS.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, PASS.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        tlsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tlsServer.setHttpsConfigurator(new HttpsConfigurator(tls));
        serve(tlsServer);
        tunnels = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (!tunnels.isClosed()) {
                try {
                    Socket app = tunnels.accept();
                    Thread c = new Thread(() -> tunnel(app));
                    c.setDaemon(true);
                    c.start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        t.setDaemon(true);
        t.start();
        return tunnels.getLocalPort();
    }

    /** The certificate for every host in the data, made by keytool on first use. */
    static synchronized File keyStore() throws IOException, InterruptedException {
        if (keyStore == null) {
            StringBuilder san = new StringBuilder("SAN=");
            for (File host : Paths.get("stubs/server/data").toFile().listFiles())
                san.append(san.length() > 4 ? "," : "").append("dns:").append(host.getName());
            keyStore = File.createTempFile("backend", ".p12");
            keyStore.delete();
            keyStore.deleteOnExit();
            new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "backend",
                    "-keyalg", "RSA", "-dname", "CN=backend.example", "-ext", san.toString(), "-validity", "3650",
                    "-storetype", "PKCS12", "-keystore", keyStore.getPath(), "-storepass", PASS, "-keypass", PASS)
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
        }
        return keyStore;
    }

    /** Reads the CONNECT request, answers 200, then passes the bytes both ways. */
    private void tunnel(Socket app) {
        try (Socket plain = app; Socket tls = new Socket("127.0.0.1", tlsServer.getAddress().getPort())) {
            InputStream in = plain.getInputStream();
            for (int c, last = 0; (c = in.read()) != -1 && !(c == '\n' && last == '\n'); )
                if (c != '\r') last = c;
            plain.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
            Thread up = new Thread(() -> {
                try {
                    in.transferTo(tls.getOutputStream());
                    tls.shutdownOutput();
                } catch (IOException e) {
                    // the app or the TLS server hung up
                }
            });
            up.setDaemon(true);
            up.start();
            tls.getInputStream().transferTo(plain.getOutputStream());
        } catch (IOException e) {
            // the app or the TLS server hung up
        }
    }

    /** Starts on free ports and points the JVM's HTTP and HTTPS proxies and its trust store at it. */
    public Backend startAsProxy() throws Exception {
        System.setProperty("javax.net.ssl.trustStore", keyStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASS);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(start(0)));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(startTls(0)));
        return this;
    }

    /** Stops answering and drops the copy of the data. */
    public void stop() {
        server.stop(0);
        tlsServer.stop(0);
        try {
            tunnels.close();
        } catch (IOException e) {
            // already closed
        }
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
        requests.add((ex instanceof HttpsExchange ? "https://" : "") + (range == null ? key : key + " " + range));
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

    public static void main(String[] args) throws Exception {
        Backend backend = new Backend();
        int port = backend.start(args.length > 0 ? Integer.parseInt(args[0]) : 0), tlsPort = backend.startTls(0);
        System.out.println("backend on 127.0.0.1:" + port + "; run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port
                + " -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + tlsPort + " -Djavax.net.ssl.trustStore=" + keyStore()
                + " -Djavax.net.ssl.trustStorePassword=" + PASS + " -Djavax.net.ssl.trustStoreType=PKCS12");
    }
}
