/*
 * Builds an image button style whose up image is submit_btn1 and down image submit_btn2 from
 * scene1.pack, with the other four drawables left null.
 */
package com.valvinia.tetris.game.components;

import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.valvinia.core.Assets;

/**
 * The look of a dialog's OK button.
 */
public class SubmitButtonStyle extends ImageButton.ImageButtonStyle {

	public SubmitButtonStyle() {
		super(new TextureRegionDrawable(Assets.instance(1).getRegionFromAtlas("scene1.pack", "submit_btn1")),
				new TextureRegionDrawable(Assets.instance(1).getRegionFromAtlas("scene1.pack", "submit_btn2")), null, null, null, null);
	}
}
