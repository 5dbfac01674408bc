/*
 * Stand-in for the app's root daemon (the native binx86/binarm binary started through su), which
 * these machines don't have. A plain Java program: it connects to the app on 127.0.0.1:22175 and
 * speaks the wire format of shared/protocol.md. Its "game memory" is one file per pid, read as
 * little-endian 32-bit words at 4-byte steps from address BASE; an encrypted value is stored xor
 * the word after it. It searches, narrows, writes and locks values in that file, answers results
 * and memory from it, records speeds, writes a real PNG for a capture and forgets a killed pid,
 * closing its game channel.
 *
 * Run: java -cp target/test-classes daemon.GameDaemon <pid>=<memory file> ...
 */
package daemon;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

public class GameDaemon {
    static final int SYNC = 1966216280, BASE = 0x10000000, MAX_RESULTS = 300;

    /** Memory file per pid, as the run or test names them. */
    final Map<Integer, File> memory = new HashMap<>();
    /** Speed delay last sent per pid. */
    public final Map<Integer, Integer> speeds = new HashMap<>();
    public final List<Integer> killed = new ArrayList<>();
    /** The open game channel per pid; a kill ends it with its process. */
    private final Map<Integer, Socket> channels = new ConcurrentHashMap<>();

    private final int port;
    private Socket bin;
    private int pid;
    private boolean floatSearch, encrypted;
    /** Current candidates: address to the value seen at the last step. */
    private Map<Integer, Integer> candidates = new LinkedHashMap<>();
    /** Addresses added by hand (offsets, frozen memory rows). */
    private final List<Integer> extras = new ArrayList<>();
    /** Locked addresses and the words they keep. */
    private final Map<Integer, Integer> locks = new HashMap<>();
    private volatile boolean running = true;

    public GameDaemon(int port) {
        this.port = port;
    }

    public void addMemory(int pid, File file) {
        memory.put(pid, file);
    }

    public static void main(String[] args) throws Exception {
        GameDaemon daemon = new GameDaemon(22175);
        for (String arg : args) {
            String[] kv = arg.split("=", 2);
            daemon.addMemory(Integer.parseInt(kv[0]), new File(kv[1]));
        }
        daemon.run();
    }

    /** Connects, retrying until the app listens, then serves until the app goes or stop(). */
    public void run() throws IOException, InterruptedException {
        while (running) {
            try {
                bin = connect(0x5000001, 0);
                break;
            } catch (IOException e) {
                Thread.sleep(200);
            }
        }
        Thread locker = new Thread(this::keepLocks);
        locker.setDaemon(true);
        locker.start();
        serve(bin, 0);
    }

    public Thread start() {
        Thread t = new Thread(() -> {
            try {
                run();
            } catch (Exception e) {
            }
        }, "game-daemon");
        t.setDaemon(true);
        t.start();
        return t;
    }

    public void stop() throws IOException {
        running = false;
        if (bin != null) bin.close();
    }

    private Socket connect(int type, int channelId) throws IOException {
        Socket socket = new Socket("127.0.0.1", port);
        ByteBuffer hello = ByteBuffer.allocate(20);
        hello.putInt(SYNC).putInt(12).putInt(0x5000000).putInt(type).putInt(channelId);
        socket.getOutputStream().write(hello.array());
        return socket;
    }

    private void serve(Socket socket, int channel) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        try {
            while (running) {
                if (in.readInt() != SYNC) continue;
                byte[] payload = new byte[in.readInt()];
                in.readFully(payload);
                ByteBuffer m = ByteBuffer.wrap(payload);
                int command = m.getInt();
                if (channel != 0) onChannel(channel, command, m);
                else onCommand(command, m);
            }
        } catch (IOException e) {
            // the app closed the connection
        }
    }

    /** Commands queued before the channel connected come in one frame, one after another. */
    private void onChannel(int channel, int command, ByteBuffer m) {
        while (command == 141557792) {
            int delay = m.getInt();
            speeds.put(channel, delay);
            System.out.println("daemon: speed of " + readString(m) + " (pid " + channel + ") set to " + delay);
            command = m.remaining() >= 4 ? m.getInt() : 0;
        }
    }

    private synchronized void onCommand(int command, ByteBuffer m) throws IOException {
        switch (command) {
            case 141557888: send(bin, ByteBuffer.allocate(8).putInt(141557888).putInt(0)); break;
            case 141557773: search(m); break;
            case 141557780: narrow(number(readString(m))); break;
            case 141557774: compare(m.getInt(), m.getInt(), m.getInt()); break;
            case 141557775: modify(m.getInt() == 1, readString(m)); break;
            case 141557768: extras.clear(); extras.addAll(readInts(m)); sendResults(); break;
            case 141557769: sendMemory(m.getInt()); break;
            case 141557770: {
                boolean asFloat = m.getInt() == 1;
                String text = readString(m);
                for (int address : readInts(m)) write(address, asFloat ? Float.floatToIntBits(Float.parseFloat(text)) : parse(text));
                break;
            }
            case 141557771: {
                List<Integer> removed = readInts(m), kept = readInts(m);
                candidates.keySet().retainAll(kept);
                extras.removeAll(removed);
                sendResults();
                break;
            }
            case 141557779: capture(readString(m)); break;
            case 141557889: {
                int killedPid = m.getInt();
                killed.add(killedPid);
                memory.remove(killedPid);
                speeds.remove(killedPid);
                Socket channel = channels.remove(killedPid);
                if (channel != null) channel.close();
                if (killedPid == pid) candidates.clear();
                System.out.println("daemon: killed pid " + killedPid);
                break;
            }
            case 141557777: openChannel(m.getInt()); break;
            default: break;
        }
    }

    // ---- searches

    private void search(ByteBuffer m) throws IOException {
        int type = m.getInt();
        encrypted = type == 141557764;
        if (type == 141557763) { // unite: pid, mem, package, size, n, values
            pid = m.getInt(); m.getInt(); readString(m);
            int size = m.getInt();
            uniteSearch(size, readInts(m));
            return;
        }
        pid = m.getInt(); m.getInt(); readString(m);
        String text = readString(m);
        int[] words = words();
        candidates = new LinkedHashMap<>();
        floatSearch = text.contains(".");
        int value = type == 141557762 ? 0 : parse(text);
        for (int i = 0; i < words.length; i++) {
            boolean match = type == 141557762
                    || (type == 141557764 ? i + 1 < words.length && (words[i] ^ words[i + 1]) == value
                    : words[i] == value);
            if (match) candidates.put(BASE + i * 4, words[i]);
            if (i == words.length / 2) progress(1, 2);
        }
        progress(2, 2);
        count();
    }

    /** Addresses where every value lies within size bytes of the first one. */
    private void uniteSearch(int size, List<Integer> values) throws IOException {
        int[] words = words();
        candidates = new LinkedHashMap<>();
        floatSearch = false;
        for (int i = 0; i < words.length; i++) {
            if (words[i] != values.get(0)) continue;
            Map<Integer, Integer> found = new LinkedHashMap<>();
            found.put(BASE + i * 4, words[i]);
            for (int v : values.subList(1, values.size())) {
                for (int j = Math.max(0, i - size / 4); j < Math.min(words.length, i + size / 4 + 1); j++) {
                    if (words[j] == v) { found.put(BASE + j * 4, words[j]); break; }
                }
            }
            if (found.size() == values.size()) candidates.putAll(found);
        }
        progress(1, 1);
        count();
    }

    private void narrow(int value) throws IOException {
        int[] words = words();
        candidates.entrySet().removeIf(e -> value(words, e.getKey()) != value);
        candidates.replaceAll((a, v) -> word(words, a));
        count();
    }

    private void compare(int how, int min, int max) throws IOException {
        int[] words = words();
        candidates.entrySet().removeIf(e -> {
            int now = word(words, e.getKey()), before = e.getValue();
            switch (how) {
                case 1: return !(now > before);
                case 2: return !(now < before);
                case 3: return now == before;
                case 4: return now != before;
                default: return now < min || now > max;
            }
        });
        candidates.replaceAll((a, v) -> word(words, a));
        count();
    }

    private void modify(boolean lock, String text) throws IOException {
        int value = number(text);
        int[] words = words();
        for (int address : candidates.keySet()) {
            int word = encrypted ? value ^ word(words, address + 4) : value;
            write(address, word);
            if (lock) locks.put(address, word); else locks.remove(address);
        }
        send(bin, ByteBuffer.allocate(8).putInt(24117250).putInt(candidates.size()));
    }

    // ---- answers

    private void count() throws IOException {
        send(bin, ByteBuffer.allocate(8).putInt(24117249).putInt(candidates.size()));
    }

    private void progress(int value, int max) throws IOException {
        send(bin, ByteBuffer.allocate(12).putInt(24117251).putInt(value).putInt(max));
    }

    private void sendResults() throws IOException {
        int[] words = words();
        String module = memory.containsKey(pid) ? memory.get(pid).getName() : "";
        List<Integer> found = new ArrayList<>(candidates.keySet());
        ByteBuffer b = ByteBuffer.allocate(8000);
        b.putInt(141557768).putInt(2);
        for (List<Integer> group : List.of(found.subList(0, Math.min(MAX_RESULTS, found.size())), extras)) {
            putString(b, module);
            b.putInt(group.size());
            for (int address : group) b.putInt(address).putInt(floatSearch ? 1 : 0).putInt(word(words, address));
        }
        send(bin, b);
    }

    /** The 20 words before and the 20 after the address, with the address itself. */
    private void sendMemory(int address) throws IOException {
        int[] words = words();
        ByteBuffer b = ByteBuffer.allocate(4 + 4 + 41 * 12);
        b.putInt(141557769).putInt(41);
        for (int a = address - 80; a <= address + 80; a += 4) b.putInt(a).putInt(0).putInt(word(words, a));
        send(bin, b);
    }

    private void capture(String path) throws IOException {
        BufferedImage image = new BufferedImage(240, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x2266AA));
        g.fillRect(0, 0, 240, 400);
        g.setColor(Color.WHITE);
        g.drawString("pid " + pid, 20, 40);
        g.dispose();
        boolean ok;
        try {
            ok = ImageIO.write(image, "png", new File(path));
        } catch (IOException e) {
            ok = false;
        }
        send(bin, ByteBuffer.allocate(8).putInt(141557779).putInt(ok ? 0 : -1));
    }

    private void openChannel(int channelPid) {
        new Thread(() -> {
            try (Socket channel = connect(0x5000002, channelPid)) {
                channels.put(channelPid, channel);
                serve(channel, channelPid);
            } catch (IOException e) {
            }
        }).start();
    }

    /** Writes the locked words again whenever the game changed them. */
    private void keepLocks() {
        while (running) {
            try {
                Thread.sleep(100);
                synchronized (this) {
                    int[] words = words();
                    for (Map.Entry<Integer, Integer> e : locks.entrySet())
                        if (word(words, e.getKey()) != e.getValue()) write(e.getKey(), e.getValue());
                }
            } catch (Exception e) {
                return;
            }
        }
    }

    // ---- memory file

    private int[] words() throws IOException {
        File file = memory.get(pid);
        if (file == null || !file.exists()) return new int[0];
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        int[] words = new int[b.remaining() / 4];
        b.asIntBuffer().get(words);
        return words;
    }

    private static int word(int[] words, int address) {
        int i = (address - BASE) / 4;
        return i >= 0 && i < words.length ? words[i] : 0;
    }

    private int value(int[] words, int address) {
        return encrypted ? word(words, address) ^ word(words, address + 4) : word(words, address);
    }

    private void write(int address, int value) throws IOException {
        File file = memory.get(pid);
        if (file == null || address < BASE || address - BASE >= file.length()) return;
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            f.seek(address - BASE);
            f.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array());
        }
    }

    private int number(String text) {
        return floatSearch ? Float.floatToIntBits(Float.parseFloat(text)) : parse(text);
    }

    private int parse(String text) {
        return text.contains(".") ? Float.floatToIntBits(Float.parseFloat(text)) : (int) Long.parseLong(text.trim());
    }

    // ---- wire

    private static String readString(ByteBuffer m) {
        byte[] bytes = new byte[m.getShort()];
        m.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static void putString(ByteBuffer b, String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        b.putShort((short) bytes.length).put(bytes);
    }

    private static List<Integer> readInts(ByteBuffer m) {
        List<Integer> list = new ArrayList<>();
        for (int n = m.getInt(); n > 0; n--) list.add(m.getInt());
        return list;
    }

    private static void send(Socket socket, ByteBuffer payload) throws IOException {
        payload.flip();
        ByteBuffer frame = ByteBuffer.allocate(8 + payload.remaining());
        frame.putInt(SYNC).putInt(payload.remaining()).put(payload);
        OutputStream out = socket.getOutputStream();
        synchronized (socket) {
            out.write(frame.array());
            out.flush();
        }
    }
}
