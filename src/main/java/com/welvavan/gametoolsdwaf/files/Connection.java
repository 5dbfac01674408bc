/*
 * Frames a byte stream over one SocketChannel into tagged, length-prefixed messages. A server loop
 * calls attach once, then receive with each chunk read, and flush when the socket is writable.
 * Subclasses get each payload in onMessage. Incoming bytes that do not end on a frame boundary
 * wait in readBuffer until the rest arrives. send appends framed messages to writeBuffer under a
 * lock, so other threads may call it while the loop flushes.
 */
package com.welvavan.gametoolsdwaf.files;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public abstract class Connection {
	private boolean dirty = false;
	private ByteBuffer readBuffer = null;
	private ByteBuffer writeBuffer = null;
	private SocketChannel channel = null;

	// Frames are: int tag 1966216280, int length, payload of that length.
	private void parseFrames(ByteBuffer buf) {
		// Eight bytes are needed before the tag and length can be read. Fewer bytes are left
		// unconsumed for the caller.
		while (buf.remaining() >= 8) {
			buf.mark();
			int tag = buf.getInt();
			// A wrong tag means the stream cannot be resynchronised, so the rest of this buffer is
			// discarded.
			if (tag != 1966216280) {
				buf.position(buf.limit());
				break;
			}

			int length = buf.getInt();
			// The 8192 cap matches the read buffer size, so a frame that passes this check can
			// always be buffered whole.
			if (length > 8192 || length < 0) {
				buf.position(buf.limit());
				break;
			}

			if (length > buf.remaining()) {
				// For a partial payload, the reset goes back to the mark before the tag. The
				// caller then keeps the whole frame header for the next attempt.
				buf.reset();
				break;
			}

			// The read-only view, limited to exactly the payload, stops onMessage from reading
			// past its frame or changing the buffer.
			ByteBuffer copy = buf.asReadOnlyBuffer();
			copy.limit(copy.position() + length);
			onMessage(copy);

			buf.position(buf.position() + length);
		}
	}

	public void attach(SocketChannel ch) {
		this.channel = ch;
		this.readBuffer = ByteBuffer.allocate(8192);
		this.writeBuffer = ByteBuffer.allocate(1024);
		this.readBuffer.clear();
		this.writeBuffer.clear();

		onConnected();
	}

	public void receive(ByteBuffer src) {
		// When nothing is buffered, complete frames are parsed straight from src. Only a trailing
		// partial frame is copied.
		if (this.readBuffer.position() == 0) {
			parseFrames(src);
		}

		if (src.remaining() == 0)
			return;
		// If the new bytes do not fit, all buffered bytes are dropped and this chunk is ignored.
		if (this.readBuffer.remaining() < src.remaining()) {
			this.readBuffer.clear();
			return;
		}

		this.readBuffer.put(src);
		if (this.readBuffer.position() >= 8) {
			ByteBuffer pending = this.readBuffer.asReadOnlyBuffer();
			// The view shares readBuffer's position. flip turns the bytes written so far into a
			// readable range that starts at 0.
			pending.flip();
			parseFrames(pending);
			if (pending.remaining() == 0) {
				this.readBuffer.clear();
			} else {
				// A leftover partial frame is moved to the start of readBuffer, so the next chunk
				// continues it.
				byte[] rest = new byte[pending.remaining()];
				pending.get(rest);
				this.readBuffer.clear();
				this.readBuffer.put(rest);
			}
		}
	}

	// append messages tag 1966216280
	public void send(ByteBuffer buf) {
		synchronized (this.writeBuffer) {
			int len;
			// There must be room for the 8-byte header plus the payload. With an empty 1024-byte
			// buffer, a payload of up to 1016 bytes fits. A larger one is not queued.
			if ((this.writeBuffer.remaining() - (len = buf.remaining())) >= 8) {
				this.writeBuffer.putInt(1966216280);
				this.writeBuffer.putInt(len);
				this.writeBuffer.put(buf);
				this.dirty = true;
			}
		}
	}

	public void flush() throws IOException {
		// Does nothing until attach has set the channel. Otherwise it writes only when send has
		// queued data since the last flush.
		if (this.channel == null) {
			return;
		}
		synchronized (this.writeBuffer) {
			if ((this.dirty) && (this.writeBuffer.position() > 0)) {
				this.writeBuffer.flip();
				this.channel.write(this.writeBuffer);
				this.writeBuffer.clear();
				this.dirty = false;
			}
		}
	}

	protected abstract void onConnected();

	protected abstract void onMessage(ByteBuffer message);

	protected abstract void onDisconnect();
}
