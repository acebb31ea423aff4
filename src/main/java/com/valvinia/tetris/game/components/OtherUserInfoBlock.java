/*
 * Shows another player's summary next to the inherited head portrait: a background image is placed
 * behind the head, and gold and title captions go to its right, with value labels beside them.
 * setInfo fills the inherited portrait, name and sex, then sets gold and title only when the
 * canvas has a parent. The title label is created on the first setLv call with a font built just
 * for that title's characters, and is rebuilt only when the title text changes. It uses head,
 * canvas and unameLabel from UserInfoBlock.
 */
package com.valvinia.tetris.game.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.valvinia.core.Assets;
import com.valvinia.tetris.game.manager.Lv;
import com.valvinia.tetris.game.manager.TTFontManager;
import com.valvinia.tetris.game.vo.Player;
import com.valvinia.util.Tool;

public class OtherUserInfoBlock extends UserInfoBlock {
	private final Label goldCaption;
	private final Label lvCaption;
	private final Label goldValue;
	private BitmapFont lvNameFont;
	private Label lvValue;
	/**
	 * Field initializers run in textual order, so fontChars must stay above captionFont, which
	 * builds its glyphs from it; the digits let gold values render in the caption font.
	 */
	private String fontChars = Tool.removeDuplicate("金币分值消行职称：0123456789");

	private BitmapFont captionFont = TTFontManager.buildFreeTypeBitmapFont(14,
			fontChars);
	private Image bg;

	public OtherUserInfoBlock(TetrisCanvas canvas) {
		super(canvas);
		Stage stage = canvas.getStage();

		bg = new Image(Assets.instance(1).getRegionFromAtlas("scene1.pack",
				"jbbg"));
		// The background spans the canvas width and the head's height, and toBack keeps it behind
		// actors added earlier.
		bg.setSize(canvas.getWidth(), head.getHeight());
		bg.setPosition(head.getX(), head.getY());
		stage.addActor(bg);
		bg.toBack();

		LabelStyle labelStyle = new LabelStyle(captionFont, Color.WHITE);
		goldCaption = new Label("金币：", labelStyle);
		lvCaption = new Label("职称：", labelStyle);

		lvCaption.setPosition(head.getX() + head.getWidth() + 2, head.getY());
		// In y-up stage coordinates, the gold row sits 18 px above the title row, and both start 2
		// px right of the head.
		goldCaption.setPosition(lvCaption.getX(), lvCaption.getY() + 18);

		goldValue = new Label("", labelStyle);
		// The value takes the width left after the head, the caption and two 2 px gaps; for
		// example, a 300 canvas, 60 head and 40 caption give 196.
		goldValue.setSize(canvas.getWidth() - head.getWidth()
				- goldCaption.getWidth() - 4, goldCaption.getHeight());
		goldValue.setPosition(goldCaption.getX() + goldCaption.getWidth() + 2,
				goldCaption.getY());

		stage.addActor(goldCaption);
		stage.addActor(lvCaption);
		stage.addActor(goldValue);
	}

	public void setGold(int gold) {
		goldValue.setText(String.valueOf(gold));
	}

	/* 设置用户职称 */
	public void setLv(int lv) {
		String name = Lv.getLvName(lv);
		// The first call creates, sizes and stages the label, aligning it with the gold value on
		// the title row.
		if (lvValue == null) {
			lvNameFont = TTFontManager.buildFreeTypeBitmapFont(14,
					Tool.removeDuplicate(name));
			lvValue = new Label(name, new LabelStyle(lvNameFont, Color.WHITE));
			lvValue.setSize(goldValue.getWidth(), goldValue.getHeight());
			lvValue.setPosition(goldValue.getX(), lvCaption.getY());
			canvas.getStage().addActor(lvValue);
		} else {
			String oldText = String.valueOf(lvValue.getText());
			// An unchanged title keeps the current font; a new one gets a fresh font, and an
			// exception while disposing the style's old font is ignored.
			if (!oldText.equals(name)) {
				if (lvNameFont != null)
					lvNameFont.dispose();
				lvNameFont = TTFontManager.buildFreeTypeBitmapFont(14,
						Tool.removeDuplicate(name));
				LabelStyle style = lvValue.getStyle();
				try {
					style.font.dispose();
				} catch (Exception e) {
				}
				style.font = lvNameFont;
				lvValue.setStyle(style);
				lvValue.setText(name);
			}
		}
	}

	/* 第一个参数：头像url，第二个：昵称，第三个：性别 */
	@Override
	public void setInfo(Player info) {
		setUserInfo(info.getHeadimg(), info.getNickname(), info.getSex());
		Group parent = canvas.getParent();
		// Gold and title are set only when the canvas has a parent; otherwise only the inherited
		// info is applied.
		if (parent != null) {
			if (unameLabel != null) {
				unameLabel.setPosition(head.getX() + head.getWidth() + 4,
						head.getY() + (head.getHeight() - unameLabel.getHeight()));
			}
			setGold(info.getGold());
			setLv(info.getLv());
		}
	}

	@Override
	public void clear() {
		// The title label stays null until setLv has run, hence the check.
		if (goldValue != null)
			goldValue.setText("");
		if (lvValue != null)
			lvValue.setText("");
		super.clear();
	}

}
