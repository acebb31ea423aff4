/*
 * Immutable holder for ten values fixed at construction: a start point (x1, y1), an end point (x2,
 * y2), an interval, an amount, a max and min scale, an index and a duration; none of them is
 * validated.
 */
package com.valvinia.tetris.game.screens;

class EffectAnimationParam {

	/**
	 * 开始位置点横轴
	 */
	public final float x1;

	/**
	 * 开始位置点纵轴
	 */
	public final float y1;

	/**
	 * 结束位置点横轴
	 */
	public final float x2;

	/**
	 * 结束位置点纵轴
	 */
	public final float y2;

	public final float interval;

	public final int amount;

	public final float maxScale;
	public final float minScale;

	public final int index;
	public final float duration;

	public EffectAnimationParam(float x1, float y1, float x2, float y2,
			float interval, int amount, float maxScale, float minScale,
			int index, float duration) {
		super();
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
		this.interval = interval;
		this.amount = amount;
		this.maxScale = maxScale;
		this.minScale = minScale;
		this.index = index;
		this.duration = duration;
	}

}
