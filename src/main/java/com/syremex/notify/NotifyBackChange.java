/*
 * Lazily created, process-wide NotifyBase channel for Boolean events; getInstance is synchronized,
 * so concurrent first calls still create only one instance.
 */
package com.syremex.notify;

public class NotifyBackChange extends NotifyBase<Boolean> {
	private NotifyBackChange() {
	};

	public interface Observer extends NotifyObserver<Boolean> {
	}
	
	private static NotifyBackChange instance = null;

	public static synchronized NotifyBackChange getInstance() {
		if (instance == null) {
			instance = new NotifyBackChange();
		}
		return instance;
	}
}
