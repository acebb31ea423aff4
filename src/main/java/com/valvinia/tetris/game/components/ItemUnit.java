/*
 * Builds an item tile as a Group: a nine-patch background, an ItemImage icon near the bottom and
 * the item's name centred in the space above it. The item count is handed on to the icon through
 * setItemNum. All children are untouchable, so a click lands on the tile itself. dispose removes
 * the children and the tile, then disposes the icon.
 */
package com.valvinia.tetris.game.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.valvinia.core.Assets;
import com.valvinia.tetris.game.manager.ItemManager;
import com.valvinia.tetris.game.vo.Item;

/**
 * 除了行为道具默认道具排除方块道具，都用于在道具面板中显示
 * 
 */
public class ItemUnit extends Group {

	private Assets assets;
	private int itemId;
	private Image bg;// 背景
	protected ItemImage itemImg;// 道具图标
	protected Label itemNameLabel;// 道具名称

	public ItemUnit(int itemId, BitmapFont font, float width, float height) {
		assets = Assets.instance(1);

		this.itemId = itemId;

		setSize(width, height);

		// The 20-unit corners of the nine-patch keep their size while the middle stretches to any
		// tile size.
		bg = new Image(new NinePatchDrawable(new NinePatch(assets.getRegionFromAtlas("scene1.pack", "item_bg"), 20, 20, 20, 20)));
		bg.setSize(getWidth(), getHeight());
		this.addActor(bg);

		// The icon is 6 units narrower than the tile and sits 2 units above its bottom edge.
		itemImg = new ItemImage(getWidth() - 6, itemId);
		itemImg.setPosition((getWidth() - itemImg.getWidth()) / 2f, 2f);
		this.addActor(itemImg);

		Item item = ItemManager.getInstance().getItem(itemId);
		itemNameLabel = new Label(item.getName(), new Label.LabelStyle(font, Color.WHITE));
		itemNameLabel.setAlignment(Align.center);
		// The label height is what is left after the icon and a 2-unit margin at both top and
		// bottom. With the default height of 120 and an icon h units high, the label is 116 - h
		// high and ends at 118.
		itemNameLabel.setSize(getWidth() - 6, getHeight() - (itemImg.getY() * 2) - itemImg.getHeight());
		itemNameLabel.setPosition((getWidth() - itemNameLabel.getWidth()) / 2f, itemImg.getY() + itemImg.getHeight());
		this.addActor(itemNameLabel);

		// With no touchable children, the tile is the hit target for any click inside it.
		bg.setTouchable(Touchable.disabled);
		itemNameLabel.setTouchable(Touchable.disabled);
		itemImg.setTouchable(Touchable.disabled);
	}

	public ItemUnit(int itemId, BitmapFont font) {
		// Default tile size is 96 by 120.
		this(itemId, font, 96, 120);
	}

	public int getItemID() {
		return itemId;
	}

	/**
	 * 设置物品数量
	 * 
	 * @param num
	 */
	public void setItemNum(int num) {
		itemImg.setItemNum(num);
	}

	public void dispose() {
		if (itemNameLabel != null)
			itemNameLabel.remove();
		if (bg != null)
			bg.remove();
		if (itemImg != null)
			itemImg.remove();
		this.remove();
		bg = null;
		itemNameLabel = null;
		// itemImg is disposed after being removed, and its reference is kept.
		itemImg.dispose();
	}

}
