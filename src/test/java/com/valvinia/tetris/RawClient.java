package com.valvinia.tetris;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * A second player speaking the wire itself, as ClientSocket frames it: 4-byte length framing,
 * payloads of module short, command short, fields; strings as str2.
 */
public class RawClient implements AutoCloseable {
	private final Socket socket;
	private final DataInputStream in;
	private final DataOutputStream out;
	public final int uid;

	/** Connects and logs in as a new guest: 1005 → 1006 uuid → 1007 → 1008 uid. */
	public RawClient(int port) throws IOException {
		socket = new Socket("127.0.0.1", port);
		in = new DataInputStream(socket.getInputStream());
		out = new DataOutputStream(socket.getOutputStream());
		send(packet(1005));
		ByteBuffer uuid = read(1006);
		send(str(packet(1007), str(uuid)));
		ByteBuffer login = read(1008);
		if (login.get() != 1) {
			throw new IOException("quick login refused");
		}
		uid = login.getInt();
	}

	/** A payload with its module and command put, ready for the fields. */
	public static ByteBuffer packet(int cmd) {
		return ByteBuffer.allocate(512).putShort((short) (cmd / 1000 * 1000)).putShort((short) cmd);
	}

	public static ByteBuffer str(ByteBuffer buf, String s) {
		byte[] raw = s.getBytes(StandardCharsets.UTF_8);
		return buf.putShort((short) raw.length).put(raw);
	}

	public static String str(ByteBuffer buf) {
		byte[] raw = new byte[buf.getShort() & 0xffff];
		buf.get(raw);
		return new String(raw, StandardCharsets.UTF_8);
	}

	/** Sends what was put into the packet as one frame. */
	public synchronized void send(ByteBuffer buf) throws IOException {
		out.writeInt(buf.position());
		out.write(buf.array(), 0, buf.position());
		out.flush();
	}

	/** Reads frames until one of the command comes, for up to 30 s; returns it after the command. */
	public ByteBuffer read(int cmd) throws IOException {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			int left = (int) (end - System.currentTimeMillis());
			if (left <= 0) {
				throw new AssertionError("no " + cmd + " came");
			}
			socket.setSoTimeout(left);
			byte[] payload = new byte[in.readInt()];
			in.readFully(payload);
			ByteBuffer buf = ByteBuffer.wrap(payload);
			buf.getShort();
			if (buf.getShort() == cmd) {
				return buf;
			}
		}
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}
