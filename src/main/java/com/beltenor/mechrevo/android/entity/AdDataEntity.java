/*
 * Serializable holder for one ad record. Each field has a plain getter and setter with no checks
 * or conversion, and toString prints every field in declaration order for logging. Nothing here
 * validates values, so whatever a caller or deserializer stores comes back unchanged.
 */
package com.beltenor.mechrevo.android.entity;

import java.io.Serializable;

public class AdDataEntity implements Serializable {

    private String appId;
    /**
     * Boxed Long, so bidFloor stays null until set, and unboxing it straight into a long would
     * then throw a NullPointerException.
     */
    private Long bidFloor;
    private String createTime;
    private String deviceTypeId;
    private Long h;
    private String id;
    private String lenovoAppId;
    private String manufacturerId;
    private String slotId;
    /**
     * Primitive int, so slotType reads 0 when never set rather than null.
     */
    private int slotType;
    /**
     * Typed as Object, so updateTime holds whatever value is assigned, and callers must check its
     * runtime type before casting, unlike createTime, which is a String.
     */
    private Object updateTime;
    private Long w;

    public String getAppId() {
        return appId;
    }

    public Long getBidFloor() {
        return bidFloor;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getDeviceTypeId() {
        return deviceTypeId;
    }

    public Long getH() {
        return h;
    }

    public String getId() {
        return id;
    }

    public String getLenovoAppId() {
        return lenovoAppId;
    }

    public String getManufacturerId() {
        return manufacturerId;
    }

    public String getSlotId() {
        return slotId;
    }

    public int getSlotType() {
        return slotType;
    }

    public Object getUpdateTime() {
        return updateTime;
    }

    public Long getW() {
        return w;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setBidFloor(Long bidFloor) {
        this.bidFloor = bidFloor;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDeviceTypeId(String deviceTypeId) {
        this.deviceTypeId = deviceTypeId;
    }

    public void setH(Long h) {
        this.h = h;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLenovoAppId(String lenovoAppId) {
        this.lenovoAppId = lenovoAppId;
    }

    public void setManufacturerId(String manufacturerId) {
        this.manufacturerId = manufacturerId;
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public void setSlotType(int slotType) {
        this.slotType = slotType;
    }

    public void setUpdateTime(Object updateTime) {
        this.updateTime = updateTime;
    }

    public void setW(Long w) {
        this.w = w;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes while numbers, slotType and updateTime are not, so
        // a null string prints as 'null' in quotes and a null number prints as bare null.
        return "AdDataEntity{" +
                "appId='" + appId + '\'' +
                ", bidFloor=" + bidFloor +
                ", createTime='" + createTime + '\'' +
                ", deviceTypeId='" + deviceTypeId + '\'' +
                ", h=" + h +
                ", id='" + id + '\'' +
                ", lenovoAppId='" + lenovoAppId + '\'' +
                ", manufacturerId='" + manufacturerId + '\'' +
                ", slotId='" + slotId + '\'' +
                ", slotType=" + slotType +
                ", updateTime=" + updateTime +
                ", w=" + w +
                '}';
    }
}
