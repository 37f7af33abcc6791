/*
 * Mutable state for control mode: a flag for whether control is switched on, plus the local
 * Bluetooth MAC and a device id. The flag starts false and both strings start empty. Setters
 * overwrite values without checks.
 */
package com.beltenor.mechrevo.android.entity;

import org.jetbrains.annotations.NotNull;

/*
 控制模式状态及相关的蓝牙、设备信息
* */
public final class HidControlMacEntity {
    /**
     * 是否打开控制
     */
    private boolean isOpenControl;
    /**
     * 本机蓝牙mac地址
     */
    @NotNull
    private String myBtMac = "";
    /**
     * 设备id
     */
    @NotNull
    private String devId= "";

    @NotNull
    public final String getDevId() {
        return this.devId;
    }



    @NotNull
    public final String getMyBtMac() {
        return this.myBtMac;
    }


    public final boolean isOpenControl() {
        return this.isOpenControl;
    }

    public final void setDevId(@NotNull String devId) {
        this.devId = devId;
    }


    public final void setMyBtMac(@NotNull String myBtMac) {
        this.myBtMac = myBtMac;
    }

    public final void setOpenControl(boolean isOpenControl) {
        this.isOpenControl = isOpenControl;
    }

    public static final int $stable = 8;
}
