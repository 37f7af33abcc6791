package com.beltenor.mechrevo.android.entity;

import java.io.Serializable;

/**
 * The PC a projection code stands for, as /device/getProjectionInfo answers it.
 */
public class ProjectDevice implements Serializable {

    private int deviceType;
    private String deviceName;
    private String deviceMac;
    private String ip;
    private int port;
    private String deviceId;

    public int getDeviceType() {
        return deviceType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
