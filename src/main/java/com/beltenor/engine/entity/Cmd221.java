/*
 * Carries the command-221 payload: a network SSID, password and port, plus the device id and a
 * colon-free Bluetooth MAC, serialized by Gson under the field names. The constructor fills every
 * field except state, which therefore stays 0.
 */
package com.beltenor.engine.entity;

import android.text.TextUtils;

import com.beltenor.common.AppConfigure;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public final class Cmd221 implements Serializable {
    private int cmd;
    @NotNull
    private String dev_id;
    @NotNull
    private String mac;
    @NotNull
    private String ssid;
    @NotNull
    private String pwd;
    /**
     * No constructor assigns this field, so it is sent as 0 unless setState is called.
     */
    private int state;
    private int port;

    public Cmd221(@NotNull String ssid, @NotNull String pwd, int port) {
        this.cmd = 221;
        this.dev_id = AppConfigure.getDeviceId();
        // These empty values are placeholders that are overwritten below before the constructor
        // returns.
        this.mac = "";
        this.ssid = "";
        this.pwd = "";
        // Strips colons and switches to the fake MAC only when the stripped real MAC is empty.
        String mac = (AppConfigure.getBtMac()).replace(":", "");
        if (TextUtils.isEmpty(mac)) {
            mac = (AppConfigure.getFakeBtMac()).replace(":", "");
        }

        this.ssid = ssid;
        this.pwd = pwd;
        this.port = port;
        this.mac = mac;
    }

    public final int getCmd() {
        return this.cmd;
    }

    public final void setCmd(int cmd) {
        this.cmd = cmd;
    }

    @NotNull
    public final String getDev_id() {
        return this.dev_id;
    }

    public final void setDev_id(@NotNull String dev_id) {
        this.dev_id = dev_id;
    }

    @NotNull
    public final String getMac() {
        return this.mac;
    }

    public final void setMac(@NotNull String mac) {
        this.mac = mac;
    }

    @NotNull
    public final String getSsid() {
        return this.ssid;
    }

    public final void setSsid(@NotNull String ssid) {
        this.ssid = ssid;
    }

    @NotNull
    public final String getPwd() {
        return this.pwd;
    }

    public final void setPwd(@NotNull String pwd) {
        this.pwd = pwd;
    }

    public final int getState() {
        return this.state;
    }

    public final void setState(int state) {
        this.state = state;
    }

    public final int getPort() {
        return this.port;
    }

    public final void setPort(int port) {
        this.port = port;
    }
}
