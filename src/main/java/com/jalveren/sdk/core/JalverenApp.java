/*
 * Application base that tracks whether the app is in the foreground by counting started minus
 * stopped activities. Subclasses must call registerActivityLifecycleCallbacks() for the counting
 * to run, since onCreate only records the static instance. On each change of state it calls
 * onAppEnterForeground or onAppEnterBackground, then callGame with the action "onEnterGround" and
 * the state word.
 */
package com.jalveren.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

/**
 * 1、该类作为Application的基类
 * 2、实现了判断应用前后台的功能
 */
public abstract class JalverenApp extends MultiDexApplication implements Application.ActivityLifecycleCallbacks, NotProguard {
    private final static String TAG = JalverenApp.class.getSimpleName();
    private final static String FOREGROUND = "foreground";
    private final static String BACKGROUND = "background";
    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static JalverenApp instance;

    /**
     * Example: A starts (1, foreground), B starts (2), A stops (1), B stops (0, background).
     * Moving between activities does not cross zero, so no change is reported.
     */
    private int activityCount = 0;
    /**
     * Starts as null, so the first started activity reports foreground and isBackground stays
     * false until a background change.
     */
    private String state = null;

    /**
     * 判断是否进入后台
     * @return
     */
    public boolean isBackground() {
        return BACKGROUND.equals(state);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
    }

    protected void registerActivityLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(this);
    }

    public static JalverenApp getInstance() {
        return instance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        ++activityCount;
        if (activityCount > 0) {
            if (FOREGROUND.equals(state)) {
                return;
            }
            Log.i(TAG, "app enter foreground");
            state = FOREGROUND;
            onAppEnterForeground();
            callGame("onEnterGround", 0, "foreground");
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        --activityCount;
        if (activityCount <= 0) {
            if (BACKGROUND.equals(state)) {
                return;
            }
            Log.i(TAG, "app enter background");
            state = BACKGROUND;
            onAppEnterBackground();
            callGame("onEnterGround", 0, "background");
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public int getActivityCount() {
        return activityCount;
    }

    protected abstract void callGame(String actionId, int error, Object in);
    protected abstract void onAppEnterForeground();
    protected abstract void onAppEnterBackground();
}
