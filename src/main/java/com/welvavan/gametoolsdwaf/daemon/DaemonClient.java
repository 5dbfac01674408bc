package com.welvavan.gametoolsdwaf.daemon;

import android.content.Context;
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

    private static Runnable launchTask;
    private static DaemonService daemonService;

    static {
        launchTask = new DaemonStarter();
        daemonService = null;
    }

    public static String runSu(String[] commands) {
        Process exec = null;
        DataOutputStream out;
        DataInputStream in;
        String result = "";
        try {
            exec = Runtime.getRuntime().exec("su");
            out = new DataOutputStream(exec.getOutputStream());
            in = new DataInputStream(exec.getInputStream());
            for (String command : commands) {
                if (command == null) {
                    break;
                }
                out.writeBytes(String.valueOf(command) + "\n");
                out.flush();
            }
            out.writeBytes("exit \n");
            out.flush();
            exec.waitFor();
            result = "";
            while (in.available() > 0) {
                result = new StringBuilder(String.valueOf(result)).append(in.readLine()).append("\n").toString();
            }
            in.close();
            out.close();
            return result;
        } catch (Exception e) {
            result = "";
            if (exec != null) {
                exec.destroy();
            }
        }
        return result;
    }

    public static boolean copyAsset(String str, String str2) {
        try {
            File file = new File(str);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            Context c = AppUtil.getContext();
            try (BufferedInputStream ins = new BufferedInputStream(c.getAssets().open(str2));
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

    public static void startDaemon() {
        daemonService = DaemonService.create(AppUtil.getContext());
        ChannelManager.getInstance().start(22175);
        new Thread(launchTask).start();
    }

    @Override
    protected void onDisconnect() {
    }

    public void sendFlag(int flag) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(128);
        byteBuffer.putInt(141557889);
        byteBuffer.putInt(flag);
        byteBuffer.putInt(0);
        byteBuffer.flip();
        this.send(byteBuffer);
    }

    public void sendTriple(int first, int second, int third) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(128);
        byteBuffer.putInt(141557774);
        byteBuffer.putInt(first);
        byteBuffer.putInt(second);
        byteBuffer.putInt(third);
        byteBuffer.flip();
        this.send(byteBuffer);
    }

    public void sendRect(int type, int y1, int y2, int x) {
        WindowManager systemService = (WindowManager) AppUtil.getContext().getSystemService(Context.WINDOW_SERVICE);
        if (systemService.getDefaultDisplay().getRotation() == 3 && type == 0) {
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

    public void sendText(int id, String str) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(128);
        byteBuffer.putInt(141557777);
        byteBuffer.putInt(id);
        byteBuffer.putShort((short) str.getBytes().length);
        byteBuffer.put(str.getBytes());
        byteBuffer.flip();
        this.send(byteBuffer);
    }

    public void sendLabel(int memoryId, String desc, int resultCount, String dataType) {
        int availableMemory = (int) AppUtil.getAvailableMemory();
        ByteBuffer buf = ByteBuffer.allocate(128);
        buf.putInt(141557773);
        buf.putInt(memoryId);
        buf.putInt(resultCount);
        buf.putInt(availableMemory / 2);
        buf.putShort((short) dataType.getBytes().length);
        buf.put(dataType.getBytes());
        buf.putShort((short) desc.getBytes().length);
        buf.put(desc.getBytes());
        buf.flip();
        this.send(buf);
    }

    public void sendTextWithIds(int patternId, String pattern, List idList) {
        ByteBuffer buf = ByteBuffer.allocate(0x1000);
        buf.putInt(141557770);
        buf.putInt(patternId);
        buf.putShort((short) pattern.getBytes().length);
        buf.put(pattern.getBytes());
        buf.putInt(idList.size());
        for (Integer id : (List<Integer>) idList) {
            buf.putInt(id.intValue());
        }
        buf.flip();
        this.send(buf);
    }

    public void sendArrayLabel(int groupId, int[] offsets, int count, String dataType) {
        int availableMemory = (int) AppUtil.getAvailableMemory();
        ByteBuffer buf = ByteBuffer.allocate(128);
        buf.putInt(141557773);
        buf.putInt(141557763);
        buf.putInt(count);
        buf.putInt(availableMemory / 2);
        buf.putShort((short) dataType.getBytes().length);
        buf.put(dataType.getBytes());
        buf.putInt(groupId);
        buf.putInt(offsets.length);
        for (int i = 0; i < offsets.length; i++) {
            buf.putInt(offsets[i]);
        }
        buf.flip();
        this.send(buf);
    }

    public void sendName(String str) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(128);
        byteBuffer.putInt(141557779);
        byteBuffer.putShort((short) str.getBytes().length);
        byteBuffer.put(str.getBytes());
        byteBuffer.flip();
        this.send(byteBuffer);
    }

    @Override
    protected void onMessage(ByteBuffer byteBuffer) {
        int header = byteBuffer.getInt();
        int value;
        switch (header) {
            case 141557888:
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

    public void sendIds(List idList) {
        ByteBuffer buf = ByteBuffer.allocate(0x1000);
        buf.putInt(141557768);
        buf.putInt(idList.size());
        for (Integer id : (List<Integer>) idList) {
            buf.putInt(id.intValue());
        }
        buf.flip();
        this.send(buf);
    }

    public void sendTwoIdLists(List firstList, List secondList) {
        ByteBuffer buf = ByteBuffer.allocate(0x1000);
        buf.putInt(141557771);
        buf.putInt(firstList.size());
        for (Integer id : (List<Integer>) firstList) {
            buf.putInt(id.intValue());
        }
        buf.putInt(secondList.size());
        for (Integer id : (List<Integer>) secondList) {
            buf.putInt(id.intValue());
        }
        buf.flip();
        this.send(buf);
    }

    @Override
    protected void onConnected() {
        sendHeartbeat();
        AppUtil.sendMessageWithArgs(261, 1, 1);
    }

    public void sendId(int id) {
        ByteBuffer buf = ByteBuffer.allocate(128);
        buf.putInt(141557769);
        buf.putInt(id);
        buf.flip();
        this.send(buf);
    }

    public void sendNamedId(int id, String name) {
        ByteBuffer buf = ByteBuffer.allocate(128);
        buf.putInt(141557775);
        buf.putInt(id);
        buf.putShort((short) name.getBytes().length);
        buf.put(name.getBytes());
        buf.flip();
        this.send(buf);
    }

    public void sendString(String value) {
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

    public void sendPath(String path) {
        ByteBuffer buf = ByteBuffer.allocate(128);
        buf.putInt(141557774);
        buf.putShort((short) path.getBytes().length);
        buf.put(path.getBytes());
        buf.flip();
        this.send(buf);
    }

    public void sendHeartbeat() {
        ByteBuffer buf = ByteBuffer.allocate(128);
        buf.putInt(141557888);
        buf.putInt(0x0);
        buf.flip();
        this.send(buf);
    }
}
