package com.valvinia.util;

/**
 * A Runnable that carries one value for its run().
 */
public abstract class CallBackRunnable<T> implements Runnable {
	/**
	 * Subclasses read this in run(). It is set once by the constructor but is not final.
	 */
	protected T param;

	public CallBackRunnable(T param) {
		this.param = param;
	}
}
