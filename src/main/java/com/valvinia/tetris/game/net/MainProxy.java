/*
 * Builds room requests as ByteBuffers that start with the short group code 4000, then a short
 * command and usually the local player id, and sends them through the shared ClientSocket. An
 * inner mediator registered for message 4000 decodes the replies: it reads a command short and
 * hands the rest of the buffer to the matching private response method. Each response method reads
 * its fields with relative gets in the server's order, updates Global.playerMap or ItemManager,
 * and forwards the results to the UI with sendMessage. A field read out of order or skipped
 * misaligns every later read in that buffer. onRemove detaches the mediator.
 */
package com.valvinia.tetris.game.net;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.valvinia.Mediator;
import com.valvinia.Proxy;
import com.valvinia.core.net.ByteDataPackageUtil;
import com.valvinia.core.net.ClientSocket;
import com.valvinia.tetris.game.Global;
import com.valvinia.tetris.game.components.ShapeInfo;
import com.valvinia.tetris.game.manager.ItemManager;
import com.valvinia.tetris.game.vo.Item;
import com.valvinia.tetris.game.vo.Player;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class MainProxy extends Proxy {
	public static final String name = "MainProxy";

	/**
	 * Taken from ClientSocket.getInstance(), so every proxy that does the same sends through one
	 * connection.
	 */
	private ClientSocket socket = ClientSocket.getInstance();
	private Mediator mediator;
	public MainProxy(String name) {
		super(name);
		mediator = new Mediator(name) {

			@Override
			public void handleMessage(int what, int arg1, int arg2, Object obj, Object target) {
				// Assumes obj is a ByteBuffer whose next short is the command; commands not listed
				// fall through the switch and are ignored.
				ByteBuffer buf = (ByteBuffer) obj;
				int cmd = buf.getShort();
				switch(cmd) {
				case 4002:
					intoRoomResponse(buf);
					break;
				case 4004:
					readyResponse(buf);
					break;
				case 4007:
					fallResponse(buf);
					break;
				case 4009:
					readyCancelResponse(buf);
					break;
				case 4011:
					exitRoomResponse(buf);
					break;
				case 4013:
					useItemResponse(buf);
					break;
				case 4014:
					updateItemNum(buf);
					break;
				case 4015:
					stopItemEffect(buf);
					break;
				case 4021:
					updateResponse(buf);
					break;
				}
			}

			@Override
			public int[] listMessageInterests() {
				// Matches the 4000 group code that every request in this class writes first.
				return new int[]{4000};
			}
		};
		// Without this registration handleMessage would never receive the server replies.
		facade.registerMediator(mediator);
	}

	/**请求进入房间*/
	public void requestIntoRoom() {
		// With no positive selfId nothing is sent.
		if(Global.selfId > 0 ) {
			// 200 bytes is far more than needed: this request uses 2 + 2 + 4 = 8 bytes.
			ByteBuffer buf = ByteBuffer.allocate(200);
			buf.putShort((short) 4000);
			buf.putShort((short) 4001);
			buf.putInt(Global.selfId);

			((Buffer) buf).flip();

			// The preceding flip sets the limit to the bytes written and the position to 0, so
			// only those 8 bytes are sent.
			socket.sendAndFlush(buf);
		}
	}

	/**返回进入房间*/
	private void intoRoomResponse(ByteBuffer buf) {
		int uid = buf.getInt();
		int result = buf.get();

		if(result == 1) {
			if(uid == Global.selfId) {
				// Message 141 is sent only when the successful entry is the local player's; other
				// players' entries only reach the success check.
				sendMessage(141);
				Gdx.app.log("MainProxy", uid + "进入房间成功");
			}
		}
	}

	/**请求更新房间数据*/
	public void requestUpdate(int firstIntoRoom) {
		ByteBuffer buf = ByteBuffer.allocate(200);

		buf.putShort((short) 4000);
		buf.putShort((short) 4020);
		buf.putInt(Global.selfId);
		// Only the low 8 bits of firstIntoRoom are sent.
		buf.put((byte) firstIntoRoom);

		((Buffer) buf).flip();

		socket.sendAndFlush(buf);
		System.out.println("请求更新房间数据");
	}

	/**
	 * Reads a self id and a player count, then one record per player (id, nickname, gold, sex,
	 * head image string, state, block list), then the owner id, a speed float and a list of item
	 * cooldowns, and turns them into UI messages.
	 */
	private void updateResponse(ByteBuffer buf) {
		// Stays 0 if the local player is not among the records, which counts as a state where the
		// button is shown.
		int selfState = 0;
		
		int selfId = buf.getInt();
		int playerNum = buf.get();
		for(int i=0; i<playerNum; ++i) {
			int playerId = buf.getInt();
			String playerNickname = ByteDataPackageUtil.readString(buf, 2);
			int gold = buf.getInt();
			int sex = buf.get();
			String headimg = ByteDataPackageUtil.readString(buf, 2);
			int state = buf.get();

			// Known players are updated in place; unknown ids get a new Player stored in
			// Global.playerMap.
			Player playerInfo = Global.playerMap.get(playerId);
			if(playerInfo == null) {
				playerInfo = new Player();
				playerInfo.setId(playerId);
				Global.playerMap.put(playerId, playerInfo);
			}
			playerInfo.setNickname(playerNickname);
			playerInfo.setGold(gold);
			playerInfo.setSex(sex);
			// A head image string that is not a decimal integer throws NumberFormatException and
			// stops the parsing of the rest of the buffer.
			playerInfo.setHeadimg(Integer.parseInt(headimg));

			// The block list is read for every player even when state is not 2, so the next record
			// starts at the right position.
			int blockNum = buf.getShort();
			Array<int[]> blocks = new Array<int[]>();
			for(int blockIndex=0; blockIndex<blockNum; ++blockIndex) {
				int y = buf.get();
				int x = buf.get();
				int value = buf.get();
				// Each block is kept as {y, x, value}, in the order they arrive.
				blocks.add(new int[] {y , x, value});
			}

			Global.fixPlayerPosIndex(playerId);
			sendMessage(14, playerId, 1, playerInfo, null);

			// State 1 sends message 12 with the id; state 2 sends message 121 with the block list;
			// other states send neither.
			if(state == 1) {
				sendMessage(12, Integer.valueOf(playerId));
			}else if(state == 2) {//同步游戏数据
				sendMessage(121, playerId, 0, blocks, null);
			}

			if(playerId == Global.selfId) {
				selfState = state;
			}
		}

		// These trailer fields are read only after all player records have been consumed.
		int houseownerId = buf.getInt();/**房主ID*/
		float speed = buf.getFloat();/**速度*/

		int cdNum = buf.get();
		for(int i=0; i<cdNum; ++i) {
			int itemId = buf.get();
			int leftCdTime = buf.getShort();
			// Each cooldown entry is read whatever the states are; message 143 goes out only when
			// the packet's self id matches the local player and the local state is 3.
			if(selfId == Global.selfId) {//更新自己的道具CD
				if(selfState == 3) {
					sendMessage(143, 
							itemId, leftCdTime);
				}
			}
		}

		// For example selfState 0 or 1 gives button_show true, and 2 or 3 gives false.
		boolean button_show = selfState == 0 || selfState == 1;//根据状态值来显示按钮
		if(houseownerId == Global.selfId) {//如果自己是房主
			// As owner, message 15 with arg1 1 goes out only for states 0 and 1; otherwise nothing
			// is sent.
			if(selfState == 0 || selfState == 1) {
				sendMessage(15, 1, button_show?1:0, null, null) ;
			}
		}else {//不是房主
			// Non-owners get text type 2 for state 0, 3 for state 1 and 1 for any other state.
			int text_type = 1;
			if(selfState == 0) text_type = 2;
			else if(selfState == 1) text_type = 3;

			sendMessage(15, text_type, button_show?1:0, null, null) ;

			if(selfState != 3) {
				sendMessage(11, Integer.valueOf(houseownerId));
			}
		}

		// The speed is forwarded as message 142 only when the local state is 3.
		if(selfId == Global.selfId) {
			if(selfState == 3) {
				sendMessage(142, Float.valueOf(speed));
			}
		}
	}

	/**请求退出房间*/
	public void requestExitRoom() {
		ByteBuffer buf = ByteBuffer.allocate(200);
		buf.putShort((short) 4000);
		buf.putShort((short) 4010);

		buf.putInt(Global.selfId);
		((Buffer) buf).flip();

		socket.sendAndFlush(buf);
	}

	/**响应退出房间*/
	private void exitRoomResponse(ByteBuffer buf) {
		// The uid and owner id follow only on success; on failure nothing more is read.
		int result = buf.get();
		if(result == 1) {
			int uid = buf.getInt();
			//房主id，如果是0则表示房间空了
			int houseownerId = buf.getInt();

			Gdx.app.log("MainProxy", uid + "成功退出房间");
			sendMessage(16, Integer.valueOf(uid));

			if(houseownerId == 0) {
				Gdx.app.log("MainProxy", "房间空了");
			}else {
				if(houseownerId == Global.selfId) {//自己成为新的房主
					// arg2 0 means the button-visibility flag is off for the new owner.
					sendMessage(15, 1, 0, null, null) ;
				}else {
					sendMessage(11, 
							Integer.valueOf(houseownerId));
				}
			}
		}else {
			Gdx.app.log("MainProxy", Global.selfId + "退出房间失败");
		}
	}

	/**请求准备*/
	public void requestReady() {
		ByteBuffer buf = ByteBuffer.allocate(200);
		buf.putShort((short) 4000);
		buf.putShort((short) 4003);

		buf.putInt(Global.selfId);

		((Buffer) buf).flip();
		socket.sendAndFlush(buf);

		System.out.println("玩家请求准备");
	}

	/**响应准备*/
	private void readyResponse(ByteBuffer buf) {

		// Unlike the exit reply, the uid comes before the result byte here.
		int uid = buf.getInt();
		int result = buf.get();

		if(result == 1) {
			/**自己是否是房主*/
			int isHomeOwner = buf.get();
			if(isHomeOwner == 1) {
				//则自己是房主
				float speed = buf.getFloat();
				// With a count of 0 no ids are read and selfNotReady stays false.
				int notReadiedNum = buf.get();
				boolean selfNotReady = false;
				if(notReadiedNum > 0) {
					int[] notReadiedUsers = new int[notReadiedNum];
					for(int i=0; i<notReadiedNum; ++i) {
						notReadiedUsers[i] = buf.getInt();
						if(notReadiedUsers[i] == Global.selfId) {
							selfNotReady = true;
						}
					}
				}

				// For example ids [5, 7] with selfId 7 set selfNotReady, so message 20 goes out
				// without the speed.
				if(!selfNotReady) {
					sendMessage(20, Float.valueOf(speed));
				}else {
					sendMessage(20);
				}
				System.out.println("游戏开始");
			}else {
				// The owner flag is 0 here, so no speed or id list is read; the uid is forwarded
				// as message 12.
				sendMessage(12, Integer.valueOf(uid));
			}
		}else {
			Gdx.app.log("MainProxy", "玩家准备失败");
		}
	}

	/**请求取消准备*/
	public void requestReadyCancel() {
		ByteBuffer buf = ByteBuffer.allocate(200);
		buf.putShort((short) 4000);
		buf.putShort((short) 4008);
		buf.putInt(Global.selfId);

		((Buffer) buf).flip();

		socket.sendAndFlush(buf);

		System.out.println("玩家请求取消准备");
	}

	/**响应取消准备*/
	private void readyCancelResponse(ByteBuffer buf) {
		int uid = buf.getInt();
		// Nothing is sent when the result byte is not 1.
		if(buf.get() == 1) {
			System.out.println("玩家取消准备");
			sendMessage(13, Integer.valueOf(uid));
		}
	}

	/**请求方块下落*/
	public void requestFall(int[][] shape, int x, int y) {
		ByteBuffer buf = ByteBuffer.allocate(200);
		buf.putShort((short) 4000);
		buf.putShort((short) 4006);

		buf.putInt(Global.selfId);
		// The row count goes first, then each row through writeArray(buf, 1, row, 1); fallResponse
		// reads the same layout back with readArray(buf, 1, 1, 4).
		buf.put((byte) shape.length);
		for(int i=0; i<shape.length; ++i) {
			ByteDataPackageUtil.writeArray(buf, 1, shape[i], 1);
		}

		// x and y are cast to byte, so only their low 8 bits are sent.
		buf.put((byte) x);
		buf.put((byte) y);

		((Buffer) buf).flip();

		socket.sendAndFlush(buf);
	}

	/**响应方块下落*/
	private void fallResponse(ByteBuffer buf) {
		int uid = buf.getInt();

		int row = buf.get();
		int[][] shape = new int[row][];
		for(int i=0; i<row; ++i) {
			shape[i] = ByteDataPackageUtil.readArray(buf, 1, 1, 4);
		}

		int x = buf.get();
		int y = buf.get();

		int type = buf.get();
		// type, gold, score and lv are read in this order to keep the buffer aligned, whether or
		// not they change anything.
		int gold = buf.getInt();
		int score = buf.getInt();
		int lv = buf.get();

		//人物金币变化
		if(gold > 0) {
			// The uid must already be in Global.playerMap, for example from updateResponse; a
			// missing entry makes setGold throw.
			Player player = Global.playerMap.get(uid);
			player.setGold(gold);
			// arg2 tells which field changed: 1 gold, 2 score, 0 level.
			sendMessage(144, uid, 1);
		}
		//人物分数变化
		if(score > 0) {
			Player player = Global.playerMap.get(uid);
			player.setScore(score);
			sendMessage(144, uid, 2);
		}
		//人物等级变化
		if(lv > 0) {
			Player player = Global.playerMap.get(uid);
			player.setLv(lv);
			sendMessage(144, uid, 0);
		}

		// The local player's own fall is not forwarded back; other players' shapes go out as
		// message 4007 with a ShapeInfo.
		if(uid != Global.selfId) {
			ShapeInfo shapeInfo = new ShapeInfo(shape, x, y);
			sendMessage(4007, uid, 0, shapeInfo, null);
		}
	}

	/**请求使用道具*/
	public void requestUseItem(int uid, int targetId, int itemId) {
		ByteBuffer buf = ByteBuffer.allocate(200);
		buf.putShort((short) 4000);
		buf.putShort((short) 4012);

		// uid and targetId come from the caller, not from Global.selfId.
		buf.putInt(uid);
		buf.putInt(targetId);
		buf.put((byte) itemId);

		((Buffer) buf).flip();

		socket.sendAndFlush(buf);
	}

	/**响应使用道具*/
	private void useItemResponse(ByteBuffer buf) {
		// On a failed result nothing more is read.
		int res = buf.get();
		if(res == 1) {
			int uid = buf.getInt();
			int targetId = buf.getInt();
			int itemId = buf.get();
			int newItemNum = buf.getShort();

			int effectTargetType = buf.get();
			int effectType = buf.get();
			int effectParam1 = buf.getShort();
			/**更新自己的数据*/
			ItemManager.getInstance().setItemNum(itemId, newItemNum);
			/**查询本地道具信息*/
			Item itemInfo = ItemManager.getInstance().getItem(itemId);
			// The new count has already been stored by this point, even for an item id with no
			// local entry.
			if(itemInfo != null) {
				Item.ItemEffect effectInfo = itemInfo.getEffect();
				if(effectInfo != null) {
					// Messages go out only when the local effect's target type and type match the
					// server's.
					if(effectInfo.getTargetType() == effectTargetType &&
							effectInfo.getType() == effectType) {
						sendMessage(31, 
								uid, targetId);

						// Type 2 forwards only the parameter; type 3 reads an extra block list;
						// other types read a float only for items 3 and 4.
						if(effectType == 2) {
							sendMessage(30, 
									targetId, effectParam1);
						}else if(effectType == 3) {
							Array<int[]> blocks = new Array<int[]>();
							// This block list is present only for effect type 3, so it is read
							// inside this branch.
							int blockNum = buf.getShort();
							for(int i=0; i<blockNum; ++i) {
								int y = buf.get();
								int x = buf.get();
								int value= buf.get();
								blocks.add(new int[]{y, x, value});
							}
							sendMessage(30, 
									targetId, effectParam1, blocks, null);
						}else {
							if(itemId == 3 || itemId == 4) {//附带新的下落间隔
								float moveDownStepTime = buf.getFloat();
								System.out.println("移动速度：" + moveDownStepTime);
								sendMessage(30, 
										targetId, effectParam1, Float.valueOf(moveDownStepTime), Integer.valueOf(itemId));
							}else {
								// Other items carry no extra float, so the item id goes in obj.
								sendMessage(30, 
										targetId, effectParam1, Integer.valueOf(itemId), null);
							}
						}

						Gdx.app.log("MainProxy", uid + "玩家对" + targetId + "玩家使用了道具《" 
						+ itemInfo.getName() + "》");

					}else {
						Gdx.app.log("MainProxy", "本地数据与服务器数据不匹配");
					}
				}else {
					Gdx.app.log("MainProxy", "本地数据错误");
				}
			}else {
				Gdx.app.log("MainProxy", "本地数据中不存在" + itemId + "的道具");
			}
		}
	}

	/**刷新道具数量*/
	private void updateItemNum(ByteBuffer buf) {
		// A count byte is followed by that many pairs of a byte id and a short count.
		int itemNum = buf.get();
		ItemManager itemManager = ItemManager.getInstance();
		for(int i=0; i<itemNum; ++i) {
			int id = buf.get();
			int num = buf.getShort();
			itemManager.setItemNum(id, num);
		}
	}

	/**道具结束*/
	private void stopItemEffect(ByteBuffer buf) {
		/**道具状态改变*/
		int uid = buf.getInt();
		int itemId = buf.get();

		// For another player's uid nothing more is read and no message is sent.
		if(uid == Global.selfId) {
			if(itemId == 3 || itemId == 4) {
				float moveDownTimeInterval = buf.getFloat();
				// Passes this proxy as the message target.
				sendMessage(4015, 
						itemId, 0, Float.valueOf(moveDownTimeInterval), this);
			}else {
				sendMessage(4015, 
						itemId, 0, Integer.valueOf(itemId), this);
			}
		}
	}

	@Override
	public void onRemove() {
		// Removes the mediator registered in the constructor so it stops receiving 4000 replies.
		if(mediator != null) {
			mediator.remove();
		}
	}
}
