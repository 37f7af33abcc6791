/*
 * Shared payload for commands that announce this device's IP, up to three ports, a state and a
 * colon-free MAC, serialized by Gson under the field names. The two-argument constructor sets only
 * port1 and keeps the default port2 11340 and port3 11341. The five-argument one overrides both
 * defaults and also sets state. Both take the IP from AppConfigure when it is set and otherwise
 * from NetManager.
 */
package com.beltenor.engine.entity;

import android.text.TextUtils;

import com.beltenor.common.AppConfigure;
import com.beltenor.common.NetManager;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public final class CmdX implements Serializable {
    private int cmd;
    @NotNull
    private String dev_id;
    private int state;
    /**
     * Not marked NotNull, unlike the other strings, because its value comes from whichever IP
     * source answers.
     */
    private String ip;
    private int port1;
    private int port2;
    private int port3;
    /**
     * Never assigned by either constructor, so it is sent as 0.
     */
    private int os;
    @NotNull
    private String mac;

    public CmdX(int cmd, int port1) {
        this.dev_id = AppConfigure.getDeviceId();
        // A configured local IP wins; only an empty one falls back to NetManager's address.
        this.ip = TextUtils.isEmpty(AppConfigure.getLocalIp()) ? NetManager.getLocalIpAddress() : AppConfigure.getLocalIp();
        this.mac = "";
        // Defaults kept by the two-argument constructor, e.g. CmdX(code, 5000) sends ports 5000,
        // 11340 and 11341.
        this.port2 = 11340;
        this.port3 = 11341;
        String mac = (AppConfigure.getBtMac()).replace(":", "");
        if (TextUtils.isEmpty(mac)) {
            mac = (AppConfigure.getFakeBtMac()).replace(":", "");
        }

        this.cmd = cmd;
        this.port1 = port1;
        this.mac = mac;
    }

    public CmdX(int cmd, int port1, int port2, int port3, int state) {
        this.dev_id = AppConfigure.getDeviceId();
        this.ip = TextUtils.isEmpty(AppConfigure.getLocalIp()) ? NetManager.getLocalIpAddress() : AppConfigure.getLocalIp();
        this.mac = "";
        // These defaults are overwritten by the port2/port3 arguments further down.
        this.port2 = 11340;
        this.port3 = 11341;
        String mac = (AppConfigure.getBtMac()).replace(":", "");
        if (TextUtils.isEmpty(mac)) {
            mac = (AppConfigure.getFakeBtMac()).replace(":", "");
        }

        this.cmd = cmd;
        this.port1 = port1;
        this.port2 = port2;
        this.port3 = port3;
        this.state = state;
        // Repeats the IP lookup from above, so the configured IP is read again and the later read
        // is the one kept.
        this.ip = TextUtils.isEmpty(AppConfigure.getLocalIp()) ? NetManager.getLocalIpAddress() : AppConfigure.getLocalIp();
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

    public final int getState() {
        return this.state;
    }

    public final void setState(int state) {
        this.state = state;
    }

    public final String getIp() {
        return this.ip;
    }

    public final void setIp(String ip) {
        this.ip = ip;
    }

    public final int getOs() {
        return this.os;
    }

    public final void setOs(int os) {
        this.os = os;
    }

    public final int getPort1() {
        return this.port1;
    }

    public final void setPort1(int port1) {
        this.port1 = port1;
    }

    public final int getPort2() {
        return this.port2;
    }

    public final void setPort2(int port2) {
        this.port2 = port2;
    }

    public final int getPort3() {
        return this.port3;
    }

    public final void setPort3(int port3) {
        this.port3 = port3;
    }

    @NotNull
    public final String getMac() {
        return this.mac;
    }

    public final void setMac(@NotNull String mac) {
        this.mac = mac;
    }
}
