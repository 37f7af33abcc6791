/*
 * Mutable holder for Bluetooth pairing data: a mac, a device type, and a device MAC and name. The
 * strings start empty and the setters throw on null, so the getters never return null. deviceType
 * is 0 until set.
 */
package com.beltenor.engine.entity;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class BtPairEntity {
    @NotNull
    private String mac = "";
    private int deviceType;
    @NotNull
    private String deviceMac = "";
    @NotNull
    private String deviceName = "";

    @NotNull
    public final String getDeviceMac() {
        return this.deviceMac;
    }

    @NotNull
    public final String getDeviceName() {
        return this.deviceName;
    }

    public final int getDeviceType() {
        return this.deviceType;
    }

    @NotNull
    public final String getMac() {
        return this.mac;
    }

    public final void setDeviceMac(@NotNull String deviceMac) {
        Intrinsics.checkNotNullParameter(deviceMac, "<set-?>");
        this.deviceMac = deviceMac;
    }

    public final void setDeviceName(@NotNull String deviceName) {
        Intrinsics.checkNotNullParameter(deviceName, "<set-?>");
        this.deviceName = deviceName;
    }

    public final void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public final void setMac(@NotNull String mac) {
        Intrinsics.checkNotNullParameter(mac, "<set-?>");
        this.mac = mac;
    }
}
