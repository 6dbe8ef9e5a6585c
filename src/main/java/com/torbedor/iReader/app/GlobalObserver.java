/*
 * Keeps two observer lists in a singleton, guarded by its lock. Registration skips duplicates by
 * equals, and each notify copies its list under the lock and then calls the observers outside it,
 * so a callback may register or unregister observers without a ConcurrentModificationException.
 */
package com.torbedor.iReader.app;

import java.util.ArrayList;

/**
 * 全局状态变化的观察者：夜间模式切换、Epub字体开关
 */
public class GlobalObserver {

	public interface NightChangeObserver {
		void onNightChanged();
	}

	public interface EpubFontSwitchObserver {
		void onEpubFontSwitchRefresh(boolean isSwitchOn);
	}

	private static final GlobalObserver sInstance = new GlobalObserver();
	private final ArrayList<NightChangeObserver> mNightObservers = new ArrayList<NightChangeObserver>();
	private final ArrayList<EpubFontSwitchObserver> mFontObservers = new ArrayList<EpubFontSwitchObserver>();

	public static GlobalObserver getInstance() {
		return sInstance;
	}

	public synchronized void registerNightChangeObserver(NightChangeObserver observer) {
		// contains uses equals, so registering the same observer twice keeps one entry and it is
		// notified once.
		if (!mNightObservers.contains(observer)) mNightObservers.add(observer);
	}

	public synchronized void unRegisterNightChangeObserver(NightChangeObserver observer) {
		mNightObservers.remove(observer);
	}

	public synchronized void registerEpubFontSwitchObserver(EpubFontSwitchObserver observer) {
		if (!mFontObservers.contains(observer)) mFontObservers.add(observer);
	}

	public synchronized void unRegisterEpubFontSwitchObserver(EpubFontSwitchObserver observer) {
		mFontObservers.remove(observer);
	}

	public void notifyNightChange() {
		ArrayList<NightChangeObserver> list;
		synchronized (this) {
			// Snapshot taken under the lock; observers added or removed during the loop are
			// affected only from the next notification.
			list = new ArrayList<NightChangeObserver>(mNightObservers);
		}
		for (NightChangeObserver o : list) {
			o.onNightChanged();
		}
	}

	public void notifyEpubFontSwitchChange(boolean isSwitchOn) {
		ArrayList<EpubFontSwitchObserver> list;
		synchronized (this) {
			list = new ArrayList<EpubFontSwitchObserver>(mFontObservers);
		}
		for (EpubFontSwitchObserver o : list) {
			o.onEpubFontSwitchRefresh(isSwitchOn);
		}
	}
}
