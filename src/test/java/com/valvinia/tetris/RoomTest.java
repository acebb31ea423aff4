package com.valvinia.tetris;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.IntMap;
import com.valvinia.Facade;
import com.valvinia.core.Assets;
import com.valvinia.core.GameAdapter;
import com.valvinia.tetris.game.Global;
import com.valvinia.tetris.game.TetrisGame;
import com.valvinia.tetris.game.components.NetReconnectNoticeDialog;
import com.valvinia.tetris.game.components.TetrisCanvas;
import com.valvinia.tetris.game.components.UserInfoBlock;
import com.valvinia.tetris.game.loaders.HostInfoLoader;
import com.valvinia.tetris.game.net.MainProxy;
import com.valvinia.tetris.game.screens.FirstScreen;
import com.valvinia.tetris.game.screens.MainScreen;
import org.junit.Test;
import stub.GameServerStub;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The room: the game enters, a raw rival joins and readies, the round starts, falls are drawn. */
public class RoomTest {

	static MainProxy proxy() {
		return (MainProxy) Facade.getInstance().retrieveProxy(MainProxy.name);
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(owner);
	}

	static MainScreen screen() {
		return (MainScreen) GameAdapter.getLastDisplay();
	}

	/** The rival's canvas in the game. */
	static TetrisCanvas rivalCanvas() throws Exception {
		return field(screen(), MainScreen.class, "canvas2");
	}

	/** The filled play cells of a canvas as "y,x=value". */
	static Set<String> cells(TetrisCanvas canvas) throws Exception {
		int[][] grid = field(canvas, TetrisCanvas.class, "grid");
		Set<String> cells = new TreeSet<String>();
		for (int y = 4; y < 24; y++) {
			for (int x = 4; x < 14; x++) {
				if (grid[y][x] != 0) {
					cells.add(y + "," + x + "=" + grid[y][x]);
				}
			}
		}
		return cells;
	}

	/**
	 * The game logs in and enters the room, a raw rival logs in, enters and readies, and the game,
	 * the owner, starts the round for both. Returns the rival.
	 */
	static RawClient startRound(GameServerStub server) throws Exception {
		Headless.start();
		Headless.login(server);
		Headless.run(() -> {
			proxy().requestIntoRoom();
			return null;
		});
		Headless.waitFor(() -> GameAdapter.getLastDisplay() instanceof MainScreen);
		// Only the answer to the game's own 4020 seats it before anyone else comes in.
		Headless.waitFor(() -> Global.getPlayerPosIndex(Global.selfId) == 0);

		RawClient rival = new RawClient(server.getPort());
		rival.send(RawClient.packet(4001).putInt(rival.uid));
		ByteBuffer entered = rival.read(4002);
		assertEquals(rival.uid, entered.getInt());
		assertEquals(1, entered.get());
		Headless.waitFor(() -> Global.getPlayerPosIndex(rival.uid) == 1);

		rival.send(RawClient.packet(4003).putInt(rival.uid));
		Headless.waitFor(() -> {
			Image mark = RoomTest.<IntMap<Image>>field(screen(), MainScreen.class, "readyImageMap").get(rival.uid);
			return mark != null && mark.getStage() != null;
		});

		Headless.run(() -> {
			proxy().requestReady();
			return null;
		});
		ByteBuffer started;
		do {
			started = rival.read(4004);
		} while (started.getInt() != Global.selfId);
		assertEquals(1, started.get());
		assertEquals(1, started.get());
		Headless.waitFor(() -> RoomTest.<Boolean>field(screen(), MainScreen.class, "isPlaying"));
		return rival;
	}

	/** Leaves the room, when in it, back to the menu, and stops the stand-in (closing the rival). */
	static void leave(GameServerStub server) throws Exception {
		try {
			if (Headless.run(() -> GameAdapter.getDisplayIndex(MainScreen.class) >= 0)) {
				Headless.run(() -> {
					proxy().requestExitRoom();
					return null;
				});
				Headless.waitFor(() -> GameAdapter.getDisplayIndex(MainScreen.class) < 0);
			}
		} finally {
			server.stop();
		}
	}

	/**
	 * The rival's fall reaches the game through the stand-in and is drawn on the rival's canvas;
	 * when the rival leaves and comes back, its name is drawn again.
	 */
	@Test
	public void aRivalJoinsReadiesAndItsFallIsDrawn() throws Exception {
		GameServerStub server = Headless.startServer("1.0.0");
		try {
			RawClient rival = startRound(server);
			ByteBuffer fall = RawClient.packet(4006).putInt(rival.uid).put((byte) 4);
			int[][] square = { { 0, 0, 0, 0 }, { 0, 3, 3, 0 }, { 0, 3, 3, 0 }, { 0, 0, 0, 0 } };
			for (int[] row : square) {
				fall.put((byte) 4);
				for (int v : row) {
					fall.put((byte) v);
				}
			}
			rival.send(fall.put((byte) 6).put((byte) 3));

			Set<String> drawn = new TreeSet<String>();
			drawn.add("4,7=3");
			drawn.add("4,8=3");
			drawn.add("5,7=3");
			drawn.add("5,8=3");
			Headless.waitFor(() -> !cells(rivalCanvas()).isEmpty());
			assertEquals(drawn, Headless.run(() -> cells(rivalCanvas())));

			// The rival leaves and comes back to its seat: its name is drawn with a font not freed.
			rival.send(RawClient.packet(4010).putInt(rival.uid));
			Headless.waitFor(() -> Global.getPlayerPosIndex(rival.uid) < 0);
			Label name = Headless.run(() -> field(RoomTest.<UserInfoBlock[]>field(screen(), MainScreen.class, "infoBlocks")[1],
					UserInfoBlock.class, "unameLabel"));
			rival.send(RawClient.packet(4001).putInt(rival.uid));
			Headless.waitFor(() -> name.getStage() != null && name.getText().length() > 0);
			assertTrue(Headless.run(() -> name.getStyle().font.getRegion().getTexture().getTextureObjectHandle() != 0));
		} finally {
			leave(server);
		}
	}

	/**
	 * The game connects as it does itself (configs/host.dat, aimed at the stand-in), enters the
	 * room, and the stand-in stops: the menu comes back with the reconnect notice over it.
	 */
	@Test
	public void aConnectionLostInTheRoomBringsBackTheMenu() throws Exception {
		Headless.start();
		GameServerStub server = Headless.startServer("1.0.0");
		try {
			Headless.run(() -> {
				Field port = HostInfoLoader.HostInfo.class.getDeclaredField("port");
				port.setAccessible(true);
				port.setInt(Assets.instance(1).get("configs/host.dat", HostInfoLoader.HostInfo.class), server.getPort());
				Global.uuid = null;
				Global.selfId = 0;
				Method connect = TetrisGame.class.getDeclaredMethod("connect");
				connect.setAccessible(true);
				connect.invoke(Gdx.app.getApplicationListener());
				return null;
			});
			Headless.waitFor(() -> Global.selfId > 0);
			Headless.run(() -> {
				proxy().requestIntoRoom();
				return null;
			});
			Headless.waitFor(() -> Global.getPlayerPosIndex(Global.selfId) == 0);
		} finally {
			server.stop();
		}
		Headless.waitFor(() -> GameAdapter.getLastDisplay() instanceof NetReconnectNoticeDialog);
		Headless.run(() -> {
			assertTrue(((Game) Gdx.app.getApplicationListener()).getScreen() instanceof FirstScreen);
			assertEquals(-1, GameAdapter.getDisplayIndex(MainScreen.class));
			assertEquals(-1, Global.getPlayerPosIndex(Global.selfId));
			// remove() only: hiding the notice would connect again
			GameAdapter.removeDisplayFromLastTo(GameAdapter.getDisplayIndex(FirstScreen.class));
			return null;
		});
	}
}
