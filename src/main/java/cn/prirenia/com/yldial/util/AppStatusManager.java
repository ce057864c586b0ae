package cn.prirenia.com.yldial.util;

/**
 * Keeps the application's status, as set by the dial backend.
 */
public class AppStatusManager {
    private static AppStatusManager sInstance;
    private int mAppStatus;

    private AppStatusManager() {
    }

    public static synchronized AppStatusManager getInstance() {
        if (sInstance == null) {
            sInstance = new AppStatusManager();
        }
        return sInstance;
    }

    public void setAppStatus(int appStatus) {
        this.mAppStatus = appStatus;
    }
}
