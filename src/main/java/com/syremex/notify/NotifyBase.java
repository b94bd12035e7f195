/*
 * Observer hub: subclasses keep a list of observers, register and unregister them, and push a
 * typed value with an event kind to every registered observer, in registration order, on the
 * caller's thread.
 */
package com.syremex.notify;

import java.util.ArrayList;

public abstract class NotifyBase<T> {

	private ArrayList<NotifyObserver<T>> observers = new ArrayList<NotifyObserver<T>>();

	/**
	 * 通知者通知观察者
	 */
	public void notify(T t) {
		// Shorthand that reports the value as a modification.
		notify(NotifyType.NOTIFY_MODIFY, t);
	}

	/**
	 * An observer must not add or remove observers on this same hub from inside its callback,
	 * because the list is being iterated at that moment.
	 */
	public synchronized void notify(NotifyType type, T t) {
		for (NotifyObserver<T> observer : observers) {
			if (observer != null) {
				observer.notify(type, t);
			}
		}
	}

	/**
	 * 被观察者注册观察者
	 */
	public synchronized void addObserver(NotifyObserver<T> observer) {
		// Null is ignored; adding the same observer twice makes it receive each event twice.
		if (observer != null)
			observers.add(observer);
	}

	/**
	 * 被观察者移除观察者
	 */
	public synchronized void removeObserver(NotifyObserver<T> observer) {
		// ArrayList.remove drops only the first matching entry, so a twice-added observer needs
		// two removals.
		if (observer != null)
			observers.remove(observer);
	}

	public static enum NotifyType {
		NOTIFY_ADD, // 通知增加操作
		NOTIFY_MODIFY, // 通知修改操作
		NOTIFY_DELETE, // 通知删除操作
		NOTIFY_REFRESH, // 通知刷新
	}

	public interface NotifyObserver<T> {
		public void notify(NotifyType type, T t);
	}
}
