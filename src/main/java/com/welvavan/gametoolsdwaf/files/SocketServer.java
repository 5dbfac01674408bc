/*
 * Owns the background thread that runs SelectorLoop and the port and running flag that the loop
 * reads. Subclasses decide, in createConnection, which Connection serves a client based on its
 * first bytes.
 */
package com.welvavan.gametoolsdwaf.files;

import java.nio.ByteBuffer;

public abstract class SocketServer {
	int port = 0;
	boolean running = false;
	private Runnable loop;
	private Thread thread;

	public SocketServer() {
		this.loop = new SelectorLoop(this);
	}

	protected abstract Connection createConnection(ByteBuffer firstData);

	public void start(int port) {
		this.port = port;
		this.running = true;
		thread = new Thread(this.loop);
		thread.start();
	}

	/** Closes the server and its connections, and waits until they are closed. */
	public void stop() {
		this.running = false;
		((SelectorLoop) this.loop).wakeup();
		try {
			// join blocks until the loop thread has closed its channels. It assumes start was
			// called first.
			thread.join();
		} catch (InterruptedException e) {
		}
	}
}
