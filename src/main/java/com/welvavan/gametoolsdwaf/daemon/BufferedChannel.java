/*
 * Per-process channel connection that holds outgoing data until the daemon connects it, then sends
 * it, and routes each incoming message by its leading int header. sendOrQueue sends at once after
 * onConnected has set sendDirectly. Otherwise it appends to a pending buffer and asks the daemon
 * client to open a channel with the stored id and name, at most once per wait. onConnected flushes
 * what was queued, and onDisconnect clears both flags so the next send queues and requests again.
 * setSpeed is the only shown sender and also sets the id and name the request uses.
 */
package com.welvavan.gametoolsdwaf.daemon;

import com.welvavan.gametoolsdwaf.device.AppUtil;
import com.welvavan.gametoolsdwaf.hexpopup.HexMemoryView;
import com.welvavan.gametoolsdwaf.hexpopup.HexResultPopup;
import com.welvavan.gametoolsdwaf.util.BufferReader;
import com.welvavan.gametoolsdwaf.files.Connection;

import java.nio.ByteBuffer;

public class BufferedChannel extends Connection {

    /**
     * Set when a channel request has gone out and cleared on connect or disconnect, so the daemon
     * is asked only once while waiting.
     */
    private boolean channelRequested;
    /**
     * True between onConnected and onDisconnect; while false, outgoing data is appended to
     * pendingBuffer instead of sent.
     */
    private boolean sendDirectly;

    private int channelId = 0;
    private String channelName = null;

    /**
     * Created on first queue with 4096 bytes and kept in write mode between flushes; a put past
     * its remaining space throws BufferOverflowException.
     */
    private ByteBuffer pendingBuffer = null;

    public BufferedChannel() {
        this.channelRequested = false;
        this.sendDirectly = false;
    }

    // Queues data until the channel is connected and asks the daemon to open it once.
    private void sendOrQueue(ByteBuffer buf) {
        if (this.sendDirectly) {
            this.send(buf);
            return;
        }
        // Created once and reused; onConnected clears it rather than dropping it.
        if (this.pendingBuffer == null) {
            this.pendingBuffer = ByteBuffer.allocate(0x1000);
        }

        // Locks the buffer so an append can't interleave with the flip, send and clear in
        // onConnected.
        synchronized (this.pendingBuffer) {
            this.pendingBuffer.put(buf);
        }
        // The request goes through whatever client ChannelManager stored from the most recent
        // typeBin handshake.
        if (!this.channelRequested) {
            this.channelRequested = true;
            ChannelManager.getInstance().getClient().requestChannel(this.channelId, this.channelName);
        }
    }

    @Override
    protected void onDisconnect() {
        // After a drop, later data is queued again and the next send triggers a fresh channel
        // request.
        this.sendDirectly = false;
        this.channelRequested = false;
    }

    /**
     * Stores pid and packageName as the channel id and name, then writes the header int, the
     * delay, a 16-bit byte length and the name bytes in the platform default charset. For "com.a"
     * that is 4+4+2+5 = 15 bytes; the 128-byte buffer leaves room for names up to 118 bytes.
     */
    public void setSpeed(int delay, int pid, String packageName) {
        this.channelId = pid;
        this.channelName = packageName;
        ByteBuffer buf = ByteBuffer.allocate(128);
        buf.putInt(141557792);
        buf.putInt(delay);
        buf.putShort((short) packageName.getBytes().length);
        buf.put(packageName.getBytes());
        // Flipped so the send, or the put into the pending buffer, reads exactly the bytes just
        // written.
        buf.flip();
        this.sendOrQueue(buf);
    }

    @Override
    protected void onMessage(ByteBuffer byteBuffer) {
        // The header is consumed here, so each case reads its fields from the position just after
        // it.
        int header = byteBuffer.getInt();
        int value;
        switch (header) {
            case 24117248:
                AppUtil.log(BufferReader.readString(byteBuffer));
                return;
            case 24117251:
                // Java evaluates arguments left to right, so the first int read becomes the first
                // argument.
                AppUtil.sendMessageWithArgs(header, byteBuffer.getInt(), byteBuffer.getInt());
                return;
            case 141557768:
                HexResultPopup.getInstance().setResults(byteBuffer);
                return;
            case 141557769:
                HexMemoryView.getInstance().setMemoryData(byteBuffer);
                return;
            case 141557795:
                // Reads four ints and passes them to DaemonClient.sendRect, which may mirror them
                // for screen rotation before resending under the same header.
                int type, y1, y2, x;
                type = byteBuffer.getInt();
                y1 = byteBuffer.getInt();
                y2 = byteBuffer.getInt();
                x = byteBuffer.getInt();
                ChannelManager.getInstance().getClient().sendRect(type, y1, y2, x);
                return;
            case 24117252:
                // The single int is passed as both message arguments.
                value = byteBuffer.getInt();
                AppUtil.sendMessageWithArgs(header, value, value);
                return;
            case 24117249:
            case 24117250:
                value = byteBuffer.getInt();
                AppUtil.sendMessageWithArgs(header, value, value);
                return;
            default:
                // Unknown headers are only logged with the count of bytes left after the header.
                AppUtil.log("so recv len = " + byteBuffer.remaining());
                return;
        }
    }

    @Override
    protected void onConnected() {
        // Switching to direct sending before the flush means any later send skips the queue.
        this.channelRequested = false;
        this.sendDirectly = true;
        if (pendingBuffer != null) {
            synchronized (pendingBuffer) {
                // Position zero means nothing was queued; flip exposes the queued bytes for
                // sending and clear readies the buffer for the next disconnected period.
                if (pendingBuffer.position() != 0) {
                    pendingBuffer.flip();
                    send(pendingBuffer);
                    pendingBuffer.clear();
                }
            }
        }
    }
}
