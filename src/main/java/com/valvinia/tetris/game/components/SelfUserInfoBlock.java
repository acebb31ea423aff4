package com.valvinia.tetris.game.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.valvinia.tetris.game.manager.ItemManager;
import com.valvinia.tetris.game.manager.Lv;
import com.valvinia.tetris.game.manager.TTFontManager;
import com.valvinia.tetris.game.vo.Player;
import com.valvinia.util.Tool;

/**
 * Info block for the user's own seat: head, nickname, gold, score, title with its level bar, and
 * the item countdowns. The own canvas has no room below it, so everything goes into the free
 * column right of its border, above the control cross.
 */
public class SelfUserInfoBlock extends UserInfoBlock {
	private static final String GOLD_CAPTION = "金币：";
	private static final String SCORE_CAPTION = "分值：";
	private static final String LV_CAPTION = "职称：";
	/** Width of the canvas border on each side of the canvas. */
	private static final float BORDER = 8;
	private static final float PAD = 4;
	/** The countdown column holds six countdowns. */
	private static final int CD_SLOTS = 6;

	/** Only has the glyphs of the captions and digits. */
	private final BitmapFont infoFont;
	private final Label goldLabel;
	private final Label scoreLabel;
	private final Label lvLabel;
	/** Built from the shown title text only, so it is replaced when the title changes. */
	private BitmapFont lvFont;
	private String lvText;
	private final LvBar lvBar;
	private final ItemCDGroup cdGroup;

	public SelfUserInfoBlock(TetrisCanvas canvas) {
		super(canvas);
		// The only glyphs here are the captions and the digits 0 to 9. Gold and score are shown
		// with just these glyphs, so only digits may follow the captions.
		infoFont = TTFontManager.buildFreeTypeBitmapFont(14, Tool.removeDuplicate(GOLD_CAPTION + SCORE_CAPTION + LV_CAPTION + "0123456789"));

		float left = getColumnLeft();
		float right = getColumnRight();
		float top = head.getY() + head.getHeight();
		// The control cross is a square as wide as the column, standing on the stage bottom.
		float bottom = getColumnWidth() + PAD * 2;

		// The countdowns stack down the right edge of the column, from the top of the head to
		// the cross.
		float slot = (top - bottom) / CD_SLOTS;
		// The column is one slot wide and six slots high. Its font holds the glyphs of every item
		// name.
		cdGroup = new ItemCDGroup(slot, slot * CD_SLOTS, TTFontManager.buildFreeTypeBitmapFont(14, ItemManager.getInstance().getAllItemNameText()));
		// The right edge is at the column's right edge and the top is level with the head's top.
		cdGroup.setPosition(right - slot, top - cdGroup.getHeight());
		cdGroup.setTouchable(Touchable.disabled);
		getContainer().addActor(cdGroup);
		// Text rows stop PAD short of the countdown column.
		float textRight = cdGroup.getX() - PAD;

		// Gold and score are the middle and bottom rows beside the head; the nickname is its top
		// row. The labels start with their captions, because an empty label has no line height.
		float textX = head.getX() + head.getWidth() + PAD;
		goldLabel = new Label(GOLD_CAPTION, new LabelStyle(infoFont, Color.WHITE));
		goldLabel.setSize(textRight - textX, goldLabel.getHeight());
		// Centred on the head's height.
		goldLabel.setPosition(textX, head.getY() + (head.getHeight() - goldLabel.getHeight()) / 2);
		scoreLabel = new Label(SCORE_CAPTION, new LabelStyle(infoFont, Color.WHITE));
		scoreLabel.setSize(textRight - textX, scoreLabel.getHeight());
		scoreLabel.setPosition(textX, head.getY());

		// The title has the caption glyphs until setInfo gives it a font with the title's own.
		lvLabel = new Label(LV_CAPTION, new LabelStyle(infoFont, Color.WHITE));
		lvLabel.setSize(textRight - left, lvLabel.getHeight());
		// The title row sits 8 px below the head and spans the full column width, left of the
		// countdowns.
		lvLabel.setPosition(left, head.getY() - PAD * 2 - lvLabel.getHeight());
		lvBar = new LvBar();
		lvBar.setWidth(textRight - left);
		// The bar sits 4 px under the title.
		lvBar.setPosition(left, lvLabel.getY() - PAD - lvBar.getHeight());
	}

	/**
	 * getColumnLeft reads only canvas, so it can run here. getColumnWidth and getColumnRight also
	 * need the container's stage.
	 */
	@Override
	protected void init() {
		// Runs inside the super constructor, before the fields of this class are set.
		head.setSize(60, 60);
		head.setPosition(getColumnLeft(), canvas.getY() + canvas.getHeight() - head.getHeight());
	}

	/** The free column starts at the right edge of the canvas border. */
	private float getColumnWidth() {
		// The container must already be on a stage, because the constructor calls this.
		return getContainer().getStage().getWidth() - (canvas.getX() + canvas.getWidth() + BORDER);
	}

	private float getColumnLeft() {
		return canvas.getX() + canvas.getWidth() + BORDER + PAD;
	}

	private float getColumnRight() {
		return getContainer().getStage().getWidth() - PAD;
	}

	@Override
	public void setInfo(Player info) {
		super.setInfo(info);
		goldLabel.setText(GOLD_CAPTION + info.getGold());
		scoreLabel.setText(SCORE_CAPTION + info.getScore());
		setLv(info.getLv(), info.getScore());
		show(goldLabel);
		show(scoreLabel);
		show(lvLabel);
		show(lvBar);
	}

	/**
	 * Only an actor without a parent is added, so repeated setInfo calls leave the children and
	 * their order unchanged.
	 */
	private void show(Actor actor) {
		if (actor.getParent() == null) {
			getContainer().addActor(actor);
		}
	}

	private void setLv(int lv, int score) {
		String name = Lv.getLvName(lv);
		String text = LV_CAPTION + (name != null ? name : "");
		// The font is rebuilt only when the shown title changes. The same title keeps the font it
		// has.
		if (!text.equals(lvText)) {
			BitmapFont font = TTFontManager.buildFreeTypeBitmapFont(14, Tool.removeDuplicate(text));
			LabelStyle style = lvLabel.getStyle();
			style.font = font;
			lvLabel.setStyle(style);
			if (lvFont != null) {
				// The old font is freed only after the label holds the new one.
				lvFont.dispose();
			}
			lvFont = font;
			lvText = text;
		}
		lvLabel.setText(lvText);

		// The bar runs up to the score of the next level; at the top level, up to that level's
		// own score.
		int max = lv >= Lv.getMaxLv() ? Lv.getMaxLvScore() : Lv.getLvScore(lv + 1);
		// A score past the end would draw the knob outside the bar, so the bar stops full.
		lvBar.set(max, Math.min(score, max));
	}

	/** A countdown of secs seconds for the item; one already running for it is replaced. */
	public void addCd(int itemId, int secs) {
		// Zero or negative seconds adds no countdown.
		if (secs <= 0) {
			return;
		}
		ItemCD cd = new ItemCD();
		// The id must be set before the group takes the countdown, because the group keys it by id.
		cd.setData(itemId, secs);
		cdGroup.addActor(cd);
	}

	public void clearCd() {
		cdGroup.clear();
	}

	@Override
	public void clear() {
		// The rows are emptied and taken off the container. The next setInfo adds them back
		// through show.
		super.clear();
		goldLabel.setText("");
		goldLabel.remove();
		scoreLabel.setText("");
		scoreLabel.remove();
		lvLabel.setText("");
		lvLabel.remove();
		lvBar.remove();
		clearCd();
	}
}
