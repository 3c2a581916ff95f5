/*
 * Gives each thread its own lazily made value, kept through a WeakReference inside a ThreadLocal.
 * Subclasses supply initialValue.
 */
package com.home.kite.launcher;

import java.lang.ref.WeakReference;

/**
 * A per-thread value held only weakly, so the collector may take it back; a taken value is made
 * again with initialValue().
 */
abstract class WeakReferenceThreadLocal<T> {
	private ThreadLocal<WeakReference<T>> mThreadLocal = new ThreadLocal<WeakReference<T>>();

	protected abstract T initialValue();

	public void set(T t) {
		mThreadLocal.set(new WeakReference<T>(t));
	}

	public T get() {
		WeakReference<T> reference = mThreadLocal.get();
		T obj = reference == null ? null : reference.get();
		// Covers both the first get on a thread and a value the collector has cleared.
		if (obj == null) {
			obj = initialValue();
			set(obj);
		}
		return obj;
	}
}
