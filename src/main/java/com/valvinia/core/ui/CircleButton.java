/*
 * A text button whose hits are limited to a circle of radius half its width, centred in its
 * bounds.
 */
package com.valvinia.core.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

/**
 * 圆形区域点击按钮
 * 
 */
public class CircleButton extends TextButton {

	public CircleButton(Drawable up, Drawable down, Drawable checked) {
		this("", new TextButton.TextButtonStyle(up, down, checked, null));
	}

	public CircleButton(String text, TextButton.TextButtonStyle style) {
		super(text, style);
	}

	@Override
	public Actor hit(float x, float y, boolean touchable) {
		Actor hit = super.hit(x, y, touchable); // 判断矩形范围内点击
		if (hit != null) {
			float xCenter = getWidth() / 2, yCenter = getHeight() / 2;
			float r = xCenter;
			float xDec = x - xCenter, yDec = y - yCenter;
			float dis = (float) Math.sqrt(xDec * xDec + yDec * yDec);
			// Points inside the bounds but beyond the radius are rejected; e.g. a 100x100 button
			// hit at (90,90) is 56.6 from the centre, over 50, so it returns null.
			if (dis > r) {
				hit = null;
			}
		}
		return hit;
	}

}
