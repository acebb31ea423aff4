/*
 * A scene2d actor that shows the frames of a libgdx Animation and advances its own clock in draw()
 * by the frame delta while playing. The current frame is drawn on every draw call, even when
 * paused or stopped. When a non-LOOP animation ends, the actor stops, runs the end callback and
 * can remove itself. play() restarts from the first frame, while resume() continues from the
 * stored time.
 */
package com.valvinia.core.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;

/**
 * 帧动画播放器
 * 
 */
public class FrameAnimationPlayer extends Actor {

	private Animation animation;

	/**
	 * Seconds played; it grows only in draw calls, so an actor that is not drawn does not advance.
	 */
	private float stateTime = 0; // 类似于计时器

	private boolean playing = false;

	private boolean endRemove = false;

	private Runnable endRunnable = null;

	public FrameAnimationPlayer(float width, float height, Animation animation) {
		setSize(width, height);
		this.animation = animation;
		// Touch is disabled so touches pass through to actors beneath it.
		setTouchable(Touchable.disabled);
	}

	public FrameAnimationPlayer(Animation animation) {
		this.animation = animation;
		setTouchable(Touchable.disabled);
	}

	public FrameAnimationPlayer(float width, float height, float frameDuration, Array<? extends TextureRegion> keyFrames) {
		this(width, height, new Animation(frameDuration, keyFrames));
	}

	public FrameAnimationPlayer(float width, float height, float frameDuration, Array<? extends TextureRegion> keyFrames,
			Animation.PlayMode playMode) {
		this(width, height, new Animation(frameDuration, keyFrames, playMode));
	}

	public FrameAnimationPlayer(float width, float height, float frameDuration, TextureRegion... keyFrames) {
		this(width, height, new Animation(frameDuration, keyFrames));
	}

	public FrameAnimationPlayer(float width, float height, float frameDuration, Animation.PlayMode playMode,
			TextureRegion... keyFrames) {
		this(width, height, frameDuration, new Array<TextureRegion>(keyFrames), playMode);
	}

	/**
	 * 设置播放结束后执行
	 */
	public void setPlayEndAfter(Runnable r) {
		endRunnable = r;
	}

	/**
	 * 设置播放结束后移除
	 */
	public void setPlayEndAfter(boolean isRemove) {
		endRemove = isRemove;
	}

	public void play() {
		stateTime = 0;
		playing = true;
	}

	public void pause() {
		playing = false;
	}

	public void resume() {
		playing = true;
	}

	public void stop() {
		playing = false;
		stateTime = 0;
	}

	public boolean remove() {
		stop();
		return super.remove();
	}

	public void draw(Batch batch, float parentAlpha) {
		if (playing) {
			stateTime += Gdx.graphics.getDeltaTime(); // 累计帧运行时间
		}
		if (null != animation) {
			TextureRegion keyFrame = animation.getKeyFrame(stateTime);
			// With no size set, the actor takes the pixel size of the current frame's region.
			if (getWidth() == 0 || getHeight() == 0) {
				setSize(keyFrame.getRegionWidth(), keyFrame.getRegionHeight());
			}
			batch.draw(keyFrame, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(),
					getRotation());
			// The clock returns to 0 on every finish; e.g. five frames of 0.1 s finish once it
			// reaches 0.5 s. Only the LOOP mode keeps playing, and every other mode stops here.
			// The callback runs before the optional removal.
			if (animation.isAnimationFinished(stateTime)) {
				stateTime = 0;
				if (!animation.getPlayMode().equals(Animation.PlayMode.LOOP)) {
					playing = false;
					if (null != endRunnable) {
						endRunnable.run();
					}
					if (endRemove) {
						remove();
					}
				}
			}
		}
	}

}
