/*
 * Draws an experience bar: a nine-patch background, a fill texture cut into a left cap, a
 * stretched middle and a right cap, and the text "Exp: value/max" centred on top. setMax, setValue
 * and set store the numbers and rebuild the text and its bounds only when they change. draw fills
 * value/max of the width and shows nothing but the background until max is positive and value is
 * not negative. The bar owns its BitmapFont, which dispose releases; its textures come from
 * Assets.
 */
package com.valvinia.tetris.game.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.valvinia.core.Assets;

public class LvBar extends Actor {

	private BitmapFont font;
	private BitmapFont.TextBounds bounds;
	private String drawText;
	private Drawable bg;
	private Texture knob;
	/**
	 * Width in pixels of each fill cap, also used for the background nine-patch edges.
	 */
	private int capWidth = 8;
	/**
	 * The -1 starting values make draw show only the background until real numbers arrive.
	 */
	private float max = -1;
	private float value = -1;

	public LvBar() {
		font = new BitmapFont();
		Assets assets = Assets.instance(1);
		Texture bgTexture = assets.get("pgbg.png", Texture.class);
		// NinePatch takes left, right, top and bottom edge sizes, so the bottom edge is one pixel
		// taller than the others.
		bg = new NinePatchDrawable(new NinePatch(bgTexture, capWidth, capWidth, capWidth, capWidth + 1));
		knob = assets.get("pgknob.png", Texture.class);
		setSize(bgTexture.getWidth(), bgTexture.getHeight());
		font.setColor(Color.GREEN);
	}

	/** The maximum value. */
	public void setMax(float max) {
		if (this.max != max) {
			this.max = max;
			updateTextBounds();
		}
	}

	/** The current value. */
	public void setValue(float value) {
		if (this.value != value) {
			this.value = value;
			updateTextBounds();
		}
	}

	/** The maximum and the current value. */
	public void set(float max, float value) {
		// Changing both values at once builds the text only one time.
		if (this.max != max || this.value != value) {
			this.max = max;
			this.value = value;
			updateTextBounds();
		}
	}

	protected void updateTextBounds() {
		// Both numbers are cut to whole values, so a change in the fraction alone leaves the text
		// and bounds as they were.
		String text = "Exp: " + (int) value + "/" + (int) max;
		if (!text.equals(drawText)) {
			drawText = text;
			bounds = font.getBounds(drawText);
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		bg.draw(batch, getX(), getY(), getWidth(), getHeight());
		if (max <= 0 || value < 0) {
			return;
		}
		// Fill width example: a 200-wide bar with max 100 and value 50 fills 100 units.
		float knobWidth = value * getWidth() / max;
		if (knobWidth <= capWidth) {
			// A fill no wider than one cap takes that many pixels from the texture's left edge
			// without stretching.
			batch.draw(knob, getX(), getY(), knobWidth, getHeight(), 0, 0, (int) knobWidth, (int) getHeight(), false, false);
		} else {
			// 左边角
			batch.draw(knob, getX(), getY(), capWidth, getHeight(), 0, 0, capWidth, (int) getHeight(), false, false);
			int cutSrcX = capWidth;
			// The middle source slice leaves out both capWidth-wide caps and is stretched to fit.
			int cutSrcWidth = knob.getWidth() - (capWidth * 2);
			// Where the right cap would begin; in the 200-wide example this is 192.
			float drawedWidth = getWidth() - capWidth;
			// 中间
			if (knobWidth <= drawedWidth) {
				// Value 50 gives 100 units: the middle slice is stretched over 92 units after the
				// left cap, and no right cap is drawn.
				batch.draw(knob, getX() + capWidth, getY(), knobWidth - capWidth, getHeight(), cutSrcX, 0, cutSrcWidth, (int) getHeight(), false, false);
			} else if (knobWidth > drawedWidth) {
				batch.draw(knob, getX() + capWidth, getY(), getWidth() - (capWidth * 2), getHeight(), cutSrcX, 0, cutSrcWidth, (int) getHeight(), false, false);
				// 右边角
				float offset = knobWidth - drawedWidth;
				cutSrcX = knob.getWidth() - capWidth;
				cutSrcWidth = (int) offset;
				batch.draw(knob, getX() + drawedWidth, getY(), offset, getHeight(), cutSrcX, 0, cutSrcWidth, (int) getHeight(), false, false);
			}
		}
		if (drawText != null) {
			// font.draw takes y as the top of the text, so adding bounds.height to the bottom of a
			// centred box centres the text vertically, with 1 more unit of lift.
			font.draw(batch, drawText, getX() + (getWidth() - bounds.width) / 2, getY() + (getHeight() - bounds.height) / 2 + bounds.height + 1);
		}
		super.draw(batch, parentAlpha);
	}

	public void dispose() {
		// Only the font is disposed here; the textures stay with Assets.
		font.dispose();
	}

}
