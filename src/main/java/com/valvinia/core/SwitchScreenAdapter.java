package com.valvinia.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.StretchViewport;

/**
 * A screen drawn by its own 800 x 480 stage. The Escape and back keys call back().
 */
public abstract class SwitchScreenAdapter extends ScreenAdapter {
	/**
	 * Stage units. The StretchViewport stretches them to any window size without keeping the
	 * aspect ratio.
	 */
	public static final float STAGE_WIDTH = 800, STAGE_HEIGHT = 480;

	/**
	 * Created before the subclass constructor runs, so init() can add actors to it.
	 */
	protected Stage stage = new Stage(new StretchViewport(STAGE_WIDTH, STAGE_HEIGHT));

	/** Builds the screen's actors; subclasses call it from their constructors. */
	protected void init() {
		// The stage hears keys only while it is the input processor, which show() sets.
		stage.addListener(new InputListener() {
			@Override
			public boolean keyDown(InputEvent event, int keycode) {
				if (keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACK) {
					back();
					// Returning true marks the key handled.
					return true;
				}
				return false;
			}
		});
	}

	/** Closes the last display: the dialog on top, or this screen. */
	protected void back() {
		GameAdapter.back();
	}

	/**
	 * Subclasses may return another processor, for example to put one in front of the stage.
	 */
	protected InputProcessor getInputProcessor() {
		return stage;
	}

	@Override
	public void show() {
		Gdx.input.setInputProcessor(getInputProcessor());
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		stage.act(delta);
		stage.draw();
	}

	@Override
	public void resize(int width, int height) {
		// Passing true centres the camera, so stage point 0,0 is the lower left of the view.
		stage.getViewport().update(width, height, true);
	}

	@Override
	public void dispose() {
		stage.dispose();
	}
}
