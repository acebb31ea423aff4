/*
 * Shows a round picker: a background ring that turns 5 degrees every 0.1 seconds, with one
 * ItemButton per item spaced evenly on a circle of radius or around the centre (ox, oy).
 * setData(target, items) stores the target player and rebuilds the buttons from rows of {itemId,
 * count}, and updateItemNum later changes one button's count. A click on a button with a positive
 * id fires a click_item TriggerEvent to this panel's own listeners and sets target to -1. A click
 * on the bare panel inside the circle sets target to -1 and removes the panel from its stage.
 */
package com.valvinia.tetris.game.components;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.valvinia.core.Assets;
import com.valvinia.core.ui.CircleButton;
import com.valvinia.core.ui.TriggerListener;
import com.valvinia.tetris.game.manager.ItemManager;
import com.valvinia.util.CallBackRunnable;

/**
 * 道具选择面板
 * 
 */
public class ItemSelectPanel extends Group {

	/**
	 * Name of the TriggerEvent that dispatchEvent sends when an item is picked; its payload is the
	 * item id.
	 */
	public static final String click_item = "click_item";

	/**
	 * Centre of the panel in local coordinates, kept equal to half the size by the setSize,
	 * setWidth and setHeight overrides; setData and hit both measure from it.
	 */
	private float ox;
	private float oy;
	/**
	 * Set by setData and reset to -1 when the panel is closed or an item is picked, so
	 * getTargetPlayer returns -1 once a click has been handled.
	 */
	private int target = 0;// 哪个玩家的
	private Action action = null;
	private ItemSelectPanel panel;
	private BitmapFont itemBtnFont;
	private float itemBtnSize;
	private Background bg;
	/**
	 * Radius of the button circle, scaled with the background; it also bounds the clickable area
	 * in hit.
	 */
	private float or;
	private ClickListener itemClickListener;
	/**
	 * Buttons keyed by item id, so updateItemNum can find a button without walking the children.
	 */
	private IntMap<ItemButton> btsMap;

	public ItemSelectPanel(float size, float itemBtnSize, BitmapFont itemBtnFont) {
		setSize(size, size);
		this.panel = this;
		this.itemBtnFont = itemBtnFont;
		this.itemBtnSize = itemBtnSize;
		this.bg = new Background();
		float textureBgSize = bg.getWidth();
		// The ring is half a button smaller than the panel, which leaves room for buttons centred
		// near its edge.
		float bgSize = size - (itemBtnSize / 2f);
		bg.setSize(bgSize, bgSize);
		bg.setPosition((size - bgSize) / 2f, (size - bgSize) / 2f);
		float bgScale = bgSize / textureBgSize;
		// The radius is a fixed distance in texture pixels times the scale from texture size to
		// drawn size.
		this.or = 163f * bgScale;
		this.addActor(bg);

		action(bg);

		// With the ring untouchable, hit returns the panel itself for clicks on empty space, and
		// the listener reads that as a request to close.
		bg.setTouchable(Touchable.disabled);

		itemClickListener = new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Actor actor = event.getTarget();
				// The target is the panel only when the click is inside the radius but misses
				// every button, because hit drops panel hits outside the circle.
				if (actor == panel) {
					if (actor.getStage() != null) {
						// 关闭物品选择面板
						target = -1;
						remove();
					}
					return;
				}
				if (actor instanceof ItemButton) {
					// 选中一个道具
					ItemButton bt = (ItemButton) actor;
					// Ids of 0 or below send no event and leave target unchanged; a button with
					// count 0 is also untouchable after setNum.
					if (bt.getId() > 0) {
						// 0 禁用按钮
						TriggerListener.TriggerEvent<Integer> evt = new TriggerListener.TriggerEvent<Integer>(click_item, bt.getId());
						panel.dispatchEvent(evt);
						// 关闭物品选择面板
						target = -1;
					}
				}
			}

		};
		btsMap = new IntMap<ItemSelectPanel.ItemButton>();
		this.addListener(itemClickListener);
	}

	private void dispatchEvent(Event event) {
		// notify with capture false calls only this panel's own listeners and does not bubble the
		// event to parent actors, so whoever wants click_item must add a listener to this panel.
		event.setTarget(this);
		this.notify(event, false);
	}

	private void action(final Background bg) {
		// Dropping the previous action first means a second call never leaves two rotation chains
		// running.
		if (action != null)
			bg.removeAction(action);
		// 每0.1秒旋转背景5度
		action = Actions.sequence(Actions.delay(0.1f), Actions.run(new CallBackRunnable<Background>(bg) {
			@Override
			public void run() {
				float angle = param.getRotation() + 5;
				// Wrapping to 0 keeps the rotation inside [0, 360) however long the panel stays
				// open.
				if (angle >= 360) {
					angle = 0;
				}
				param.setRotation(angle);
				// Each step schedules the next one, so the ring keeps turning for as long as the
				// background stays in the action loop.
				action(param);
				param = null;
			}
		}));
		bg.addAction(action);
	}

	@Override
	public void setWidth(float width) {
		// Updates the centre before the size changes, so hit and setData always use the current
		// middle.
		ox = width / 2f;
		super.setWidth(width);
	}

	@Override
	public void setHeight(float height) {
		oy = height / 2f;
		super.setHeight(height);
	}

	@Override
	public void setSize(float width, float height) {
		ox = width / 2f;
		oy = height / 2f;
		super.setSize(width, height);
	}

	/**
	 * 点击后，获取目标玩家
	 * 
	 * @return 玩家编号 -1为无效
	 */
	public int getTargetPlayer() {
		return target;
	}

	private void setData(Array<int[]> items) {
		// or is 0 or below when size is no more than half a button, and then no buttons are built.
		if (or <= 0) {
			return;
		}
		int n = items.size;
		float equalAngle = 360f / n;
		// Starting angle example: 4 items give 90 degrees apart and a start of 0, placing buttons
		// at 0, 90, 180 and 270 degrees; 3 items give 120 apart, a start of 30, then 150 and 270.
		float angle = Math.abs(90 - equalAngle);
		// Old buttons are removed from the group before the map is cleared; otherwise they would
		// stay on screen with no map entry.
		IntMap.Entries<ItemButton> entries = btsMap.entries();
		while (entries.hasNext) {
			IntMap.Entry<ItemButton> entry = entries.next();
			ItemButton ibt = entry.value;
			ibt.remove();
		}
		btsMap.clear();
		for (int i = 0; i < n; i++) {
			float rad = MathUtils.degRad * angle;
			// Positions are cut to whole units before the button is centred on them.
			int xx = (int) (ox + or * MathUtils.cos(rad));
			int yy = (int) (oy + or * MathUtils.sin(rad));

			angle += equalAngle;

			int itemId = items.get(i)[0];
			int itemNum = items.get(i)[1];

			ItemButton bt = new ItemButton(itemId, itemBtnFont);
			bt.setSize(itemBtnSize, itemBtnSize);
			bt.setPosition(xx - (itemBtnSize / 2f), yy - (itemBtnSize / 2f));
			bt.setNum(itemNum);
			this.addActor(bt);
			// A repeated item id replaces the map entry, so updateItemNum reaches only the last
			// button built for that id.
			btsMap.put(itemId, bt);
		}
	}

	public void setData(int targetPlayer, Array<int[]> items) {
		this.target = targetPlayer;
		setData(items);
	}

	public void updateItemNum(int itemId, int num) {
		ItemButton bt = btsMap.get(itemId);
		// An id that has no button is ignored.
		if (bt != null) {
			bt.setNum(num);
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
	}

	@Override
	public Actor hit(float x, float y, boolean touchable) {
		Actor hit = super.hit(x, y, touchable);
		// Only hits on the panel itself are filtered, which turns the square bounds into a circle
		// of radius or; hits on buttons pass through even at the corners.
		if (hit == this) {
			float dx = x - ox;
			float dy = y - oy;
			float dist = (float) Math.sqrt((dx * dx) + (dy * dy));
			if (dist > or) {
				hit = null;
			}
		}
		return hit;
	}

	class Background extends Actor {

		private TextureRegion region;

		public Background() {
			// The actor starts at the region's pixel size; the panel constructor reads that size
			// to work out the scale and then resizes it.
			region = Assets.instance(1).getRegionFromAtlas("tetris.pack", "cir");
			setSize(region.getRegionWidth(), region.getRegionHeight());
		}

		@Override
		public void draw(Batch batch, float parentAlpha) {
			if (region != null) {
				float ox = getWidth() / 2f;
				float oy = getHeight() / 2f;
				// Drawn at the actor's size with its centre as origin, so getRotation turns the
				// ring in place.
				batch.draw(region, getX(), getY(), ox, oy, getWidth(), getHeight(), 1.0f, 1.0f, getRotation());
				super.draw(batch, parentAlpha);
			}
		}
	}

	class ItemButton extends CircleButton {
		private TextureRegion[] numRegions;
		private int id = 0;
		private boolean enable = true;
		private int num = -1;
		private float numRegionsWidth = 0f;
		private float numRegionsHeight = 0f;

		/**
		 * 创建一個按钮
		 * 
		 * @param id
		 *            0为禁用按钮 禁用后的效果和按键的禁用效果是一样的。
		 * @param font
		 *            文本字体
		 */
		public ItemButton(int id, BitmapFont font) {
			// The label shows the item's name from ItemManager; the up and down looks come from
			// item_bt0 and item_bt1, and no checked look is given.
			super(ItemManager.getInstance().getItem(id).getName(), new TextButton.TextButtonStyle(new TextureRegionDrawable(Assets.instance(1).getRegionFromAtlas("tetris.pack", "item_bt0")),
					new TextureRegionDrawable(Assets.instance(1).getRegionFromAtlas("tetris.pack", "item_bt1")), null, font));
			this.getStyle().disabled = new TextureRegionDrawable(Assets.instance(1).getRegionFromAtlas("tetris.pack", "item_bt2"));
			this.id = id;
			// The label must not take hits, or the click target would be the Label and the panel's
			// instanceof ItemButton check would fail.
			this.getLabel().setTouchable(Touchable.disabled);
		}

		public ItemButton(int id, Drawable up, Drawable down, Drawable checked) {
			super(up, down, checked);
			this.id = id;
		}

		public ItemButton(int id) {
			this(id, null);
		}

		/**
		 * A disabled button is also checked and untouchable, so it shows the disabled look and
		 * clicks pass through it; all of this is skipped when the style is null.
		 */
		public void setEnable(boolean b) {
			this.enable = b;
			Button.ButtonStyle style = this.getStyle();
			if (style != null) {
				if (!enable) {
					this.setDisabled(true);
					this.setChecked(true);
					this.setTouchable(Touchable.disabled);
				} else {
					this.setDisabled(false);
					this.setChecked(false);
					this.setTouchable(Touchable.enabled);
				}
			}
		}

		public int getId() {
			return id;
		}

		public void setNum(int value) {
			// Negatives count as 0; because num starts at -1, the first call always runs, even
			// with 0.
			if (value < 0) {
				value = 0;
			}
			if (num != value) {
				num = value;
				String strVal = String.valueOf(value);
				// One digit region per character; for example 12 loads num1 and num2, and their
				// widths add up to give the total width.
				numRegions = new TextureRegion[strVal.length()];
				numRegionsWidth = 0f;
				for (int i = 0; i < numRegions.length; i++) {
					numRegions[i] = Assets.instance(1).getRegionFromAtlas("nums.pack", "num" + strVal.substring(i, i + 1));
					numRegionsWidth += numRegions[i].getRegionWidth();
				}
				numRegionsHeight = numRegions[0].getRegionHeight();

				// A count of 0 disables the button, and any positive count enables it again.
				if (num == 0) {
					setEnable(false);
				} else {
					setEnable(true);
				}
			}
		}

		@Override
		public void draw(Batch batch, float parentAlpha) {
			super.draw(batch, parentAlpha);
			if (numRegions != null) {
				float startX;
				float startY;
				// Digits are scaled to a quarter of the button height and centred across it, 8
				// units above its bottom. For example, on an 80-unit button, digits 40 pixels high
				// and 30 wide in total are drawn 20 high and 15 wide, starting 32.5 units in.
				float scaleHeight = getHeight() * 0.25f;
				float numScale = scaleHeight / numRegionsHeight;
				float numW = numRegionsWidth * numScale;
				float numH = scaleHeight;
				startX = getX() + ((getWidth() - numW) / 2);
				startY = getY() + 8;

				float regionW;
				for (int i = 0; i < numRegions.length; i++) {
					regionW = numRegions[i].getRegionWidth() * numScale;
					batch.draw(numRegions[i], startX, startY, regionW, numH);
					startX += regionW;
				}
			}
		}

	}
}
