/*
 * Stand-in for AMap's cloud as the search SDK (com.amap.api:search 6.9.2) reaches it: the input
 * tips (/v3/assistant/inputtips) and keyword place search (/v3/place/text) of restapi.amap.com.
 * On Android 9 and later the SDK always calls https://restapi.amap.com, so this is an HTTPS proxy:
 * it takes the CONNECT for restapi.amap.com:443, ends TLS with a self-signed certificate for that
 * host (made by the JDK's keytool) and answers the SDK's form from stubs/amap/places.tsv
 * (name TAB district TAB adcode TAB lon,lat TAB address) in the cloud's JSON: tips by name, places
 * by name within a city (adcode), paged. Other paths (the encrypted SDK auth) get 404, other hosts
 * 502, and every request 503 while `down` is set. The JVM settings https.proxyHost/Port and
 * javax.net.ssl.trustStore point the SDK at it; the trust store must be set before the JVM's first
 * TLS use, since Conscrypt keeps its default trust manager.
 *
 * Run: java -cp target/test-classes amap.AmapCloud [port]   (it prints the settings)
 */
package amap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public class AmapCloud {
    static final String HOST = "restapi.amap.com", PASS = "amapcloud";
    /** Each request's path, in arrival order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** While set, every request gets 503, as in an outage. */
    public volatile boolean down;

    private final List<String[]> places = new ArrayList<>();
    private final File keyStore;
    private ServerSocket server;
    private SSLContext tls;

    public AmapCloud() throws IOException, InterruptedException {
        for (String line : Files.readAllLines(Paths.get("stubs/amap/places.tsv")))
            if (!line.isEmpty()) places.add(line.split("\t"));
        keyStore = File.createTempFile("amap", ".p12");
        keyStore.delete();
        keyStore.deleteOnExit();
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "amap",
                "-keyalg", "RSA", "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST, "-validity", "3650",
                "-storetype", "PKCS12", "-keystore", keyStore.getPath(), "-storepass", PASS, "-keypass", PASS)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
    }

    public int start(int port) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            store.load(in, PASS.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, PASS.toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    Thread c = new Thread(() -> serve(s));
                    c.setDaemon(true);
                    c.start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        t.setDaemon(true);
        t.start();
        return server.getLocalPort();
    }

    /** Starts on a free port and points the JVM's HTTPS proxy and trust store at it. */
    public AmapCloud startAsProxy() throws Exception {
        System.setProperty("javax.net.ssl.trustStore", keyStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASS);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(start(0)));
        return this;
    }

    public void stop() throws IOException {
        server.close();
    }

    private void serve(Socket s) {
        try (Socket plain = s) {
            String connect = line(plain.getInputStream());
            while (!line(plain.getInputStream()).isEmpty()) ;
            if (!connect.startsWith("CONNECT " + HOST + ":443")) {
                plain.getOutputStream().write("HTTP/1.1 502 Bad Gateway\r\n\r\n".getBytes());
                return;
            }
            plain.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
            try (SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(plain, null, plain.getPort(), true)) {
                ssl.setUseClientMode(false);
                InputStream in = ssl.getInputStream();
                String target = line(in).split(" ")[1];
                int length = 0;
                for (String h; !(h = line(in)).isEmpty(); )
                    if (h.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(h.substring(15).trim());
                String path = target.split("\\?")[0], query = target.contains("?") ? target.split("\\?", 2)[1] : "";
                Map<String, String> form = form(query + "&" + new String(in.readNBytes(length), StandardCharsets.UTF_8));
                requests.add(path);
                String json = down ? null : path.equals("/v3/assistant/inputtips") ? tips(form)
                        : path.equals("/v3/place/text") ? pois(form) : null;
                int status = down ? 503 : json == null ? 404 : 200;
                byte[] body = (json == null ? "" : json).getBytes(StandardCharsets.UTF_8);
                String reason = status == 200 ? " OK" : status == 404 ? " Not Found" : " Service Unavailable";
                ssl.getOutputStream().write(("HTTP/1.1 " + status + reason + "\r\nContent-Type: application/json;charset=UTF-8\r\n"
                        + "Content-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes());
                ssl.getOutputStream().write(body);
                ssl.getOutputStream().flush();
            }
        } catch (IOException | RuntimeException e) {
            // the SDK hung up
        }
    }

    /** The places whose name holds the keywords. */
    private String tips(Map<String, String> form) {
        List<String[]> found = find(form.getOrDefault("keywords", ""), "");
        StringBuilder json = new StringBuilder();
        for (String[] p : found)
            json.append(json.length() > 0 ? "," : "").append("{\"id\":\"").append(places.indexOf(p))
                    .append("\",\"name\":\"").append(p[0]).append("\",\"district\":\"").append(p[1])
                    .append("\",\"adcode\":\"").append(p[2]).append("\",\"location\":\"").append(p[3])
                    .append("\",\"address\":\"").append(p[4]).append("\",\"typecode\":\"\"}");
        return ok(found.size(), "\"tips\":[" + json + "]");
    }

    /** The page (page from 1, offset per page) of the places in the city whose name holds the keywords. */
    private String pois(Map<String, String> form) {
        List<String[]> found = find(form.getOrDefault("keywords", ""), form.getOrDefault("city", ""));
        int size = Integer.parseInt(form.getOrDefault("offset", "20")), page = Integer.parseInt(form.getOrDefault("page", "1"));
        StringBuilder json = new StringBuilder();
        for (String[] p : found.subList(Math.min(found.size(), (page - 1) * size), Math.min(found.size(), page * size)))
            json.append(json.length() > 0 ? "," : "").append("{\"id\":\"").append(places.indexOf(p))
                    .append("\",\"name\":\"").append(p[0]).append("\",\"type\":\"\",\"typecode\":\"\",\"address\":\"")
                    .append(p[4]).append("\",\"location\":\"").append(p[3]).append("\",\"adname\":\"")
                    .append(p[1]).append("\",\"adcode\":\"").append(p[2]).append("\"}");
        return ok(found.size(), "\"suggestion\":{\"keywords\":[],\"cities\":[]},\"pois\":[" + json + "]");
    }

    private List<String[]> find(String keywords, String city) {
        List<String[]> found = new ArrayList<>();
        for (String[] p : places)
            if (p[0].contains(keywords) && (city.isEmpty() || p[2].equals(city) || p[1].contains(city))) found.add(p);
        return found;
    }

    private static String ok(int count, String rest) {
        return "{\"status\":\"1\",\"count\":\"" + count + "\",\"info\":\"OK\",\"infocode\":\"10000\"," + rest + "}";
    }

    private static Map<String, String> form(String text) {
        Map<String, String> form = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) >= 0 && c != '\n'; ) if (c != '\r') b.write(c);
        return b.toString(StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws Exception {
        AmapCloud cloud = new AmapCloud();
        int port = cloud.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("AMap cloud on 127.0.0.1:" + port + "; run the app with -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort="
                + port + " -Djavax.net.ssl.trustStore=" + cloud.keyStore + " -Djavax.net.ssl.trustStorePassword=" + PASS
                + " -Djavax.net.ssl.trustStoreType=PKCS12");
        Thread.sleep(Long.MAX_VALUE);
    }
}
