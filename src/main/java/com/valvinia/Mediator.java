/*
 * A named message receiver: register() puts it in the Facade under its name, after which every
 * Facade message whose number its listMessageInterests returns reaches handleMessage.
 */
package com.valvinia;

/**
 * Receives the messages listed by listMessageInterests once registered with the Facade.
 */
public abstract class Mediator {
	private final String name;
	protected Facade facade = Facade.getInstance();

	public Mediator(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public abstract void handleMessage(int what, int arg1, int arg2, Object obj, Object data);

	/**
	 * Read on every send, so it may change; null or an array without the number means no delivery.
	 */
	public abstract int[] listMessageInterests();

	/**
	 * Returns this, so a mediator can be built and registered in one expression.
	 */
	public Mediator register() {
		facade.registerMediator(this);
		return this;
	}

	public void remove() {
		facade.removeMediator(this);
	}

	public void sendMessage(int what) {
		facade.sendMessage(what);
	}

	public void sendMessage(int what, Object obj) {
		facade.sendMessage(what, obj);
	}

	public void sendMessage(int what, int arg1, int arg2) {
		facade.sendMessage(what, arg1, arg2);
	}

	public void sendMessage(int what, int arg1, int arg2, Object obj, Object data) {
		facade.sendMessage(what, arg1, arg2, obj, data);
	}
}
