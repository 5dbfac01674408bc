package com.welvavan.gametoolsdwaf.util;

import java.nio.ByteBuffer;

public class BufferReader
{
	/**
	 * Reads the daemon's string form: a short length, then that many bytes.
	 */
	public static String readString(ByteBuffer buffer)
	{
		byte[] bytes = new byte[buffer.getShort()];
		buffer.get(bytes);
		return new String(bytes);
	}
}
