package com.valvinia.tetris;

import com.badlogic.gdx.Gdx;
import com.valvinia.Facade;
import com.valvinia.core.GameAdapter;
import com.valvinia.core.net.ByteDataPackageUtil;
import com.valvinia.core.net.ClientSocket;
import com.valvinia.tetris.game.Global;
import com.valvinia.tetris.game.components.UpdateGameDialog;
import com.valvinia.tetris.game.manager.ItemManager;
import com.valvinia.tetris.game.net.LoginProxy;
import com.valvinia.tetris.game.net.VersionProxy;
import com.valvinia.tetris.game.screens.FirstScreen;
import com.valvinia.tetris.game.vo.Player;
import org.junit.Test;
import stub.GameServerStub;

import java.nio.ByteBuffer;

import static org.junit.Assert.*;

public class LoginTest {

	/** A new guest is kept in the Preferences and logs in again with it; a server that forgets it gives a new one. */
	@Test
	public void quickLoginKeepsTheGuest() throws Exception {
		Headless.start();
		GameServerStub server = Headless.startServer("1.0.0"), other = null;
		try {
			Headless.run(() -> {
				ItemManager.getInstance().setItemNum(1, 0);
				return null;
			});
			String uuid = connect(server, null);
			int id = Global.selfId;
			Player player = Global.playerMap.get(id);
			assertEquals("游客" + id, player.getNickname());
			assertEquals(1000, player.getGold());
			assertEquals(uuid, Global.uuid);
			Headless.waitFor(() -> ItemManager.getInstance().getItemNum(1) == 3);

			assertEquals(uuid, connect(server, uuid));
			assertEquals(id, Global.selfId);

			other = Headless.startServer("1.0.0");
			String fresh = connect(other, uuid);
			assertNotEquals(uuid, fresh);
			assertEquals(fresh, Global.uuid);
		} finally {
			server.stop();
			if (other != null) {
				other.stop();
			}
		}
	}

	/** FirstScreen answers a refused version with the update dialog; an accepted one shows none. */
	@Test
	public void refusedVersionShowsTheUpdateDialog() throws Exception {
		Headless.start();
		assertFalse(updateDialogShown("1.0.0"));
		assertTrue(updateDialogShown("2.0.0"));
	}

	/** The 2-byte string lengths and 1-byte shape rows of MainProxy.requestFall/fallResponse. */
	@Test
	public void packetStringsAndArraysRoundTrip() {
		ByteBuffer buf = ByteBuffer.allocate(32);
		ByteDataPackageUtil.writeString(buf, "游客7", 2);
		ByteDataPackageUtil.writeString(buf, "", 2);
		ByteDataPackageUtil.writeArray(buf, 1, new int[] { 1, 0, 200 }, 1);
		buf.flip();
		assertEquals(7, buf.getShort(0));
		assertEquals("游客7", ByteDataPackageUtil.readString(buf, 2));
		assertEquals("", ByteDataPackageUtil.readString(buf, 2));
		assertArrayEquals(new int[] { 1, 0, 200, 0 }, ByteDataPackageUtil.readArray(buf, 1, 1, 4));
		assertFalse(buf.hasRemaining());
	}

	private static boolean updateDialogShown(String version) throws Exception {
		GameServerStub server = Headless.startServer(version);
		try {
			connect(server, null);
			return Headless.run(() -> {
				boolean shown = GameAdapter.getLastDisplay() instanceof UpdateGameDialog;
				// remove() only: hiding would dispose the dialog, whose callback ends the program
				GameAdapter.removeDisplayFromLastTo(GameAdapter.getDisplayIndex(FirstScreen.class));
				return shown;
			});
		} finally {
			server.stop();
		}
	}

	/**
	 * Connects from the menu as a game started with that uuid kept (version check, then quick
	 * login, as TetrisGame does), waits for the player and returns the uuid kept now.
	 */
	private static String connect(final GameServerStub server, final String uuid) throws Exception {
		Headless.run(() -> {
			Global.uuid = uuid;
			Global.selfId = 0;
			ClientSocket.getInstance().connect("127.0.0.1", server.getPort(), () -> {
				GameAdapter.removeDisplayFromLastTo(GameAdapter.getDisplayIndex(FirstScreen.class));
				((VersionProxy) Facade.getInstance().retrieveProxy(VersionProxy.name)).requestCheckVersion();
				((LoginProxy) Facade.getInstance().retrieveProxy(LoginProxy.name)).requestQuickLogin();
			}, null);
			return null;
		});
		Headless.waitFor(() -> Global.selfId > 0);
		return Headless.run(() -> Gdx.app.getPreferences(Global.PREFERENCES).getString("uuid", null));
	}
}
