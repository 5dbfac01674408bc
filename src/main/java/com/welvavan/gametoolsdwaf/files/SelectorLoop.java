/*
 * Runs one non-blocking selector loop that accepts clients, creates a Connection per client from
 * its first bytes, and then routes reads and write-readiness to that Connection. Connections are
 * found through a map keyed by the client socket, which only this loop thread touches. The loop
 * runs while the owner's running flag is set. stop() flips the flag and calls wakeup so a blocked
 * select returns. On exit, every connection is told it disconnected and every registered channel
 * is closed.
 */
package com.welvavan.gametoolsdwaf.files;

import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class SelectorLoop implements Runnable {
	final SocketServer owner;
	private Selector selector;
	/**
	 * Maps each accepted Socket to its Connection. A socket with no entry has not yet sent the
	 * bytes that decide its Connection.
	 */
	private Map connections;

	SelectorLoop(SocketServer o) {
		this.owner = o;
		this.selector = null;
	}

	void wakeup() {
		if (this.selector != null)
			this.selector.wakeup();
	}

	private void selectAndDispatch() throws IOException {
		this.selector.select();

		Iterator iter = this.selector.selectedKeys().iterator();
		while (iter.hasNext()) {
			SelectionKey key = (SelectionKey) iter.next();
			// The key must be removed from the selected set, or the selector would report it again
			// on the next pass.
			iter.remove();

			// A key that is ready to read is only read on this pass. Its write readiness is
			// handled on a later pass.
			if (key.isReadable()) {
				readKey(key);
			} else {
				if ((key.isWritable()) && (key.isValid())) {
					writeKey(key);
				} else
					if (key.isAcceptable())
						accept(key);
			}
		}
	}

	private void accept(SelectionKey key) throws IOException {
		ServerSocketChannel serverChannel = (ServerSocketChannel) key.channel();
		SocketChannel channel = serverChannel.accept();
		channel.configureBlocking(false);

		// Each client gets its own 2048-byte buffer, attached to its key and reused for every
		// read.
		ByteBuffer buf = ByteBuffer.allocate(2048);
		// Registering for OP_WRITE makes the key selectable whenever the socket can take data, so
		// queued sends get flushed on the next pass.
		channel.register(this.selector, SelectionKey.OP_READ | SelectionKey.OP_WRITE, buf);
	}

	private void writeKey(SelectionKey key) throws IOException {
		SocketChannel channel = (SocketChannel) key.channel();
		if (channel == null) {
			return;
		}

		Connection conn = (Connection) this.connections.get(channel.socket());

		if (conn != null)
			conn.flush();
	}

	private void readKey(SelectionKey key) throws IOException {
		SocketChannel channel = (SocketChannel) key.channel();
		Connection conn = (Connection) this.connections.get(channel.socket());

		ByteBuffer buffer = (ByteBuffer) key.attachment();
		// The first read decides the Connection. If createConnection returns null, the client is
		// rejected and closed.
		if (conn == null) {
			buffer.clear();

			int numBytesRead = channel.read(buffer);
			if (numBytesRead < 0) {
				channel.close();
			} else {
				buffer.flip();

				conn = this.owner.createConnection(buffer);
				if (conn == null) {
					key.cancel();
					channel.close();
				} else {
					conn.attach(channel);
					this.connections.put(channel.socket(), conn);

					// Bytes that createConnection left in the buffer are passed on as the start of
					// the message stream.
					if (buffer.remaining() > 0)
						conn.receive(buffer);
				}
			}
		} else {
			long read = 0L;
			// Reads repeat until the socket has nothing more. A read of 0 stops the loop, and end
			// of stream is thrown as EOFException.
			do
				try {
					buffer.clear();
					read = channel.read(buffer);

					if (read == 0L) {
						break;
					}
					if (read < 0L) {
						throw new EOFException();
					}

					buffer.flip();
					if (buffer.remaining() > 0)
						conn.receive(buffer);
				} catch (IOException se) {
					// End of stream and read errors share one close path: cancel the key, notify
					// the connection, drop it from the map, then close the channel.
					key.cancel();
					conn.onDisconnect();
					this.connections.remove(channel.socket());
					channel.close();
					break;
				}
			while (read > 0L);
		}
	}

	@Override
	public void run() {
		this.connections = new HashMap();
		try {
			this.selector = Selector.open();

			ServerSocketChannel serverChannel = ServerSocketChannel.open();
			serverChannel.configureBlocking(false);

			ServerSocket socket = serverChannel.socket();
			socket.bind(new InetSocketAddress(this.owner.port));

			serverChannel.register(this.selector, SelectionKey.OP_ACCEPT);

			// select blocks, so the flag is only checked again after activity or a wakeup call.
			while (this.owner.running)
				selectAndDispatch();
			for (Object conn : this.connections.values())
				((Connection) conn).onDisconnect();
			// The selector's keys include the server channel, so the listening socket is closed as
			// well.
			for (SelectionKey key : this.selector.keys())
				key.channel().close();
			this.selector.close();
		} catch (IOException ioe) {
		}
	}
}
