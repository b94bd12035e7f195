/*
 * Single lazily created Boolean notification channel; the synchronized getInstance makes every
 * caller share the same observer list.
 */
package com.syremex.notify;

public class NotifyShowloadingChange extends NotifyBase<Boolean> {
	private NotifyShowloadingChange() {
	};

	public interface Observer extends NotifyObserver<Boolean> {
	}
	
	private static NotifyShowloadingChange instance = null;

	public static synchronized NotifyShowloadingChange getInstance() {
		if (instance == null) {
			instance = new NotifyShowloadingChange();
		}
		return instance;
	}
}
