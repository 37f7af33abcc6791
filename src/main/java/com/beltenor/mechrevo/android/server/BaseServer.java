/*
 * Background service with no binding (onBind returns null, so it can only be started). onCreate
 * initializes the SDK engine with this service and the launcher logo, then TransferUtil; onDestroy
 * tears both down in the same order after super.onDestroy().
 */
package com.beltenor.mechrevo.android.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.beltenor.engine.SDKEngine;
import com.beltenor.mechrevo.android.R;
import com.beltenor.mechrevo.android.utils.TransferUtil;

import org.jetbrains.annotations.Nullable;

public final class BaseServer extends Service {
    public static final int $stable = 0;

    @Override
    @Nullable
    public IBinder onBind(@Nullable Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SDKEngine.Companion.getINSTANCE().init(this, R.mipmap.ic_launcher_logo);
        TransferUtil.Companion.getInstance().onCreate(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SDKEngine.Companion.getINSTANCE().destroy();
        TransferUtil.Companion.getInstance().onDestroy();
    }
}
