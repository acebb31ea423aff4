package com.valvinia.tetris.game.components;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.valvinia.core.Assets;

/**
 * A player's head image in a border, with the sex mark in its lower right corner. An id or sex of
 * -1 clears it.
 */
public class HeadPortrait extends Actor {
	private Assets assets = Assets.instance(1);
	private NinePatch border = new NinePatch(assets.getRegionFromAtlas("tetris.pack", "headborder"), 14, 14, 14, 14);
	private TextureRegion image;
	private TextureRegion sexImage;

	public HeadPortrait() {
		this(60);
	}

	public HeadPortrait(float size) {
		setSize(size, size);
	}

	public void setImage(int id) {
		// Ids above 6 wrap round, so 7 shows the same head as 1. Any id of 0 or less clears the
		// image, not only -1.
		image = id > 0 ? assets.getRegionsFromAtlas("tetris.pack", "head").get((id - 1) % 6) : null;
	}

	public void setSex(int sex) {
		// Wraps like the head: 3 shows the same mark as 1. A value of 0 or less clears the mark.
		sexImage = sex > 0 ? assets.getRegionsFromAtlas("tetris.pack", "sex").get((sex - 1) % 2) : null;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		border.draw(batch, getX(), getY(), getWidth(), getHeight());
		if (image != null) {
			// The image sits inside the border's 4 px frame.
			batch.draw(image, getX() + 4, getY() + 4, getWidth() - 8, getHeight() - 8);
		}
		if (sexImage != null) {
			// The mark is a quarter of the width and sits 2 px in from the right and bottom. At
			// the default 60 px it is 15 px.
			float size = getWidth() / 4;
			batch.draw(sexImage, getX() + getWidth() - size - 2, getY() + 2, size, size);
		}
	}
}
