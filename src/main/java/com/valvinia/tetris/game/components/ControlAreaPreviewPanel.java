package com.valvinia.tetris.game.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

/**
 * The next-shape preview in the middle of the control cross. Its background lights up while a
 * control button is held.
 */
public class ControlAreaPreviewPanel extends PreviewPanel {
	/**
	 * Dark while idle and light while pressed, both at 0.3 alpha.
	 */
	private static final Color NORMAL_COLOR = new Color(0, 0, 0, 0.3f);
	private static final Color PRESSED_COLOR = new Color(1, 1, 1, 0.3f);

	private final Drawable normalBg;
	private final Drawable pressedBg;

	public ControlAreaPreviewPanel(float size, int cells) {
		super(size, cells, NORMAL_COLOR);
		// bg is the background the superclass built from NORMAL_COLOR.
		normalBg = bg;
		// Both backgrounds are baked once; setState then only swaps them, instead of baking a new
		// texture on every touch.
		setBackground(PRESSED_COLOR);
		pressedBg = bg;
		setBackground(normalBg);
		// The panel covers the inner ends of the arrows, so touches go through to the buttons.
		setTouchable(Touchable.disabled);
	}

	public void setState(boolean pressed) {
		setBackground(pressed ? pressedBg : normalBg);
	}
}
