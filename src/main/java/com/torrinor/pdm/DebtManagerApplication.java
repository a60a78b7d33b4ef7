package com.torrinor.pdm;

import android.app.Application;

import lock.PinLockManager;

/** The app's start: turns on the PIN lock and the app-open ads. */
public class DebtManagerApplication extends Application {

    public AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();
        PinLockManager.getInstance().enableAppLock(this, CustomPinActivity.class);
        appOpenManager = new AppOpenManager(this);
    }
}
