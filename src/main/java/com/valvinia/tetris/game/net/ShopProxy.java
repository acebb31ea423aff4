/*
 * Buys shop items: buy sends group 5000, command 5001, the local player id and the item id. The
 * inner mediator, registered for 5000, reads the command short and passes 5002 replies to
 * buyResponse, which stores the new gold and item count for the local player and forwards them as
 * message 51. Other commands are ignored.
 */
package com.valvinia.tetris.game.net;

import com.badlogic.gdx.Gdx;
import com.valvinia.Mediator;
import com.valvinia.Proxy;
import com.valvinia.core.net.ClientSocket;
import com.valvinia.tetris.game.Global;
import com.valvinia.tetris.game.manager.ItemManager;
import com.valvinia.tetris.game.vo.Player;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ShopProxy extends Proxy{
	public static final String name = "ShopProxy";
	
	private ClientSocket socket = ClientSocket.getInstance();
	private Mediator mediator;
	public ShopProxy(String name) {
		super(name);
		mediator = new Mediator(name) {
			
			@Override
			public void handleMessage(int what, int arg1, int arg2, Object obj, Object target) {
				ByteBuffer buf = (ByteBuffer) obj;
				int cmd = buf.getShort();
				switch(cmd) {
				case 5002:
					buyResponse(buf);
					break;
				}
			}
			
			@Override
			public int[] listMessageInterests() {
				return new int[]{5000};
			}
		};
		facade.registerMediator(mediator);
	}
	
	/**购买*/
	public void buy(int itemId) {
		// With no positive selfId the purchase is not sent.
		if(Global.selfId > 0) {
			ByteBuffer buf = ByteBuffer.allocate(200);
			buf.putShort((short) 5000);
			buf.putShort((short) 5001);
			buf.putInt(Global.selfId);
			// The item id is cast to byte, so only its low 8 bits reach the server.
			buf.put((byte) itemId);
			
			((Buffer) buf).flip();
			
			socket.sendAndFlush(buf);
		}
	}
	
	/**响应购买*/
	private void buyResponse(ByteBuffer buf) {
		// On a failed result no other field is read and nothing changes.
		int res = buf.get();
		if(res == 1) {
			int uid = buf.getInt();
			int gold = buf.getInt();
			int itemId = buf.get();
			int itemNum = buf.getShort();
			// Replies about other players' purchases are read but not applied.
			if(uid == Global.selfId) {
				Player self = Global.playerMap.get(Global.selfId);
				if(self != null) {
					self.setGold(gold);
				}
				
				ItemManager.getInstance().setItemNum(itemId, itemNum);
				
				Gdx.app.log("ShopProxy", "购买道具成功");
			
				Player player = Global.playerMap.get(uid);
				if(player != null) {
					player.setGold(gold);
				}
				// The array order is gold, item id, item count.
				sendMessage(51, new int[]{gold, itemId, itemNum});
			}
		}
	}
}
