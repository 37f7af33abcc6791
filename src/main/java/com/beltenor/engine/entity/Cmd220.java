/*
 * Holds the fields that Gson turns into the command-220 JSON, and the field names become the JSON
 * keys, so renaming a field changes what goes out. The device id, device name and device type are
 * filled from configuration each time an instance is created, and CMDBuilder sets the other fields
 * through the setters.
 */
package com.beltenor.engine.entity;

import com.beltenor.common.AppConfigure;
import com.beltenor.common.CheckUtils;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public final class Cmd220 implements Serializable {
    private int cmd = 220;
    @NotNull
    private String dev_id = AppConfigure.getDeviceId();
    private int state;
    private int connect_type;
    private int ispair;
    private int os;
    @NotNull
    private String mac = "";
    private int version = 1;
    @NotNull
    private String dev_name = AppConfigure.getBtName();
    /**
     * A tablet reports 4 and any other device reports 2.
     */
    private int dev_type = CheckUtils.isTablet() ? 4 : 2;
    /**
     * Stays 0 unless setConnect_method is called.
     */
    private int connect_method;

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

    public final int getState() {
        return this.state;
    }

    public final void setState(int state) {
        this.state = state;
    }

    public final int getConnect_type() {
        return this.connect_type;
    }

    public final void setConnect_type(int connect_type) {
        this.connect_type = connect_type;
    }

    public final int getIspair() {
        return this.ispair;
    }

    public final void setIspair(int ispair) {
        this.ispair = ispair;
    }

    public final int getOs() {
        return this.os;
    }

    public final void setOs(int os) {
        this.os = os;
    }

    @NotNull
    public final String getMac() {
        return this.mac;
    }

    public final void setMac(@NotNull String mac) {
        this.mac = mac;
    }

    public final int getVersion() {
        return this.version;
    }

    public final void setVersion(int version) {
        this.version = version;
    }

    @NotNull
    public final String getDev_name() {
        return this.dev_name;
    }

    public final void setDev_name(@NotNull String dev_name) {
        this.dev_name = dev_name;
    }

    public final int getDev_type() {
        return this.dev_type;
    }

    public final void setDev_type(int dev_type) {
        this.dev_type = dev_type;
    }

    public final int getConnect_method() {
        return this.connect_method;
    }

    public final void setConnect_method(int connect_method) {
        this.connect_method = connect_method;
    }
}
