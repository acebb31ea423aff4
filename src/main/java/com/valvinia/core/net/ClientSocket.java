package com.valvinia.core.net;

import com.badlogic.gdx.Gdx;
import com.valvinia.Facade;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;

/**
 * The one connection to the game server. Each packet is a 4-byte length and a payload that starts
 * with its module short. Packets are read on their own thread and handed to the render thread as
 * Facade.sendMessage(module, 0, 0, buffer after the module, null).
 */
public class ClientSocket {
	private static final ClientSocket instance = new ClientSocket();

	/**
	 * socket and out are non-null only while connected; they are read and changed only under this
	 * object's lock.
	 */
	private Socket socket;
	private DataOutputStream out;
	/** The reader of the connection in use; close() clears it, so that reader reports no loss. */
	private Thread reader;

	public static ClientSocket getInstance() {
		return instance;
	}

	private ClientSocket() {
	}

	/**
	 * Connects on a new thread. onConnected runs on the render thread once connected; onClosed when
	 * the connection is refused or lost, but not after close().
	 */
	public void connect(final String ip, final int port, final Runnable onConnected, final Runnable onClosed) {
		// The previous reader is cleared first, so its connection ends without calling its
		// onClosed.
		close();
		final Thread thread = new Thread("ClientSocket") {
			@Override
			public void run() {
				Socket s = new Socket();
				try {
					// Waits at most 5000 ms for the server to accept.
					s.connect(new InetSocketAddress(ip, port), 5000);
					synchronized (ClientSocket.this) {
						// A close() or a newer connect() during the wait replaced this thread. The
						// fresh socket is dropped and no loss is reported.
						if (reader != this) {
							throw new IOException("closed while connecting");
						}
						socket = s;
						out = new DataOutputStream(s.getOutputStream());
					}
					// Posted before any packet, so onConnected runs on the render thread ahead of
					// every packet message.
					Gdx.app.postRunnable(onConnected);
					DataInputStream in = new DataInputStream(s.getInputStream());
					while (true) {
						byte[] payload = new byte[in.readInt()];
						in.readFully(payload);
						// Each packet gets its own buffer because it is handled later, on the
						// render thread.
						final ByteBuffer buf = ByteBuffer.wrap(payload);
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								// Reads a signed short; the buffer handed on is then positioned
								// just after it.
								int module = buf.getShort();
								Facade.getInstance().sendMessage(module, 0, 0, buf, null);
							}
						});
					}
				} catch (IOException e) {
					Gdx.app.log("ClientSocket", ip + ":" + port + " " + e);
				}
				boolean lost;
				synchronized (ClientSocket.this) {
					// Only the current reader clears the fields and reports the loss.
					lost = reader == this;
					if (lost) {
						reader = null;
						socket = null;
						out = null;
					}
				}
				try {
					s.close();
				} catch (IOException e) {
					Gdx.app.log("ClientSocket", e.toString());
				}
				if (lost && onClosed != null) {
					Gdx.app.postRunnable(onClosed);
				}
			}
		};
		// Daemon, so a blocked read does not keep the program alive.
		thread.setDaemon(true);
		// Set before start, so the thread finds itself current when it checks.
		synchronized (this) {
			reader = thread;
		}
		thread.start();
	}

	/** Sends the buffer's remaining bytes as one packet; nothing is sent while unconnected. */
	public synchronized void sendAndFlush(ByteBuffer buf) {
		if (out == null) {
			Gdx.app.log("ClientSocket", "not connected");
			return;
		}
		try {
			out.writeInt(buf.remaining());
			// Needs a buffer backed by an array. The length prefix counts the same remaining
			// bytes, and the buffer's position does not move.
			out.write(buf.array(), buf.arrayOffset() + buf.position(), buf.remaining());
			out.flush();
		} catch (IOException e) {
			Gdx.app.log("ClientSocket", e.toString());
			// The fields stay set; the reader's read fails, and the reader clears them and calls
			// onClosed.
			closeSocket();
		}
	}

	/** Ends the connection without calling onClosed. */
	public synchronized void close() {
		// The reader is cleared before the socket closes, so its failing read does not report a
		// loss.
		Socket s = socket;
		reader = null;
		socket = null;
		out = null;
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
				Gdx.app.log("ClientSocket", e.toString());
			}
		}
	}

	/** A failed write closes the socket, so the reader ends and reports the loss. */
	private void closeSocket() {
		try {
			socket.close();
		} catch (IOException e) {
			Gdx.app.log("ClientSocket", e.toString());
		}
	}
}
