package com.beltenor.mechrevo.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * Activity.startActivityIfNeeded for the tests: the framework hands it to the system's activity
 * manager, which Robolectric leaves silent, so nothing would start. Here it starts the activity
 * for its result as the system would, where AppHost and the tests see it. Registered for every
 * test in robolectric.properties.
 */
@Implements(Activity.class)
public class ShadowStartIfNeeded extends ShadowActivity {
    @RealObject
    private Activity activity;

    @Implementation
    protected boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        activity.startActivityForResult(intent, requestCode, options);
        return true;
    }
}
