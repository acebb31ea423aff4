package com.valvinia.tetris.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.valvinia.Facade;
import com.valvinia.Mediator;
import com.valvinia.core.Assets;
import com.valvinia.core.GameAdapter;
import com.valvinia.core.SwitchScreenAdapter;
import com.valvinia.core.net.ClientSocket;
import com.valvinia.tetris.game.components.NetReconnectNoticeDialog;
import com.valvinia.tetris.game.loaders.HostInfoLoader;
import com.valvinia.tetris.game.net.LoginProxy;
import com.valvinia.tetris.game.net.MainProxy;
import com.valvinia.tetris.game.net.ShopProxy;
import com.valvinia.tetris.game.net.VersionProxy;
import com.valvinia.tetris.game.screens.FirstScreen;
import com.valvinia.tetris.game.screens.LoadAssetsScreen;
import com.valvinia.tetris.game.screens.MainScreen;

/**
 * The game: registers the proxies, loads the assets, connects to the server and answers the
 * messages that no screen takes.
 */
public class TetrisGame extends GameAdapter {
	private Facade facade = Facade.getInstance();

	@Override
	public void create() {
		// On Android the back key goes to the stages, which call back(), instead of closing the
		// program.
		Gdx.input.setCatchBackKey(true);
		Global.uuid = getPreferences().getString("uuid", null);

		facade.registerProxy(new LoginProxy(LoginProxy.name));
		facade.registerProxy(new MainProxy(MainProxy.name));
		facade.registerProxy(new ShopProxy(ShopProxy.name));
		facade.registerProxy(new VersionProxy());

		// Registered under "TetrisGame"; another mediator registered under that name would replace
		// this one.
		new Mediator("TetrisGame") {
			@Override
			public void handleMessage(int what, int arg1, int arg2, Object obj, Object data) {
				switch (what) {
				case 1:// 保存uuid
					// Flushed at once, so the uuid is kept even if the program is killed.
					getPreferences().putString("uuid", (String) obj).flush();
					break;
				case 4:// 对话框已关闭
					dialogClosed((String) obj);
					break;
				case 8:// 显示对话框
					showDialog((Dialog) obj);
					break;
				case 10:// 资源加载完成
					connect();
					// Replacing disposes the loading screen, so back cannot return to it.
					showScreen(new FirstScreen(), true);
					break;
				case 141:// 进入房间
					// Not replacing keeps the first screen under the room, so back returns to it.
					showScreen(new MainScreen(), false);
					((MainProxy) facade.retrieveProxy(MainProxy.name)).requestUpdate(1);
					break;
				}
			}

			@Override
			public int[] listMessageInterests() {
				return new int[] { 1, 4, 8, 10, 141 };
			}
		}.register();

		// The loading screen is the first display; its message 10 leads to the connection.
		showScreen(new LoadAssetsScreen(), false);
	}

	private Preferences getPreferences() {
		return Gdx.app.getPreferences(Global.PREFERENCES);
	}

	/**
	 * Connects to the address of configs/host.dat. Once connected the version is checked and the
	 * player logs in; a refused or lost connection offers to connect again, from the menu when it
	 * was lost in the room.
	 */
	private void connect() {
		// Blocks until host.dat is loaded if it is not loaded yet.
		HostInfoLoader.HostInfo host = Assets.instance(1).get("configs/host.dat", HostInfoLoader.HostInfo.class);
		ClientSocket.getInstance().connect(host.ip, host.port, new Runnable() {
			@Override
			public void run() {
				((VersionProxy) facade.retrieveProxy(VersionProxy.name)).requestCheckVersion();
				((LoginProxy) facade.retrieveProxy(LoginProxy.name)).requestQuickLogin();
			}
		}, new Runnable() {
			@Override
			public void run() {
				// The server frees the seat of a lost connection: the room is left as for oneself.
				int room = getDisplayIndex(MainScreen.class);
				if (room >= 0) {
					// Keeps only what lies under the room. For [first screen, room screen, dialog]
					// the index is 1, so [first screen] stays.
					removeDisplayFromLastTo(room - 1);
					Global.clearPlayerPosIndex();
				}
				NetReconnectNoticeDialog dialog = new NetReconnectNoticeDialog();
				// Centred on the 800 x 480 stage; showDialog keeps this place.
				dialog.setPosition((SwitchScreenAdapter.STAGE_WIDTH - dialog.getWidth()) / 2,
						(SwitchScreenAdapter.STAGE_HEIGHT - dialog.getHeight()) / 2);
				dialog.setButtonClickedRunnable(new Runnable() {
					@Override
					public void run() {
						// connect() closes any old connection before the new attempt.
						connect();
					}
				}, null);
				showDialog(dialog);
			}
		});
	}
}
