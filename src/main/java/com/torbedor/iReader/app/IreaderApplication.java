/*
 * Keeps the process's application object in a static so any code can reach it and its resources,
 * and offers a main-thread Handler for posting work. The instance is set in attachBaseContext,
 * before onCreate; the handler helper exists only after onCreate, so getHandler returns null
 * before then.
 */
package com.torbedor.iReader.app;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

/**
 * 应用入口，生命周期交给APP处理
 */
public class IreaderApplication extends Application {

	private static IreaderApplication sInstance;
	private HandlerMessageHelper<IreaderApplication> mHandlerHelper;

	public static IreaderApplication getInstance() {
		return sInstance;
	}

	/**
	 * 当前使用的Resources
	 */
	public static Resources getNowResources() {
		return sInstance == null ? null : sInstance.getResources();
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		sInstance = this;
		ContextWrapperCompat.notifyApplicationAttachBaseContext(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mHandlerHelper = new HandlerMessageHelper<IreaderApplication>(this, this, null);
		EnvConfig.init();
		APP.registerBroadcastReceiversIfAboveAndroidN(this);
		ContextWrapperCompat.notifyApplicationCreated(this);
	}

	public Handler getHandler() {
		return mHandlerHelper == null ? null : mHandlerHelper.getHandler();
	}

	public void runOnUiThread(Runnable r) {
		// On the main thread the runnable runs at once, inside this call; from any other thread it
		// is queued and runs later.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			getHandler().post(r);
		}
	}
}
