/*
 * Records the app's version code, version name and BuildConfig.isSink at construction in final
 * fields, giving an unchangeable snapshot that can be serialized.
 */
package com.beltenor.igrsota.entity;

import com.beltenor.mechrevo.android.BuildConfig;

import java.io.Serializable;

public class CheckParams implements Serializable {

    /**
     * app的版本号
     */
    public final int versionCode;
    /**
     * app的版本名称
     */
    public final String versionName;
    public final boolean checkEnabled;

    public CheckParams() {
        versionCode = BuildConfig.VERSION_CODE;
        versionName = BuildConfig.VERSION_NAME;
        // isSink is a compile-time constant, so every instance built by one build carries the same
        // checkEnabled value.
        checkEnabled = BuildConfig.isSink;
    }
}
