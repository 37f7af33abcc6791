package com.beltenor.mechrevo.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * Android starts a screen of another class for startActivityIfNeeded as for startActivityForResult;
 * under Robolectric the call goes past the instrumentation and nothing is recorded, so AppHost
 * would never see it. Use with @Config(shadows = ActivityStartShadow.class).
 */
@Implements(Activity.class)
public class ActivityStartShadow extends ShadowActivity {
    @RealObject
    private Activity activity;

    @Implementation
    protected boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        activity.startActivityForResult(intent, requestCode, options);
        return true;
    }
}
