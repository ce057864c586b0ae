/*
 * Installs itself once as the default uncaught-exception handler, keeping the handler that was
 * there before. On a crash it logs the thread name and stack trace, then passes the exception to
 * the earlier handler.
 */
package com.valbelia.sdk.util;

import android.util.Log;

/**
 * Logs an uncaught exception, then hands it on to the handler that was installed before.
 */
public class KCCrash implements Thread.UncaughtExceptionHandler {
	private static KCCrash sInstance;
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	/**
	 * Without this guard, a second Init would keep this object as its own earlier handler, and
	 * uncaughtException would call itself without end.
	 */
	private boolean bInit = false;

	private KCCrash() {
	}

	public static synchronized KCCrash getInstance() {
		if (sInstance == null) {
			sInstance = new KCCrash();
		}
		return sInstance;
	}

	public synchronized void Init() {
		if (bInit) {
			return;
		}
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		bInit = true;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		KCLog.e("crash in " + thread.getName() + ": " + Log.getStackTraceString(ex));
		// With no earlier handler, the crash is only logged.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
