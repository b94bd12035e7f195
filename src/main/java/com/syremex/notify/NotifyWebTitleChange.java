/*
 * Single lazily created notification channel carrying String values; the synchronized getInstance
 * gives every caller the same observer list.
 */
package com.syremex.notify;

public class NotifyWebTitleChange extends NotifyBase<String> {
	private NotifyWebTitleChange() {
	};

	public interface Observer extends NotifyObserver<String> {
	}
	
	private static NotifyWebTitleChange instance = null;

	public static synchronized NotifyWebTitleChange getInstance() {
		if (instance == null) {
			instance = new NotifyWebTitleChange();
		}
		return instance;
	}
}
