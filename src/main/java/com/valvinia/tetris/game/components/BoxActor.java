/*
 * A square actor that draws its region stretched over its bounds; the region can be swapped at any
 * time, and a null region draws nothing, leaving the cell empty.
 */
package com.valvinia.tetris.game.components;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * One cell of a canvas, drawn with its box region.
 */
public class BoxActor extends Actor {
	private TextureRegion boxRegion;

	public BoxActor(float size, TextureRegion boxRegion) {
		setSize(size, size);
		this.boxRegion = boxRegion;
	}

	public TextureRegion getBoxRegion() {
		return boxRegion;
	}

	public void setBoxRegion(TextureRegion boxRegion) {
		this.boxRegion = boxRegion;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (boxRegion != null) {
			batch.draw(boxRegion, getX(), getY(), getWidth(), getHeight());
		}
	}
}
