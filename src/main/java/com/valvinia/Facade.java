package com.valvinia;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Holds the mediators and proxies by name and delivers messages to every mediator interested in
 * them.
 */
public class Facade {
	/**
	 * Created when the class loads, so every Mediator and Proxy field refers to this same object.
	 */
	private static final Facade instance = new Facade();

	/**
	 * Keyed by name, so only one mediator and one proxy is held for each name.
	 */
	private final ObjectMap<String, Mediator> mediatorMap = new ObjectMap<String, Mediator>();
	private final ObjectMap<String, Proxy> proxyMap = new ObjectMap<String, Proxy>();

	public static Facade getInstance() {
		return instance;
	}

	private Facade() {
	}

	/**
	 * A mediator registered again under its name replaces the one held, so each is told once.
	 */
	public synchronized void registerMediator(Mediator mediator) {
		mediatorMap.put(mediator.getName(), mediator);
	}

	/**
	 * Only the mediator that holds the name is removed; one that was replaced leaves the new one.
	 */
	public synchronized void removeMediator(Mediator mediator) {
		if (mediatorMap.get(mediator.getName()) == mediator) {
			mediatorMap.remove(mediator.getName());
		}
	}

	public synchronized void registerProxy(Proxy proxy) {
		proxyMap.put(proxy.getName(), proxy);
	}

	public synchronized Proxy retrieveProxy(String name) {
		return proxyMap.get(name);
	}

	/**
	 * The shorter forms fill the missing arguments with 0 and null.
	 */
	public void sendMessage(int what) {
		sendMessage(what, 0, 0, null, null);
	}

	public void sendMessage(int what, Object obj) {
		sendMessage(what, 0, 0, obj, null);
	}

	public void sendMessage(int what, int arg1, int arg2) {
		sendMessage(what, arg1, arg2, null, null);
	}

	/**
	 * Delivers to a copy of the interested mediators, so handlers may register or remove mediators
	 * while the message goes round.
	 */
	public void sendMessage(int what, int arg1, int arg2, Object obj, Object data) {
		Array<Mediator> receivers = new Array<Mediator>();
		// Only the collecting holds the lock. Handlers run outside it, so a slow handler does not
		// hold up registration from other threads.
		synchronized (this) {
			for (Mediator mediator : mediatorMap.values()) {
				int[] interests = mediator.listMessageInterests();
				// A mediator that returns null interests receives nothing.
				for (int i = 0; interests != null && i < interests.length; i++) {
					if (interests[i] == what) {
						receivers.add(mediator);
						// Once found, the mediator is added only once, even if it lists the same
						// number twice.
						break;
					}
				}
			}
		}
		for (Mediator mediator : receivers) {
			mediator.handleMessage(what, arg1, arg2, obj, data);
		}
	}
}
