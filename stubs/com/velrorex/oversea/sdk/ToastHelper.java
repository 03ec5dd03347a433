package com.velrorex.oversea.sdk;

import android.app.Activity;
import android.widget.Toast;

/**
 * Stand-in for the SDK's toast helper.
 */
public class ToastHelper {
    public static void toast(Activity activity, String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }
}
