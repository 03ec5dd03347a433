package com.velrorex.openadsdk;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import java.util.HashMap;

/**
 * Stand-in for the ad SDK: each call logs what it was handed.
 */
public class OpenAdSdk {
    private static final OpenAdSdk instance = new OpenAdSdk();

    public static OpenAdSdk getInstance() {
        return instance;
    }

    public void activateApplication(Application application) {
        Log.i("OpenAdSdk", "activateApplication " + application.getClass().getName());
    }

    public void activateActivity(Activity activity) {
        Log.i("OpenAdSdk", "activateActivity " + activity.getClass().getName());
    }

    public void onStart(Activity activity) {
        Log.i("OpenAdSdk", "onStart " + activity.getClass().getName());
    }

    public void onStop(Activity activity) {
        Log.i("OpenAdSdk", "onStop " + activity.getClass().getName());
    }

    public void adEvent(Activity activity, HashMap<String, Boolean> channels, String event, HashMap<String, String> values) {
        Log.i("OpenAdSdk", "adEvent " + event + " " + channels + " " + values);
    }
}
