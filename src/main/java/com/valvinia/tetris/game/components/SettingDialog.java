package com.valvinia.tetris.game.components;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.valvinia.core.Assets;
import com.valvinia.tetris.game.Global;
import com.valvinia.tetris.game.manager.TTFontManager;
import com.valvinia.util.Tool;

/**
 * 设置对话框
 */
public class SettingDialog extends PopDialog {
	private Label soundLabel;
	private Button soundBtn;

	public SettingDialog() {
		super("设置", 340, 220);
		setName("SettingDialog");

		String text = "音效";
		// This font has only the glyphs of the label text.
		font = TTFontManager.buildFreeTypeBitmapFont(20, Tool.removeDuplicate(text));
		soundLabel = new Label(text, new Label.LabelStyle(font, Color.WHITE));

		Assets assets = Assets.instance(1);
		// Checked means the sound is on.
		soundBtn = new Button(new Button.ButtonStyle(new TextureRegionDrawable(assets.getRegionFromAtlas("scene1.pack", "sound_off")), null,
				new TextureRegionDrawable(assets.getRegionFromAtlas("scene1.pack", "sound_on"))));
		// With no stored value, the sound counts as on.
		final Preferences prefs = Gdx.app.getPreferences(Global.PREFERENCES);
		// Set before the listener is added, so opening the dialog writes nothing.
		soundBtn.setChecked(prefs.getBoolean("sound", true));
		soundBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// flush writes at once, so each toggle is kept even if the app ends right after.
				prefs.putBoolean("sound", soundBtn.isChecked()).flush();
			}
		});

		// The row is centred in the space between the title and the close button, whose row is
		// the button table's height plus the dialog's 6 spacing.
		float bottom = getButtonTable().getPrefHeight() + 6;
		float top = getHeight() - getPadTop();
		// The label, a 16 px gap, then the button, centred together across the dialog.
		float rowWidth = soundLabel.getWidth() + 16 + soundBtn.getWidth();
		// Example: a bottom of 50 and a top of 180 put the row's middle at 115.
		float rowY = bottom + (top - bottom) / 2f;
		soundLabel.setPosition((getWidth() - rowWidth) / 2f, rowY - soundLabel.getHeight() / 2f);
		soundBtn.setPosition(soundLabel.getX() + soundLabel.getWidth() + 16, rowY - soundBtn.getHeight() / 2f);
		addActor(soundLabel);
		addActor(soundBtn);
	}
}
