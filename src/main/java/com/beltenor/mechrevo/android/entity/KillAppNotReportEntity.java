/*
 * Serializable record of a start time with a device id and type. The id and type default to empty
 * strings, while startTime, a boxed Long, stays null until set.
 */
package com.beltenor.mechrevo.android.entity;

import java.io.Serializable;

public class KillAppNotReportEntity implements Serializable {

    private Long startTime;
    private String devId="";//设备ID
    private String devType="";//设备类型

    public String getDevId() {
        return devId;
    }

    public String getDevType() {
        return devType;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }
}
