/*
 * Sends the account requests of message group 1000 over the shared ClientSocket and handles the
 * server replies through an inner Mediator. Every request starts with the short 1000 and a short
 * sub-code. A 1006 reply carries a uuid, which is stored in Global and at once sent back in a 1007
 * quick login. A 1008 reply either fills Global with the player or, on failure, clears the uuid
 * and asks for a new one with 1005, which restarts that cycle.
 */
package com.valvinia.tetris.game.net;

import com.badlogic.gdx.Gdx;
import com.valvinia.Mediator;
import com.valvinia.Proxy;
import com.valvinia.core.net.ByteDataPackageUtil;
import com.valvinia.core.net.ClientSocket;
import com.valvinia.tetris.game.Global;
import com.valvinia.tetris.game.vo.Player;

import java.nio.ByteBuffer;

/**
 * 与登录相关的网络数据包的交互类
 */
public class LoginProxy extends Proxy {
	
	public static final String name = "LoginProxy";
	
	private ClientSocket socket = ClientSocket.getInstance();
	
	private Mediator mediator;
	
	public LoginProxy(String name) {
		super(name);
		mediator = new Mediator(name) {
			
			//需要监听SocketProxy返回的1000系列协议消息
			@Override
			public void handleMessage(int what, int arg1, int arg2, Object obj, Object target) {
				ByteBuffer data = (ByteBuffer)obj;
				int code = data.getShort();
				switch (code) {
				case 1006: {
					String uuid = ByteDataPackageUtil.readString(data, 2);
					Global.uuid = uuid;
					LoginProxy.this.requestQuickLogin(uuid);
					sendMessage(1, uuid);
				}
					break;
				case 1008: {
					// The fields are read in the fixed order of the reply layout, so changing one
					// read shifts all the later ones.
					int retCode = data.get();
					if(retCode == 1) {
						int uid = data.getInt();
						String nickName = ByteDataPackageUtil.readString(data, 2);
						int gold = data.getInt();
						int sex = data.get();
						String headImg = ByteDataPackageUtil.readString(data, 2);//id
						int score = data.getInt();
						int lv = data.get();
						
						Player playerInfo = new Player();
						playerInfo.setId(uid);
						playerInfo.setNickname(nickName);
						playerInfo.setGold(gold);
						playerInfo.setSex(sex);
						playerInfo.setScore(score);
						// The head image arrives as a string and must be numeric, otherwise
						// parseInt throws.
						playerInfo.setHeadimg(Integer.parseInt(headImg));
						playerInfo.setLv(lv);
						
						Global.selfId = uid;
						Global.playerMap.put(uid, playerInfo);
						
						//更新主界面的角色数据
						sendMessage(9, null);
						
						System.out.println("登录成功后…… " + uid + " , " + nickName + " , " + gold);
						
					}else {
						// Clearing the uuid makes the next call send 1005 for a fresh one instead
						// of retrying the rejected uuid.
						Global.uuid = null;
						LoginProxy.this.requestQuickLogin();
						
					}
				}
					break;
				}
			}
			
			@Override
			public int[] listMessageInterests() {
				return new int[]{1000};
			}
		};
		// Registering lets the facade deliver group 1000 messages, and onRemove undoes it.
		this.facade.registerMediator(mediator);
	}
	
	@Override
	public void onRemove() {
		if(mediator != null) {
			mediator.remove();
		}
	}

	public void requestRegist(String userName, String psd1, String psd2) {
		// The buffer has a fixed 200 bytes, so content that does not fit throws
		// BufferOverflowException.
		ByteBuffer buffer = ByteBuffer.allocate(200);
		buffer.putShort((short) 1000);
		buffer.putShort((short) 1001);
		
		ByteDataPackageUtil.writeString(buffer, userName, 2);
		ByteDataPackageUtil.writeString(buffer, psd1, 2);
		ByteDataPackageUtil.writeString(buffer, psd2, 2);
		
		// flip limits sending to the bytes written.
		buffer.flip();
		socket.sendAndFlush(buffer);
	}
	
	public void requestLogin(String userName, String psd) {
		ByteBuffer buffer = ByteBuffer.allocate(200);
		buffer.putShort((short) 1000);
		buffer.putShort((short) 1003);
		
		ByteDataPackageUtil.writeString(buffer, userName, 2);
		ByteDataPackageUtil.writeString(buffer, psd, 2);
		
		buffer.flip();
		socket.sendAndFlush(buffer);
	}
	
	public void requestQuickLogin() {
		Gdx.app.log(name, "请求快速登录");
		
		if(Global.uuid != null) {
			requestQuickLogin(Global.uuid);
			
		} else {
			ByteBuffer buffer = ByteBuffer.allocate(200);
			buffer.putShort((short) 1000);
			buffer.putShort((short) 1005);
			
			buffer.flip();
			socket.sendAndFlush(buffer);
		}
		
	}
	
	public void requestQuickLogin(String uuid) {
		ByteBuffer buffer = ByteBuffer.allocate(100);
		buffer.putShort((short) 1000);
		buffer.putShort((short) 1007);
		
		ByteDataPackageUtil.writeString(buffer, uuid, 2);
		
		buffer.flip();
		socket.sendAndFlush(buffer);
	}
	

}
