package com.valvinia;

/**
 * Keeps one kind of data or connection work, found through Facade.retrieveProxy by its name.
 */
public class Proxy {
	private final String name;
	/**
	 * The same facade every Mediator uses, so messages sent from here reach registered mediators.
	 */
	protected Facade facade = Facade.getInstance();

	/**
	 * The name is the key for retrieveProxy; a later proxy registered under it replaces this one.
	 */
	public Proxy(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** Hook for subclasses to release what they registered, such as a mediator; the base holds nothing. */
	public void onRemove() {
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
