/*
 * Application subclass created first in the process: it publishes itself as a static singleton,
 * sets up Mixpanel with a persisted short random identity and counts app opens, then starts Adjust
 * in production mode and forwards each activity resume and pause to it. Activities reach the
 * Mixpanel client and a shared last-used Bitmap through getInstance, which returns null until
 * onCreate has run.
 */
package com.dalretra.seniorenzocken;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.dalretra.seniorenzocken.minigame.emojis.SessionStore;

import java.util.UUID;

public class WonderMojiApp extends Application {

    private static WonderMojiApp _sharedInstance;

    /**
     * Shares one Bitmap between screens; the setter stores the reference it is given, with no
     * copy.
     */
    private Bitmap lastPhotoUsed;

    public static WonderMojiApp getInstance() {
        return _sharedInstance;
    }

    public Bitmap getLastPhotoUsed() {
        return lastPhotoUsed;
    }

    private MixpanelAPI mixpanelAPI;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the other setup steps, so anything they trigger can already call
        // getInstance.
        _sharedInstance = this;
        personalizeMixpanel();
        String appToken = getString(R.string.adjust_token);
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(this, appToken, environment);
        config.setLogLevel(LogLevel.VERBOSE);
        Adjust.onCreate(config);
        registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
    }


    private void personalizeMixpanel() {
        mixpanelAPI = MixpanelAPI.getInstance(this, getString(R.string.mixpanel_token));
        // An empty stored value counts as no persona; the first 6 characters of a random UUID
        // become the id, e.g. 'abc123', which is passed to identify and saved so later launches
        // skip this block.
        if (SessionStore.restoreString(this, "mixpanelPersona").length() < 1) {
            String persona = UUID.randomUUID().toString().substring(0, 6);
            mixpanelAPI.identify(persona);
            SessionStore.save(this, "mixpanelPersona", persona);
        }
        // Runs on every process start, so appOpen counts launches rather than installs.
        mixpanelAPI.getPeople().increment("appOpen",1);
    }

    /**
     * Registered once in onCreate, it reports resume and pause of every activity to Adjust; the
     * remaining callbacks are left empty.
     */
    private static final class AdjustLifecycleCallbacks implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
        @Override
        public void onActivityStarted(Activity activity) {}
        @Override
        public void onActivityStopped(Activity activity) {}
        @Override
        public void onActivityDestroyed(Activity activity) {}
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
    }

    public void setLastPhotoUsed(Bitmap lastPhotoUsed) {
        this.lastPhotoUsed = lastPhotoUsed;
    }

    public MixpanelAPI getMixpanelAPI() {
        return mixpanelAPI;
    }
}
