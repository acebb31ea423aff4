package com.valvinia.tetris.game.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.valvinia.core.Assets;

/**
 * 开始/准备按钮. The text is "start", "ready" or "cancel", and MainScreen compares getText() with
 * these words.
 */
public class StartOrReadyButton extends TextButton {
	/** The text shown before the last change, or null while the text has never changed. */
	private String oldText;

	public StartOrReadyButton() {
		// Starts as "ready". oldText stays null until the text first changes.
		super("ready", createStyle());
		// Touches land on the button itself, which MainScreen's listener looks for as the target.
		getLabel().setTouchable(Touchable.disabled);
	}

	private static TextButtonStyle createStyle() {
		Assets assets = Assets.instance(1);
		TextButtonStyle style = new TextButtonStyle(new TextureRegionDrawable(assets.getRegionFromAtlas("tetris.pack", "start_bt1")),
				new TextureRegionDrawable(assets.getRegionFromAtlas("tetris.pack", "start_bt2")), null, new BitmapFont());
		style.fontColor = Color.WHITE;
		return style;
	}

	/**
	 * Setting the text already shown keeps the remembered text, so a repeated state message does not
	 * lose the text setToOldText goes back to.
	 */
	@Override
	public void setText(String text) {
		// getText() returns a CharSequence, so it is turned into a String for equals.
		String currText = String.valueOf(getText());
		if (!currText.equals(text)) {
			// Example: "ready" to "cancel" remembers "ready". A second "cancel" keeps it.
			oldText = currText;
		}
		super.setText(text);
	}

	/** Shows the text again that was shown before the last change; "ready" after "cancel", for example. */
	public void setToOldText() {
		// Before the first change, this does nothing.
		if (oldText != null) {
			setText(oldText);
		}
	}
}
