/*
 * Builds the shop with one column per item from ItemManager: a unit showing the item and how many
 * the player owns, its price in gold, and a buy button that asks ShopProxy to buy that item. The
 * units are kept in itemUnits by item id, so the mediator registered under the dialog's name can
 * find the right unit when message 51 arrives and set its new count. Clicking a unit leaves the
 * shop for the item's details through message 7. dispose removes the mediator before it frees the
 * units.
 */
package com.valvinia.tetris.game.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.valvinia.Facade;
import com.valvinia.Mediator;
import com.valvinia.core.Assets;
import com.valvinia.tetris.game.manager.ItemManager;
import com.valvinia.tetris.game.manager.TTFontManager;
import com.valvinia.tetris.game.net.ShopProxy;
import com.valvinia.tetris.game.vo.Item;
import com.valvinia.util.Tool;

/**
 * 商城对话框
 */
public class ShopDialog extends PopDialog {
	public static final String name = "ShopDialog";
	private final IntMap<ItemUnit> itemUnits = new IntMap<ItemUnit>();
	private Mediator mediator;

	public ShopDialog(float width, float height) {
		super("商城", width, height);
		setName(name);

		Array<Item> items = ItemManager.getInstance().getItems();
		String buyText = "购买";
		// The font gets only the glyphs the dialog shows: the buy word, every item name and every
		// price text, such as "50金币" for an item whose getBuy() is 50.
		String[] prices = new String[items.size];
		StringBuilder sb = new StringBuilder(buyText);
		for (int i = 0; i < items.size; i++) {
			prices[i] = items.get(i).getBuy() + "金币";
			sb.append(items.get(i).getName()).append(prices[i]);
		}
		font = TTFontManager.buildFreeTypeBitmapFont(16, Tool.removeDuplicate(sb.toString()));
		Label.LabelStyle labelStyle = new Label.LabelStyle(font, Color.WHITE);

		Assets assets = Assets.instance(1);
		ImageButton.ImageButtonStyle buyStyle = new ImageButton.ImageButtonStyle(new TextureRegionDrawable(assets.getRegionFromAtlas("scene1.pack", "buy_btn1")),
				new TextureRegionDrawable(assets.getRegionFromAtlas("scene1.pack", "buy_btn2")), null, null, null, null);

		// Every item gets a column between the title and the close button row (the button table's
		// height plus the dialog's 6 spacing): the buy button at the bottom, the price above it and
		// the unit in the rest.
		float left = getPadLeft();
		float top = getHeight() - getPadTop();
		float bottom = getButtonTable().getPrefHeight() + 6;
		// Math.max keeps the division off zero when there are no items; with a width of 500, pads
		// of 20 on each side and 4 items, each column is 115 wide.
		float columnWidth = (getWidth() - getPadLeft() - getPadRight()) / Math.max(1, items.size);

		for (int i = 0; i < items.size; i++) {
			final int itemId = items.get(i).getId();
			float centerX = left + columnWidth * i + columnWidth / 2f;

			ImageButton buyBtn = new ImageButton(buyStyle);
			buyBtn.setPosition(centerX - buyBtn.getWidth() / 2f, bottom + 4);
			Label buyLabel = new Label(buyText, labelStyle);
			buyLabel.setAlignment(Align.center);
			buyLabel.setSize(buyBtn.getWidth(), buyBtn.getHeight());
			// With the label not touchable, a touch on it goes to the button and its
			// ClickListener.
			buyLabel.setTouchable(Touchable.disabled);
			buyBtn.addActor(buyLabel);
			buyBtn.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					((ShopProxy) Facade.getInstance().retrieveProxy("ShopProxy")).buy(itemId);
				}
			});
			addActor(buyBtn);

			Label priceLabel = new Label(prices[i], labelStyle);
			priceLabel.setAlignment(Align.center);
			priceLabel.setWidth(columnWidth);
			priceLabel.setPosition(centerX - columnWidth / 2f, buyBtn.getY() + buyBtn.getHeight() + 2);
			addActor(priceLabel);

			// At most the 96 x 120 of the unit background, keeping its proportions.
			float unitY = priceLabel.getY() + priceLabel.getHeight() + 2;
			// The height is capped at 120 and the width at 96, at the column less 8, and at 0.8 of
			// the height, the 96 / 120 ratio; a height of 100 in a 115 column gives min(min(96,
			// 107), 80) = 80.
			float unitHeight = Math.min(120, top - 4 - unitY);
			float unitWidth = Math.min(Math.min(96, columnWidth - 8), unitHeight * 0.8f);
			ItemUnit unit = new ItemUnit(itemId, font, unitWidth, unitHeight);
			unit.setPosition(centerX - unitWidth / 2f, unitY);
			unit.setItemNum(ItemManager.getInstance().getItemNum(itemId));
			unit.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					showItemDetail(itemId);
				}
			});
			addActor(unit);
			// Keyed by item id; a second item with the same id would replace the first in this
			// map, so only the later unit would get count updates.
			itemUnits.put(itemId, unit);
		}

		mediator = new Mediator(name) {
			@Override
			public void handleMessage(int what, int arg1, int arg2, Object obj, Object data) {
				switch (what) {
				case 51: {
					// obj is {gold, itemId, itemNum}; the gold is shown by SelfInfoPanel.
					int[] result = (int[]) obj;
					// An id with no unit in this shop is ignored.
					ItemUnit unit = itemUnits.get(result[1]);
					if (unit != null) {
						unit.setItemNum(result[2]);
					}
					break;
				}
				}
			}

			@Override
			public int[] listMessageInterests() {
				return new int[] { 51 };
			}
		}.register();
	}

	/**
	 * Closes the shop as its close button does, then opens the item's details, which reopen the
	 * shop when they close.
	 */
	private void showItemDetail(int itemId) {
		result(null);
		hide();
		// The item id goes as arg1, with the detail dialog's name and the shop's name as the
		// payload.
		Facade.getInstance().sendMessage(7, itemId, 0, "ItemDetailInfoDialog", ShopDialog.name);
	}

	@Override
	public void dispose() {
		// Removed first, so no message 51 reaches a unit after it is disposed below.
		mediator.remove();
		super.dispose();
		for (ItemUnit unit : itemUnits.values()) {
			unit.dispose();
		}
		itemUnits.clear();
	}
}
