package com.valvinia.core.net;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Strings and arrays in a packet: a length of lengthBytes bytes, then the UTF-8 bytes or the
 * values of valueBytes bytes each, big-endian.
 */
public class ByteDataPackageUtil {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static void writeString(ByteBuffer buf, String s, int lengthBytes) {
		// Null is written as an empty string and reads back as "", not null.
		byte[] bytes = s == null ? new byte[0] : s.getBytes(UTF8);
		writeNumber(buf, bytes.length, lengthBytes);
		buf.put(bytes);
	}

	public static String readString(ByteBuffer buf, int lengthBytes) {
		byte[] bytes = new byte[(int) readNumber(buf, lengthBytes)];
		buf.get(bytes);
		return new String(bytes, UTF8);
	}

	public static void writeArray(ByteBuffer buf, int lengthBytes, int[] values, int valueBytes) {
		writeNumber(buf, values.length, lengthBytes);
		for (int value : values) {
			writeNumber(buf, value, valueBytes);
		}
	}

	/**
	 * Reads a written array into one at least width long; the cells past the count stay 0, so a
	 * shape row comes back 4 wide.
	 */
	public static int[] readArray(ByteBuffer buf, int lengthBytes, int valueBytes, int width) {
		int count = (int) readNumber(buf, lengthBytes);
		// With count 2 and width 4 the result is [a, b, 0, 0]; with count 5 it is 5 long.
		int[] values = new int[Math.max(count, width)];
		for (int i = 0; i < count; i++) {
			values[i] = (int) readNumber(buf, valueBytes);
		}
		return values;
	}

	private static void writeNumber(ByteBuffer buf, long value, int bytes) {
		for (int i = bytes - 1; i >= 0; i--) {
			// The high byte comes first, and only the low 8 * bytes bits are written: 258 in 2
			// bytes gives 0x01 0x02.
			buf.put((byte) (value >> (8 * i)));
		}
	}

	/** Lengths and values are read unsigned. */
	private static long readNumber(ByteBuffer buf, int bytes) {
		long value = 0;
		for (int i = 0; i < bytes; i++) {
			// Masking makes each byte unsigned, so -1 written in 2 bytes reads back as 65535.
			value = (value << 8) | (buf.get() & 0xff);
		}
		return value;
	}
}
