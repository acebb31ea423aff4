/*
 * Checks, after the shared headless start, that asset loading has ended on the menu and that the
 * item and level configs were read.
 */
package com.valvinia.tetris;

import com.valvinia.core.GameAdapter;
import com.valvinia.tetris.game.manager.ItemManager;
import com.valvinia.tetris.game.manager.Lv;
import com.valvinia.tetris.game.screens.FirstScreen;
import com.valvinia.tetris.game.screens.LoadAssetsScreen;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest {

	/** The loading screen loads every asset, reads the configs and gives way to the menu. */
	@Test
	public void loadingBringsUpTheMenu() throws Exception {
		// Starts the game only once per run, then waits until its first connection attempt has
		// ended, so loading is finished by now.
		Headless.start();
		assertEquals(-1, GameAdapter.getDisplayIndex(LoadAssetsScreen.class));
		assertTrue(GameAdapter.getDisplayIndex(FirstScreen.class) >= 0);
		// The counts and values checked below come from the game's own config files.
		assertEquals(6, ItemManager.getInstance().getItems().size);
		assertEquals("消除己方底部2行方块", ItemManager.getInstance().getItem(5).getDesc());
		assertEquals(3, ItemManager.getInstance().getItem(6).getEffect().getType());
		assertEquals(5, Lv.getMaxLv());
		assertEquals(300, Lv.getLvScore(3));
	}
}
