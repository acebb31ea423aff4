package com.valvinia.tetris;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.valvinia.Facade;
import com.valvinia.Mediator;
import com.valvinia.core.GameAdapter;
import com.valvinia.core.net.ClientSocket;
import com.valvinia.tetris.game.Global;
import com.valvinia.tetris.game.components.BagDialog;
import com.valvinia.tetris.game.components.ItemDetailInfoDialog;
import com.valvinia.tetris.game.components.ItemImage;
import com.valvinia.tetris.game.components.ShopDialog;
import com.valvinia.tetris.game.manager.ItemManager;
import com.valvinia.tetris.game.net.ShopProxy;
import com.valvinia.tetris.game.screens.FirstScreen;
import com.valvinia.tetris.game.vo.Item;
import org.junit.Test;
import stub.GameServerStub;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

public class ShopTest {
	private final Facade facade = Facade.getInstance();
	/** Shop replies (module 5000) and purchases told (message 51) so far. */
	private final int[] replies = new int[2];

	/** Each purchase takes its price and adds the item; once the gold is short a purchase changes nothing. */
	@Test
	public void buyingTakesThePriceUntilTheGoldIsShort() throws Exception {
		Headless.start();
		GameServerStub server = Headless.startServer("1.0.0");
		Mediator listener = new Mediator("ShopTest") {
			@Override
			public void handleMessage(int what, int arg1, int arg2, Object obj, Object data) {
				replies[what == 51 ? 1 : 0]++;
			}

			@Override
			public int[] listMessageInterests() {
				return new int[] { 5000, 51 };
			}
		}.register();
		try {
			Headless.login(server);
			int price = ItemManager.getInstance().getItem(1).getBuy();
			buy(1);
			// a new guest has 1000 gold and 3 of each item
			assertEquals(1000 - price, gold());
			assertEquals(4, count(1));
			assertEquals(1, replies[1]);

			Item dearest = ItemManager.getInstance().getItem(1);
			for (Item item : ItemManager.getInstance().getItems()) {
				dearest = item.getBuy() > dearest.getBuy() ? item : dearest;
			}
			while (gold() >= dearest.getBuy()) {
				buy(dearest.getId());
			}
			int gold = gold(), count = count(dearest.getId()), told = replies[1];
			buy(dearest.getId());
			assertEquals(gold, gold());
			assertEquals(count, count(dearest.getId()));
			assertEquals(told, replies[1]);
		} finally {
			listener.remove();
			server.stop();
		}
	}

	/** Message 8 shows dialogs, 4 drops one by name, removeDisplayFromLastTo and back drop the rest. */
	@Test
	public void dialogsComeAndGoInTheDisplayList() throws Exception {
		menuOnly();
		int menu = index(FirstScreen.class);
		ShopDialog shop = Headless.run(() -> new ShopDialog(680, 320));
		BagDialog bag = Headless.run(() -> new BagDialog(360, 400));
		on(() -> {
			facade.sendMessage(8, shop);
			facade.sendMessage(8, bag);
		});
		assertSame(bag, last());
		assertEquals(menu + 1, index(ShopDialog.class));
		assertEquals(menu + 2, index(BagDialog.class));

		// as the shop's close button: message 4, then the dialog hides itself
		on(() -> {
			facade.sendMessage(4, ShopDialog.name);
			shop.hide();
		});
		assertEquals(-1, index(ShopDialog.class));
		assertSame(bag, last());

		on(() -> GameAdapter.removeDisplayFromLastTo(menu));
		assertTrue(last() instanceof FirstScreen);
		assertNull(bag.getStage());

		BagDialog again = Headless.run(() -> new BagDialog(360, 400));
		on(() -> {
			facade.sendMessage(8, again);
			GameAdapter.back();
		});
		assertTrue(last() instanceof FirstScreen);
		// hidden, not only removed: it leaves the stage after fading out, disposed
		Headless.waitFor(() -> again.getStage() == null);
		assertFalse(again.hasChildren());
	}

	/** An item's count is drawn in digits scaled to the badge, 0.22 of the image high, inside the image. */
	@Test
	public void itemCountsFitTheirBadge() throws Exception {
		Headless.start();
		List<float[]> digits = Headless.run(() -> {
			List<float[]> drawn = new ArrayList<float[]>();
			SpriteBatch batch = new SpriteBatch() {
				@Override
				public void draw(TextureRegion region, float x, float y, float width, float height) {
					drawn.add(new float[] { x, y, width, height });
				}
			};
			ItemImage image = new ItemImage(60, 1);
			image.setItemNum(12);
			batch.begin();
			image.draw(batch, 1);
			batch.end();
			batch.dispose();
			image.dispose();
			return drawn;
		});
		assertEquals(2, digits.size());
		for (float[] digit : digits) {
			assertEquals(60 * 0.22f, digit[3], 0.01f);
			assertTrue(digit[0] >= 0 && digit[0] + digit[2] <= 60 && digit[1] + digit[3] <= 60);
		}
	}

	/** The item detail that the bag opens frees, once closed, every texture it made. */
	@Test
	public void anItemDetailFreesItsTexturesWhenClosed() throws Exception {
		menuOnly();
		int textures = Headless.run(Texture::getNumManagedTextures);
		on(() -> facade.sendMessage(7, 1, 0, ItemDetailInfoDialog.name, BagDialog.name));
		Actor detail = (Actor) last();
		assertTrue(detail instanceof ItemDetailInfoDialog);
		on(GameAdapter::back);
		Headless.waitFor(() -> detail.getStage() == null);
		assertEquals(textures, (int) Headless.run(Texture::getNumManagedTextures));
	}

	private void buy(int itemId) throws Exception {
		int before = replies[0];
		on(() -> ((ShopProxy) facade.retrieveProxy(ShopProxy.name)).buy(itemId));
		Headless.waitFor(() -> replies[0] > before);
	}

	/** Starts the game and leaves the menu alone on the displays, with no connection. */
	private static void menuOnly() throws Exception {
		Headless.start();
		on(() -> {
			// no connection may report a loss meanwhile: that shows a dialog of its own
			ClientSocket.getInstance().close();
			GameAdapter.removeDisplayFromLastTo(GameAdapter.getDisplayIndex(FirstScreen.class));
		});
	}

	private static void on(Runnable work) throws Exception {
		Headless.run(() -> {
			work.run();
			return null;
		});
	}

	private static Object last() throws Exception {
		return Headless.run(GameAdapter::getLastDisplay);
	}

	private static int index(Class<?> type) throws Exception {
		return Headless.run(() -> GameAdapter.getDisplayIndex(type));
	}

	private static int gold() throws Exception {
		return Headless.run(() -> Global.playerMap.get(Global.selfId).getGold());
	}

	private static int count(int itemId) throws Exception {
		return Headless.run(() -> ItemManager.getInstance().getItemNum(itemId));
	}
}
