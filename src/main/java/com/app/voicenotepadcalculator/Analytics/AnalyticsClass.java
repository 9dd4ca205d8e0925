/*
 * Holds one FirebaseAnalytics handle, fetched from the given Context when constructed, and passes
 * each screen name with its Activity as the current screen, with no class override.
 */
package com.app.voicenotepadcalculator.Analytics;

import android.app.Activity;
import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Reports screen views to the analytics service.
 */
public class AnalyticsClass {

    private FirebaseAnalytics firebaseAnalytics;

    public AnalyticsClass(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void sendScreenAnalytics(Activity activity, String screenName) {
        firebaseAnalytics.setCurrentScreen(activity, screenName, null);
    }
}
