/*
 * Checks the client version with the server: requestCheckVersion sends group 8000, command 8001
 * and the version string "1.0.0". The inner mediator, registered for 8000, handles the 8002 reply:
 * a result byte of 0 sends message 8005, and any other value sends nothing.
 */
package com.valvinia.tetris.game.net;

import com.valvinia.Mediator;
import com.valvinia.Proxy;
import com.valvinia.core.net.ByteDataPackageUtil;
import com.valvinia.core.net.ClientSocket;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class VersionProxy extends Proxy {
	public static final String name = "VersionProxy";
	
	private ClientSocket socket = ClientSocket.getInstance();
	private Mediator mediator;

	public VersionProxy() {
		super("VersionProxy");
		
		mediator = new Mediator("VersionProxy"){

			@Override
			public void handleMessage(int what, int arg1, int arg2, Object obj,
					Object target) {
				ByteBuffer buf = (ByteBuffer) obj;
				int cmd = buf.getShort();
				switch(cmd) {
				case 8002:
					// Any result other than 0 leaves the buffer without further reads.
					int result = buf.get();
					if(result == 0) {
						sendMessage(8005);
					}
					break;
				}
			}

			@Override
			public int[] listMessageInterests() {
				return new int[]{8000 };
			}
			
		}.register();
		
		facade.registerMediator(mediator);
	}

	@Override
	public void onRemove() {
		if(mediator != null) {
			mediator.remove();
		}
	}

	public void requestCheckVersion() {
		// 50 bytes must hold the 4 header bytes plus the written version string.
		ByteBuffer buf = ByteBuffer.allocate(50);
		buf.putShort((short) 8000);
		buf.putShort((short) 8001);
		
		String version = "1.0.0";
		// The string is written with width argument 2, the same width used when reading strings in
		// MainProxy.
		ByteDataPackageUtil.writeString(buf, version, 2);
		
		((Buffer) buf).flip();
		
		socket.sendAndFlush(buf);
	}
}
