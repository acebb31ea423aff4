/*
 * Extends the scene2d Dialog so that hiding it also calls dispose(), empty here for subclasses to
 * override. The call happens either in the removal step of the hide action or at once when the
 * action is null.
 */
package com.valvinia.core.ui;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RemoveActorAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.utils.Array;

public class BaseDialog extends Dialog {

	public BaseDialog(String title, Skin skin) {
		super(title, skin);
	}

	public BaseDialog(String title, Window.WindowStyle windowStyle) {
		super(title, windowStyle);
	}

	public BaseDialog(String title, Skin skin, String windowStyleName) {
		super(title, skin, windowStyleName);
	}

	public void dispose() {
	}

	public void hide(Action action) {
		if (action != null) {
			// This removal step disposes the dialog just before removing it, so disposal waits
			// until the hide animation has run.
			RemoveActorAction removeAction = new RemoveActorAction() {
				public boolean act(float delta) {
					dispose();
					return super.act(delta);
				}
			};
			// A given sequence keeps its own order: the first RemoveActorAction found is replaced
			// in place by the disposing step and bound to this dialog, and a sequence without one
			// is passed on unchanged.
			if (action instanceof SequenceAction) {
				SequenceAction seq = (SequenceAction) action;
				Array<Action> actions = seq.getActions();
				int i = 0;
				boolean hasRemove = false;
				for (; i < actions.size; i++) {
					Action act = actions.get(i);
					if (act != null) {
						if (act instanceof RemoveActorAction) {
							hasRemove = true;
							break;
						}
					}
				}
				if (hasRemove) {
					removeAction.setActor(this);
					actions.set(i, removeAction);
				}
			} else {
				action = Actions.sequence(action, removeAction);
			}
		} else {
			dispose();
		}
		super.hide(action);
	}

}
