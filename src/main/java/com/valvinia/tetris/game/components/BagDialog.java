package com.valvinia.tetris.game.components;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.valvinia.Facade;
import com.valvinia.tetris.game.manager.ItemManager;
import com.valvinia.tetris.game.manager.TTFontManager;
import com.valvinia.tetris.game.vo.Item;

/**
 * 背包对话框
 */
public class BagDialog extends PopDialog {
	public static final String name = "BagDialog";
	private final Array<ItemUnit> itemUnits = new Array<ItemUnit>();

	public BagDialog(float width, float height) {
		super("背包", width, height);
		setName(name);

		// The font holds only the glyphs of the item names.
		font = TTFontManager.buildFreeTypeBitmapFont(16, ItemManager.getInstance().getAllItemNameText());

		Array<Item> items = ItemManager.getInstance().getItems();
		// The grid fills the space between the title and the close button row (the button table's
		// height plus the dialog's 6 spacing), as many 96 wide units a row as fit.
		float left = getPadLeft();
		float top = getHeight() - getPadTop();
		float bottom = getButtonTable().getPrefHeight() + 6;
		float areaWidth = getWidth() - getPadLeft() - getPadRight();
		// With areaWidth 500, 500 / 104 gives 4 columns. There are fewer columns when there are
		// fewer items, and at least 1, so an empty bag does not divide by zero.
		int columns = Math.max(1, Math.min(items.size, (int) (areaWidth / (96 + 8))));
		// Rounds up: 10 items in 4 columns take 3 rows.
		int rows = Math.max(1, (items.size + columns - 1) / columns);
		float cellWidth = areaWidth / columns;
		float cellHeight = (top - bottom) / rows;
		// At most the 96 x 120 of the unit background, keeping its proportions.
		float unitHeight = Math.min(120, cellHeight - 8);
		// The factor 0.8 is 96 / 120, so a unit shrunk for height keeps the background's shape.
		float unitWidth = Math.min(Math.min(96, cellWidth - 8), unitHeight * 0.8f);

		for (int i = 0; i < items.size; i++) {
			final int itemId = items.get(i).getId();
			int column = i % columns;
			int row = i / columns;
			ItemUnit unit = new ItemUnit(itemId, font, unitWidth, unitHeight);
			// Rows count down from the top; each unit is centred in its cell.
			unit.setPosition(left + cellWidth * column + (cellWidth - unitWidth) / 2f, top - cellHeight * (row + 1) + (cellHeight - unitHeight) / 2f);
			unit.setItemNum(ItemManager.getInstance().getItemNum(itemId));
			unit.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// Each listener keeps the id of its own unit.
					showItemDetail(itemId);
				}
			});
			addActor(unit);
			itemUnits.add(unit);
		}
	}

	/**
	 * Closes the bag as its close button does, then opens the item's details, which reopen the
	 * bag when they close.
	 */
	private void showItemDetail(int itemId) {
		// The same result the close button gives, so a listener on the bag closing behaves as it
		// does for that button.
		result(null);
		hide();
		// The bag's name goes along, so the details know which dialog to reopen.
		Facade.getInstance().sendMessage(7, itemId, 0, "ItemDetailInfoDialog", BagDialog.name);
	}

	@Override
	public void dispose() {
		super.dispose();
		for (ItemUnit unit : itemUnits) {
			unit.dispose();
		}
		itemUnits.clear();
	}
}
