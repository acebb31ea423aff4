/*
 * Plays a sound loaded under sounds/ in the shared Assets instance, unless the sound preference is
 * false; the preference defaults to on.
 */
package com.valvinia.tetris.game.manager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.valvinia.core.Assets;
import com.valvinia.tetris.game.Global;

public class SoundManager {
	
	private static final Assets assets = Assets.instance(1);
	
	/**播放音效*/
	public static void play(String name) {
		if (!Gdx.app.getPreferences(Global.PREFERENCES).getBoolean("sound", true))
			return;
		Sound sound = assets.get("sounds/" + name, Sound.class);
		sound.play();
	}
}
