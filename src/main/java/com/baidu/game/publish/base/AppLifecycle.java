/*
 * Holds a single process-wide lifecycle callback object that register attaches to the game's
 * Application. Once it is attached, Android calls its methods for each activity the app creates,
 * starts, resumes, pauses, stops, saves or destroys.
 */
package com.baidu.game.publish.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Follows the game's activities once registered with its Application.
 */
public class AppLifecycle implements Application.ActivityLifecycleCallbacks {
    private static final AppLifecycle INSTANCE = new AppLifecycle();
    /**
     * Set under the instance lock at the first registration, so a second register call, even with
     * another Application, does not add the same callbacks again.
     */
    private boolean registered;

    public static AppLifecycle getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Application application) {
        if (!registered) {
            application.registerActivityLifecycleCallbacks(this);
            registered = true;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
