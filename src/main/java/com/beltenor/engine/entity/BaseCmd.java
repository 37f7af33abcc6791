/*
 * Serializable command message holding a command code, a state, an os value, this device's id and
 * its Bluetooth MAC with the colons removed. The constructor reads identity from AppConfigure and
 * uses the fake MAC when the real one is empty after stripping. os stays 0 until setOs is called.
 */
package com.beltenor.engine.entity;

import android.text.TextUtils;

import com.beltenor.common.AppConfigure;

import java.io.Serializable;

import kotlin.text.Regex;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class BaseCmd implements Serializable {
    private int os;
    private int state;
    private int cmd = 206;
    @NotNull
    private String dev_id;
    @NotNull
    private String mac = "";

    public BaseCmd(int cmd, int state) {
        String deviceId = AppConfigure.getDeviceId();
        // checkNotNullExpressionValue throws at once if AppConfigure returns null, so the field is
        // never null.
        Intrinsics.checkNotNullExpressionValue(deviceId, "getDeviceId()");
        this.dev_id = deviceId;
        this.mac = "";
        String btMac = AppConfigure.getBtMac();
        Intrinsics.checkNotNullExpressionValue(btMac, "getBtMac()");
        // Regex("\\:") matches a literal colon, so "AA:BB" becomes "AABB".
        String cleanMac = new Regex("\\:").replace(btMac, "");
        // TextUtils.isEmpty is true for an empty result. The fallback MAC is stripped the same
        // way.
        if (TextUtils.isEmpty(cleanMac)) {
            String fakeBtMac = AppConfigure.getFakeBtMac();
            Intrinsics.checkNotNullExpressionValue(fakeBtMac, "getFakeBtMac()");
            cleanMac = new Regex("\\:").replace(fakeBtMac, "");
        }
        this.cmd = cmd;
        this.state = state;
        this.mac = cleanMac;
    }

    public final int getCmd() {
        return this.cmd;
    }

    @NotNull
    public final String getDev_id() {
        return this.dev_id;
    }

    @NotNull
    public final String getMac() {
        return this.mac;
    }

    public final int getOs() {
        return this.os;
    }

    public final int getState() {
        return this.state;
    }

    public final void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public final void setDev_id(@NotNull String dev_id) {
        // Setters reject null with an exception, which keeps the @NotNull fields non-null.
        Intrinsics.checkNotNullParameter(dev_id, "<set-?>");
        this.dev_id = dev_id;
    }

    public final void setMac(@NotNull String mac) {
        Intrinsics.checkNotNullParameter(mac, "<set-?>");
        this.mac = mac;
    }

    public final void setOs(int os) {
        this.os = os;
    }

    public final void setState(int state) {
        this.state = state;
    }
}
