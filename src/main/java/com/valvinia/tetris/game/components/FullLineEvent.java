package com.valvinia.tetris.game.components;

import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

/**
 * Fired by a canvas when pieces fill rows; carries how many.
 */
public class FullLineEvent extends ChangeListener.ChangeEvent {
	/**
	 * A ChangeEvent, so ChangeListeners on the canvas or its parents receive it.
	 */
	private final int lines;

	public FullLineEvent(int lines) {
		this.lines = lines;
	}

	public int getLineCount() {
		return lines;
	}
}
