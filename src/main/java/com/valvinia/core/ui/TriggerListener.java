/*
 * A scene2d listener that hands each TriggerEvent, with the actor it was fired at, to trigger and
 * ignores any other event.
 */
package com.valvinia.core.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;

/**
 * Listens for TriggerEvents: an event with a type name and a body, fired by a component.
 */
public abstract class TriggerListener implements EventListener {

	@Override
	public boolean handle(Event event) {
		if (!(event instanceof TriggerEvent)) {
			return false;
		}
		trigger((TriggerEvent<?>) event, event.getTarget());
		// False in both cases, so this listener never marks the event handled.
		return false;
	}

	public abstract void trigger(TriggerEvent<?> event, Actor actor);

	public static class TriggerEvent<T> extends Event {
		private final String type;
		private final T body;

		public TriggerEvent(String type, T body) {
			this.type = type;
			this.body = body;
		}

		public String getType() {
			return type;
		}

		public T getBody() {
			return body;
		}
	}
}
