/*
 * A plain button drawn with close_btn1 when up and close_btn2 when pressed, both from scene1.pack
 * in asset set 1, loaded if needed.
 */
package com.valvinia.tetris.game.components;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.valvinia.core.Assets;

/**
 * The button that closes a dialog.
 */
public class CloseButton extends Button {

	public CloseButton() {
		super(new TextureRegionDrawable(Assets.instance(1).getRegionFromAtlas("scene1.pack", "close_btn1")),
				new TextureRegionDrawable(Assets.instance(1).getRegionFromAtlas("scene1.pack", "close_btn2")));
	}
}
