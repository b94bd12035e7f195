/*
 * Single lazily created Boolean notification channel; the synchronized getInstance ensures
 * producers and observers meet on one shared instance.
 */
package com.syremex.notify;

public class NotifyUploadErrorChange extends NotifyBase<Boolean> {
	private NotifyUploadErrorChange() {
	};

	public interface Observer extends NotifyObserver<Boolean> {
	}
	
	private static NotifyUploadErrorChange instance = null;

	public static synchronized NotifyUploadErrorChange getInstance() {
		if (instance == null) {
			instance = new NotifyUploadErrorChange();
		}
		return instance;
	}
}
