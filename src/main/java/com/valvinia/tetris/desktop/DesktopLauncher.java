/*
 * Desktop entry point: an LWJGL window titled Tetris, 800 x 480 like the screens' stage, running
 * TetrisGame.
 */
package com.valvinia.tetris.desktop;

import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.valvinia.tetris.game.TetrisGame;

/**
 * Starts the game in a 800 x 480 window.
 */
public class DesktopLauncher {
	public static void main(String[] args) {
		LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
		config.title = "Tetris";
		config.width = 800;
		config.height = 480;
		new LwjglApplication(new TetrisGame(), config);
	}
}
