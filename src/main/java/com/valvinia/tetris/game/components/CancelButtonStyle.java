/*
 * An ImageButton style using the cancel_btn1 region of scene1.pack from asset set 1 when up and
 * cancel_btn2 when pressed; the atlas loads on the spot if needed.
 */
package com.valvinia.tetris.game.components;

import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.valvinia.core.Assets;

/**
 * The look of a dialog's cancel button.
 */
public class CancelButtonStyle extends ImageButton.ImageButtonStyle {

	public CancelButtonStyle() {
		super(new TextureRegionDrawable(Assets.instance(1).getRegionFromAtlas("scene1.pack", "cancel_btn1")),
				new TextureRegionDrawable(Assets.instance(1).getRegionFromAtlas("scene1.pack", "cancel_btn2")), null, null, null, null);
	}
}
