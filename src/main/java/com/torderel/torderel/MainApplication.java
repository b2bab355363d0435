package com.torderel.torderel;

import android.app.Application;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * Initialises crash reporting, so that RNNativeModuleManager.setCashReportId can set its user.
 */
public class MainApplication extends Application {

    private static final String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs at process start, before any module can set the crash-report user.
        CrashReport.initCrashReport(getApplicationContext(), BUGLY_APP_ID, BuildConfig.DEBUG);
    }
}
