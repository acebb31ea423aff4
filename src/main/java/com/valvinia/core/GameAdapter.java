package com.valvinia.core;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.utils.Array;
import com.valvinia.Facade;

/**
 * The application's base. It keeps the displays, the screens and the dialogs shown over them, in
 * the order they were shown; back closes the last one.
 */
public abstract class GameAdapter extends Game {
	/**
	 * The last GameAdapter constructed; the static methods do nothing until one exists.
	 */
	private static GameAdapter instance;

	/**
	 * Holds screens and dialogs, oldest first; the last element is the top.
	 */
	private final Array<Object> displays = new Array<Object>();

	public GameAdapter() {
		instance = this;
	}

	public static Object getLastDisplay() {
		return instance == null || instance.displays.size == 0 ? null : instance.displays.peek();
	}

	/** The index of the last display of that class, or -1. */
	public static int getDisplayIndex(Class<?> type) {
		if (instance != null) {
			for (int i = instance.displays.size - 1; i >= 0; i--) {
				if (instance.displays.get(i).getClass() == type) {
					return i;
				}
			}
		}
		return -1;
	}

	/** Drops the displays after index: dialogs leave their stage, screens are disposed. */
	public static void removeDisplayFromLastTo(int index) {
		if (instance == null) {
			return;
		}
		// An index of -1 drops everything. For [screen A, screen B, dialog], index 0 leaves
		// [screen A].
		while (instance.displays.size - 1 > index) {
			Object display = instance.displays.pop();
			if (display instanceof Dialog) {
				((Dialog) display).remove();
			} else if (display instanceof SwitchScreenAdapter) {
				disposeLater((SwitchScreenAdapter) display);
			}
		}
		// The last remaining screen becomes current again.
		instance.showLastScreen();
	}

	/**
	 * Closes the last display: a dialog is hidden, a screen gives way to the screen before it, and
	 * the program ends when none is left.
	 */
	public static void back() {
		if (instance == null) {
			return;
		}
		Array<Object> displays = instance.displays;
		if (displays.size > 0) {
			Object display = displays.pop();
			if (display instanceof Dialog) {
				((Dialog) display).hide();
			} else if (display instanceof SwitchScreenAdapter) {
				disposeLater((SwitchScreenAdapter) display);
			}
		}
		// Also reached when back is pressed with nothing shown, which ends the program.
		if (displays.size == 0) {
			Gdx.app.exit();
		} else {
			instance.showLastScreen();
		}
	}

	/**
	 * A screen may be closed from its own stage's events or actions, so it is disposed on the next
	 * frame, once it is no longer drawn.
	 */
	private static void disposeLater(final SwitchScreenAdapter screen) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				screen.dispose();
			}
		});
	}

	/** Shows a screen over the displays; with replace, the current screen is disposed first. */
	protected void showScreen(SwitchScreenAdapter screen, boolean replace) {
		// The current screen also leaves the displays, so back never returns to it.
		if (replace && getScreen() != null) {
			displays.removeValue(getScreen(), true);
			disposeLater((SwitchScreenAdapter) getScreen());
		}
		displays.add(screen);
		setScreen(screen);
	}

	/** Shows the dialog on the current screen's stage, keeping the size and place it was given. */
	protected void showDialog(Dialog dialog) {
		SwitchScreenAdapter screen = (SwitchScreenAdapter) getScreen();
		if (screen == null) {
			return;
		}
		// Dialog.show packs and centres the dialog, so the size and place it was given are saved
		// and put back afterwards.
		float x = dialog.getX(), y = dialog.getY(), width = dialog.getWidth(), height = dialog.getHeight();
		dialog.show(screen.stage);
		dialog.setSize(width, height);
		dialog.setPosition(x, y);
		displays.add(dialog);
	}

	/** A dialog closed itself: the last dialog of that name leaves the displays. */
	protected void dialogClosed(String name) {
		for (int i = displays.size - 1; i >= 0; i--) {
			Object display = displays.get(i);
			if (display instanceof Dialog) {
				String dialogName = ((Dialog) display).getName();
				// A null name matches a dialog that has no name.
				if (name == null ? dialogName == null : name.equals(dialogName)) {
					// Only the entry goes; the dialog has already closed itself.
					displays.removeIndex(i);
					return;
				}
			}
		}
	}

	private void showLastScreen() {
		for (int i = displays.size - 1; i >= 0; i--) {
			if (displays.get(i) instanceof SwitchScreenAdapter) {
				// setScreen hides and re-shows even the same screen, so it is skipped when that
				// screen is already current.
				if (getScreen() != displays.get(i)) {
					setScreen((SwitchScreenAdapter) displays.get(i));
				}
				return;
			}
		}
	}

	@Override
	public void pause() {
		super.pause();
		// Sent after the current screen has been paused.
		Facade.getInstance().sendMessage(16777213);
	}

	@Override
	public void resume() {
		super.resume();
		// Sent after the current screen has resumed.
		Facade.getInstance().sendMessage(16777215);
	}

	/** The program ends: the screens still shown are disposed. */
	@Override
	public void dispose() {
		// Disposed at once rather than on the next frame, because no frame follows.
		for (Object display : displays) {
			if (display instanceof SwitchScreenAdapter) {
				((SwitchScreenAdapter) display).dispose();
			}
		}
		displays.clear();
	}
}
