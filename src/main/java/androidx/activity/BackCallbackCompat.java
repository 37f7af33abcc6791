/*
 * Thin static wrappers around newer Android platform calls. Each method forwards straight to the
 * platform with fixed arguments, so callers reach these APIs through one class.
 */
package androidx.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.appcompat.app.d0_2;

public abstract class BackCallbackCompat {
    public static void registerBackCallback(android.window.OnBackInvokedDispatcher onBackInvokedDispatcher, android.window.OnBackInvokedCallback onBackInvokedCallback) {
        // Priority 1000000 ranks above the default priority 0, so this callback is offered the
        // back event before default-priority callbacks.
        onBackInvokedDispatcher.registerOnBackInvokedCallback(1000000, onBackInvokedCallback);
    }

    /**
     * Same registration and priority, taking a d0_2, which must be an OnBackInvokedCallback for
     * this call to compile.
     */
    public static void registerCompatBackCallback(android.window.OnBackInvokedDispatcher onBackInvokedDispatcher, d0_2 onBackInvokedCallback) {
        onBackInvokedDispatcher.registerOnBackInvokedCallback(1000000, onBackInvokedCallback);
    }

    public static PackageManager.PackageInfoFlags createPackageInfoFlags() {
        // 0L requests no extra package-info flags.
        return PackageManager.PackageInfoFlags.of(0L);
    }

    public static AccessibilityNodeInfo.CollectionItemInfo.Builder createCollectionItemInfoBuilder() {
        return new AccessibilityNodeInfo.CollectionItemInfo.Builder();
    }

    public static Object getBluetoothDeviceExtra(Intent intent) {
        // The typed lookup yields null when the intent carries no such extra.
        return intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE", BluetoothDevice.class);
    }

    public static void doNothing() {
    }
}
