package com.welvavan.gametoolsdwaf.files;

import java.nio.ByteBuffer;

public abstract class SocketServer {
	int port = 0;
	boolean running = false;
	private Runnable loop;

	public SocketServer() {
		this.loop = new SelectorLoop(this);
	}

	protected abstract Connection createConnection(ByteBuffer firstData);

	public void start(int port) {
		this.port = port;
		this.running = true;
		new Thread(this.loop).start();
	}
}
