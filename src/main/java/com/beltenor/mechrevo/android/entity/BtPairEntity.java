/*
 * Plain holder for a paired Bluetooth device's MAC address and name. Both fields start as empty
 * strings, so a fresh instance reports "" rather than null, and toString prints both values
 * quoted.
 */
package com.beltenor.mechrevo.android.entity;

import org.jetbrains.annotations.NotNull;

/**
 * 蓝牙配对成功后的设备信息
 */
public final class BtPairEntity {
    /**
     * 设备的mac地址
     */
    @NotNull
    private String deviceMac = "";

    /**
     * 设备的name
     */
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

    /**
     * Assigns the value as given, with no check on the address format.
     */
    public final void setDeviceMac(@NotNull String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public final void setDeviceName(@NotNull String deviceName) {
        this.deviceName = deviceName;
    }

    @Override
    @NotNull
    public String toString() {
        return "BtPairEntity(deviceMac='" + this.deviceMac + "', deviceName='" + this.deviceName + "')";
    }

    public static final int $stable = 8;
}
