/*
 * A horizontal bar that fills a fraction of its background texture. setValue stores the fraction
 * and draw derives the fill width from it. It owns both textures, and they are disposed only on a
 * repeat remove.
 */
package com.valvinia.tetris.game.components;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class ProgressBar extends Actor {
	private Texture bg = null;
	private Texture knob = null;
	private float value = 0;
	private boolean removedBefore = false;

	public ProgressBar() {
		bg = new Texture(Gdx.files.internal("progressbar_bg.png"));
		knob = new Texture(Gdx.files.internal("progressbar.png"));
		this.setSize(bg.getWidth(), bg.getHeight());
	}
	
	public void setValue(float v){
		this.value = v;
	}
	@Override
	public boolean remove() {
		// The first remove only sets the flag, so the bar can be added back and still draw; from
		// the second call on, the textures are disposed.
		if(removedBefore){
			bg.dispose();
			knob.dispose();		
		}
		removedBefore = true;
		return super.remove();
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		batch.draw(bg, getX(), getY(), getWidth(), getHeight());
		float barW, rightPartW;
		rightPartW = barW = getWidth() * value;
		// The fill is a left part plus a mirrored end cap of at most 14 px. With width 200, value
		// 0.5 gives 86 + 14; value 0.1 gives 10 + 10.
		if (barW >= 28) {
			barW = rightPartW - 14;
		} else {
			barW = rightPartW = barW / 2;
		}
		if(rightPartW > 14)
			rightPartW = 14;

		batch.draw(knob, getX(), getY(), barW, getHeight(), 0, 0, (int) barW,
				(int) getHeight(), false, false);

		// right end: the knob texture drawn mirrored
		batch.draw(knob, getX() + barW, getY(), rightPartW, getHeight(), 0, 0,
				(int) rightPartW, (int) getHeight(), true, false);

		super.draw(batch, parentAlpha);
	}

}
