package com.valvinia.tetris.game.components;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.valvinia.core.Assets;
import com.valvinia.core.ui.FrameAnimationPlayer;

/**
 * A spinning gold coin, as large as its frames. It loops until it is removed.
 */
public class GoldCoinAnimation extends FrameAnimationPlayer {
	/** One turn of the six frames takes 0.36 s. */
	private static final float FRAME_DURATION = 0.06f;

	public GoldCoinAnimation() {
		// first() throws when coin.pack holds no "coin" region.
		this(Assets.instance(1).getRegionsFromAtlas("coin.pack", "coin"));
	}

	private GoldCoinAnimation(Array<TextureAtlas.AtlasRegion> frames) {
		// All frames are drawn at the first frame's size, at 0.06 s each.
		super(frames.first().getRegionWidth(), frames.first().getRegionHeight(), FRAME_DURATION, frames, Animation.PlayMode.LOOP);
	}
}
