/*
 * Singleton socket server that decides, from the first bytes of each new connection, which
 * Connection object will handle it. A 20-byte handshake must match a fixed sync word, version 12
 * and typeRoot before the type and channel id are read. A typeBin handshake creates a new
 * DaemonClient that replaces the stored one. A typeChannel handshake returns the BufferedChannel
 * kept for that id, creating it on first use, and any other input gives null. Channels reach the
 * daemon through getClient.
 */
package com.welvavan.gametoolsdwaf.daemon;

import com.welvavan.gametoolsdwaf.files.Connection;
import com.welvavan.gametoolsdwaf.files.SocketServer;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class ChannelManager extends SocketServer {

    public final int typeBin = 0x5000001;
    private DaemonClient client = null;
    /**
     * Raw map from boxed Integer channel id to BufferedChannel, created on first lookup.
     */
    private Map channels = null;
    private static ChannelManager instance = null;
    final public int typeChannel = 0x5000002;
    public final int typeRoot = 0x5000000;

    /**
     * Synchronized so concurrent first calls still yield one shared instance.
     */
    public static synchronized ChannelManager getInstance() {
        if (instance == null) {
            instance = new ChannelManager();
        }
        return instance;
    }

    // Handshake: sync word, protocol version, root type, connection type, channel id.
    @Override
    protected Connection createConnection(ByteBuffer readBuffer) {
        Connection conn = null;
        // With fewer than 20 bytes nothing is read and null is returned; once enough are present,
        // each passing check advances the buffer by 4 bytes.
        if (readBuffer.remaining() >= 20) {
            int sync = readBuffer.getInt();
            if (sync == 1966216280) {
                int version = readBuffer.getInt();
                if (version == 12) {
                    int root = readBuffer.getInt();
                    if (root == this.typeRoot) {
                        final int type = readBuffer.getInt();
                        final int channelId = readBuffer.getInt();
                        switch (type) {
                            case typeBin:
                                // Each typeBin handshake replaces the stored client, so getClient
                                // returns the most recent one.
                                this.client = new DaemonClient();
                                conn = this.client;
                                break;
                            case typeChannel:
                                // The same id gets the same BufferedChannel on every reconnect,
                                // keeping its pending buffer and flags.
                                conn = this.getChannel(channelId);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
        return conn;
    }

    public DaemonClient getClient() {
        return this.client;
    }

    public BufferedChannel getChannel(int id) {
        if (this.channels == null) {
            this.channels = new HashMap();
        }
        synchronized (this.channels) {
            // The int id is autoboxed to Integer, matching the key type used by put below.
            BufferedChannel ch = (BufferedChannel) this.channels.get(id);
            if (ch == null) {
                ch = new BufferedChannel();
                this.channels.put(id, ch);
            }
            return ch;
        }
    }
}
