/*
 * Single lazily created Boolean notification channel; the synchronized getInstance guarantees one
 * shared instance that all observers register on.
 */
package com.syremex.notify;

public class NotifyMessageChange extends NotifyBase<Boolean> {
	private NotifyMessageChange() {
	};

	public interface Observer extends NotifyObserver<Boolean> {
	}
	
	private static NotifyMessageChange instance = null;

	public static synchronized NotifyMessageChange getInstance() {
		if (instance == null) {
			instance = new NotifyMessageChange();
		}
		return instance;
	}
}
