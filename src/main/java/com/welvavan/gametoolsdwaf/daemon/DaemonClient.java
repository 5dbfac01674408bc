/*
 * Connection to the root daemon binary, with static helpers that start everything and instance
 * methods that encode requests and decode replies. Each request is a big-endian ByteBuffer holding
 * a header int followed by ints, 16-bit length-prefixed strings in the platform default charset,
 * or counted int lists, flipped before send. onMessage routes replies by header to the hex popup
 * views, the shared DaemonService, logging or AppUtil messages. startDaemon must run first, since
 * it creates the DaemonService and starts ChannelManager on port 22175 before DaemonStarter
 * launches the binary with that port.
 */
package com.welvavan.gametoolsdwaf.daemon;

import android.content.Context;
import android.view.Surface;
import android.view.WindowManager;

import com.welvavan.gametoolsdwaf.device.AppUtil;
import com.welvavan.gametoolsdwaf.hexpopup.HexMemoryView;
import com.welvavan.gametoolsdwaf.hexpopup.HexResultPopup;
import com.welvavan.gametoolsdwaf.util.BufferReader;
import com.welvavan.gametoolsdwaf.files.Connection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

public class DaemonClient extends Connection {

    /**
     * One shared DaemonStarter, run on a new thread each time startDaemon is called.
     */
    private static Runnable launchTask;
    /**
     * Set by startDaemon and used by onMessage when a reply carries the heartbeat header.
     */
    private static DaemonService daemonService;

    static {
        launchTask = new DaemonStarter();
        daemonService = null;
    }

    /**
     * Runs one su shell, writes each command as a line and stops at the first null entry, then
     * sends exit and waits for the shell to end. Output is read line by line while available()
     * reports bytes. Any exception destroys the process and yields an empty string, which
     * DaemonStarter treats as failure.
     */
    public static String runSu(String[] commands) {
        Process process = null;
        DataOutputStream out;
        DataInputStream in;
        String result = "";
        try {
            process = Runtime.getRuntime().exec("su");
            out = new DataOutputStream(process.getOutputStream());
            in = new DataInputStream(process.getInputStream());
            for (String command : commands) {
                if (command == null) {
                    break;
                }
                out.writeBytes(command + "\n");
                out.flush();
            }
            // Without exit the shell keeps reading stdin and waitFor would not return.
            out.writeBytes("exit \n");
            out.flush();
            process.waitFor();
            result = "";
            while (in.available() > 0) {
                result += in.readLine() + "\n";
            }
            in.close();
            out.close();
            return result;
        } catch (Exception e) {
            result = "";
            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }

    /**
     * Replaces any file at destPath with the named asset, copied in 1024-byte chunks; any
     * IOException returns false.
     */
    public static boolean copyAsset(String destPath, String assetName) {
        try {
            File file = new File(destPath);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            Context c = AppUtil.getContext();
            try (BufferedInputStream ins = new BufferedInputStream(c.getAssets().open(assetName));
                 BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file))) {
                byte[] bytes = new byte[1024];
                int count;
                while ((count = ins.read(bytes)) != -1) {
                    bufferedOutputStream.write(bytes, 0, count);
                }
            }
            return true;
        } catch (IOException e) {
        }
        return false;
    }

    /**
     * The service and the listening server are set up before the launcher thread starts, so the
     * daemon has something to connect to.
     */
    public static void startDaemon() {
        daemonService = DaemonService.create(AppUtil.getContext());
        ChannelManager.getInstance().start(22175);
        new Thread(launchTask).start();
    }

    @Override
    protected void onDisconnect() {
    }

    /**
     * Sends 12 bytes: header, pid, then a trailing zero.
     */
    public void killProcess(int pid) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(128);
        byteBuffer.putInt(141557889);
        byteBuffer.putInt(pid);
        byteBuffer.putInt(0);
        byteBuffer.flip();
        this.send(byteBuffer);
    }

    public void fuzzyCompare(int command, int min, int max) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(128);
        byteBuffer.putInt(141557774);
        byteBuffer.putInt(command);
        byteBuffer.putInt(min);
        byteBuffer.putInt(max);
        byteBuffer.flip();
        this.send(byteBuffer);
    }

    /**
     * Only with display rotation 270 and type 0 are the values mirrored against the default
     * display size. With height 1080 and width 1920, y1 100 becomes 980 and x 300 becomes 1620;
     * other rotations or types pass through unchanged.
     */
    public void sendRect(int type, int y1, int y2, int x) {
        WindowManager systemService = (WindowManager) AppUtil.getContext().getSystemService(Context.WINDOW_SERVICE);
        if (systemService.getDefaultDisplay().getRotation() == Surface.ROTATION_270 && type == 0) {
            int width = systemService.getDefaultDisplay().getWidth();
            int height = systemService.getDefaultDisplay().getHeight();
            y1 = height - y1;
            y2 = height - y2;
            x = width - x;
        }
        ByteBuffer byteBuffer = ByteBuffer.allocate(128);
        byteBuffer.putInt(141557795);
        byteBuffer.putInt(type);
        byteBuffer.putInt(y1);
        byteBuffer.putInt(y2);
        byteBuffer.putInt(x);
        byteBuffer.flip();
        this.send(byteBuffer);
    }

    public void requestChannel(int pid, String packageName) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(128);
        byteBuffer.putInt(141557777);
        byteBuffer.putInt(pid);
        byteBuffer.putShort((short) packageName.getBytes().length);
        byteBuffer.put(packageName.getBytes());
        byteBuffer.flip();
        this.send(byteBuffer);
    }

    public void valueSearch(int searchType, String text, int pid, String packageName) {
        // The value is cast to int before it is halved.
        int availableMemory = (int) AppUtil.getAvailableMemory();
        ByteBuffer buf = ByteBuffer.allocate(128);
        // The layout is header, searchType, pid, half the available memory, then two
        // length-prefixed strings, so both strings share the 112 bytes left after the 16 fixed
        // bytes.
        buf.putInt(141557773);
        buf.putInt(searchType);
        buf.putInt(pid);
        buf.putInt(availableMemory / 2);
        buf.putShort((short) packageName.getBytes().length);
        buf.put(packageName.getBytes());
        buf.putShort((short) text.getBytes().length);
        buf.put(text.getBytes());
        buf.flip();
        this.send(buf);
    }

    /**
     * The 4096-byte buffer holds header, hex, the length-prefixed value, a count and 4 bytes per
     * address. For value "10" with three addresses that is 4+4+2+2+4+12 = 28 bytes. Elements of
     * the raw list are cast to Integer as they are read.
     */
    public void setValues(int hex, String value, List addresses) {
        ByteBuffer buf = ByteBuffer.allocate(0x1000);
        buf.putInt(141557770);
        buf.putInt(hex);
        buf.putShort((short) value.getBytes().length);
        buf.put(value.getBytes());
        buf.putInt(addresses.size());
        for (Integer id : (List<Integer>) addresses) {
            buf.putInt(id.intValue());
        }
        buf.flip();
        this.send(buf);
    }

    /**
     * Uses the same header as valueSearch with a fixed constant in the searchType slot, then
     * appends size, the value count and each value.
     */
    public void uniteSearch(int size, int[] values, int pid, String packageName) {
        int availableMemory = (int) AppUtil.getAvailableMemory();
        ByteBuffer buf = ByteBuffer.allocate(128);
        buf.putInt(141557773);
        buf.putInt(141557763);
        buf.putInt(pid);
        buf.putInt(availableMemory / 2);
        buf.putShort((short) packageName.getBytes().length);
        buf.put(packageName.getBytes());
        buf.putInt(size);
        buf.putInt(values.length);
        for (int i = 0; i < values.length; i++) {
            buf.putInt(values[i]);
        }
        buf.flip();
        this.send(buf);
    }

    public void captureScreen(String path) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(128);
        byteBuffer.putInt(141557779);
        byteBuffer.putShort((short) path.getBytes().length);
        byteBuffer.put(path.getBytes());
        byteBuffer.flip();
        this.send(byteBuffer);
    }

    @Override
    protected void onMessage(ByteBuffer byteBuffer) {
        int header = byteBuffer.getInt();
        int value;
        switch (header) {
            case 141557888:
                // dispatch receives the buffer positioned after the header, and reset follows each
                // dispatch.
                daemonService.dispatch(byteBuffer);
                daemonService.reset();
                return;
            case 141557768:
                HexResultPopup.getInstance().setResults(byteBuffer);
                return;
            case 141557769:
                HexMemoryView.getInstance().setMemoryData(byteBuffer);
                return;
            case 141557779:
                value = byteBuffer.getInt();
                AppUtil.sendMessageWithArgs(header, value, value);
                return;
            case 24117248:
                AppUtil.log(BufferReader.readString(byteBuffer));
                return;
            case 24117249:
            case 24117250:
                value = byteBuffer.getInt();
                AppUtil.sendMessageWithArgs(header, value, value);
                return;
            case 24117251:
                AppUtil.sendMessageWithArgs(header, byteBuffer.getInt(), byteBuffer.getInt());
                return;
            default:
                AppUtil.log("bin recv len = " + byteBuffer.remaining());
                return;
        }
    }

    /**
     * Header, count, then one int per id; the 4096-byte buffer fits at most (4096-8)/4 = 1022 ids.
     */
    public void sendAddresses(List addresses) {
        ByteBuffer buf = ByteBuffer.allocate(0x1000);
        buf.putInt(141557768);
        buf.putInt(addresses.size());
        for (Integer id : (List<Integer>) addresses) {
            buf.putInt(id.intValue());
        }
        buf.flip();
        this.send(buf);
    }

    /**
     * Two counted lists back to back, removed first; together they fit at most (4096-12)/4 = 1021
     * ids.
     */
    public void deleteAddresses(List removed, List kept) {
        ByteBuffer buf = ByteBuffer.allocate(0x1000);
        buf.putInt(141557771);
        buf.putInt(removed.size());
        for (Integer id : (List<Integer>) removed) {
            buf.putInt(id.intValue());
        }
        buf.putInt(kept.size());
        for (Integer id : (List<Integer>) kept) {
            buf.putInt(id.intValue());
        }
        buf.flip();
        this.send(buf);
    }

    @Override
    protected void onConnected() {
        // Message 261 with arguments 1 signals success; DaemonStarter sends 261 with 0 when
        // launching fails.
        sendHeartbeat();
        AppUtil.sendMessageWithArgs(261, 1, 1);
    }

    public void requestMemory(int address) {
        ByteBuffer buf = ByteBuffer.allocate(128);
        buf.putInt(141557769);
        buf.putInt(address);
        buf.flip();
        this.send(buf);
    }

    public void modifyValue(int op, String value) {
        ByteBuffer buf = ByteBuffer.allocate(128);
        buf.putInt(141557775);
        buf.putInt(op);
        buf.putShort((short) value.getBytes().length);
        buf.put(value.getBytes());
        buf.flip();
        this.send(buf);
    }

    public void searchChanged(String value) {
        ByteBuffer buf = ByteBuffer.allocate(128);
        buf.putInt(141557780);
        buf.putShort((short) value.getBytes().length);
        buf.put(value.getBytes());
        buf.flip();
        this.send(buf);
    }

    public void sendReset() {
        ByteBuffer buf = ByteBuffer.allocate(128);
        buf.putInt(141557781);
        buf.putInt(0x0);
        buf.flip();
        this.send(buf);
    }

    /**
     * Shares its header with fuzzyCompare but carries a length-prefixed string instead of three
     * ints.
     */
    public void sendPath(String path) {
        ByteBuffer buf = ByteBuffer.allocate(128);
        buf.putInt(141557774);
        buf.putShort((short) path.getBytes().length);
        buf.put(path.getBytes());
        buf.flip();
        this.send(buf);
    }

    /**
     * Uses the same header that onMessage hands to daemonService.dispatch when it comes back.
     */
    public void sendHeartbeat() {
        ByteBuffer buf = ByteBuffer.allocate(128);
        buf.putInt(141557888);
        buf.putInt(0x0);
        buf.flip();
        this.send(buf);
    }
}
