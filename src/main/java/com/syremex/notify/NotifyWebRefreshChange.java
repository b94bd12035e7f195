/*
 * Single lazily created Boolean notification channel; the synchronized getInstance ensures one
 * shared instance, so every observer sees each notify call.
 */
package com.syremex.notify;

public class NotifyWebRefreshChange extends NotifyBase<Boolean> {
	private NotifyWebRefreshChange() {
	};

	public interface Observer extends NotifyObserver<Boolean> {
	}
	
	private static NotifyWebRefreshChange instance = null;

	public static synchronized NotifyWebRefreshChange getInstance() {
		if (instance == null) {
			instance = new NotifyWebRefreshChange();
		}
		return instance;
	}
}
