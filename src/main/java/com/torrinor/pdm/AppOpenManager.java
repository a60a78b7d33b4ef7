package com.torrinor.pdm;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;

import debts.AppOpenManagerHolder;
import debts.Settings2;

/**
 * Loads an app-open ad and shows it each time the app comes back to the foreground, while the app
 * is unpaid. Screens clear canShowAd just before they open a system picker, so the return from
 * that picker shows no ad.
 */
public class AppOpenManager implements Application.ActivityLifecycleCallbacks {

    /** Cleared before a system picker opens; the next return to the foreground skips the ad. */
    public static boolean canShowAd = true;

    public final Application application;
    public AppOpenAd appOpenAd;
    public boolean isShowingAd;
    public Activity currentActivity;
    public int startedActivities;
    /** The last stop was for a configuration change (a rotation), which is no leaving. */
    public boolean changingConfigurations;

    public AppOpenManager(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
        fetchAd();
    }

    public boolean isPaid() {
        return Settings2.getInstance(application).adverts;
    }

    public void fetchAd() {
        if (appOpenAd != null || isPaid()) return;
        AppOpenAd.load(application, new AdRequest.Builder().build(), new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                appOpenAd = ad;
            }
        });
    }

    public void showAdIfAvailable() {
        if (!canShowAd) {
            canShowAd = true;
            return;
        }
        if (isShowingAd || appOpenAd == null || isPaid() || currentActivity == null) {
            fetchAd();
            return;
        }
        appOpenAd.setFullScreenContentCallback(new AppOpenManagerHolder(this));
        appOpenAd.show(currentActivity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
        if (startedActivities++ == 0 && !changingConfigurations) showAdIfAvailable();
        changingConfigurations = false;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        changingConfigurations = activity.isChangingConfigurations();
        startedActivities--;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (currentActivity == activity) currentActivity = null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
