/*
 * Serializable record for one ad entry with text, image link, jump target, ordering and a validity
 * window. Accessors pass values through unchanged, and toString prints every field, starting with
 * id and appId. Nothing here checks the time window or the status.
 */
package com.beltenor.mechrevo.android.entity;

import java.io.Serializable;

public class LocalAdEntity implements Serializable {

    private String adDesc;//广告描述
    private String adImg;//广告图片链接
    private String adTitle;//广告标题
    /**
     * Stored as a double, so the codes compare as 1.0 and 2.0. A check like adType == 1 still
     * works through widening, but a switch on this field does not compile.
     */
    private double adType;//广告类型,1:本地,2:跳转
    private String appId;//应用id
    /**
     * All time fields are plain Strings with no parsing or time zone handling here, so comparing
     * them chronologically needs parsing first.
     */
    private String createTime;//创建时间
    private String endTime;//结束时间
    private String id;//主键id
    private String jumpUrl; //跳转地址
    /**
     * sort is a double too, so ordering by it needs Double.compare rather than int subtraction.
     */
    private double sort; //排序id
    private String startTime;//开始时间
    /**
     * A primitive double that defaults to 0.0, so an entry whose status was never set reads as the
     * deleted value.
     */
    private double status; //状态：1：正常，0：已删除
    private String updateTime; // 修改时间


    public String getAdDesc() {
        return adDesc;
    }

    public String getAdImg() {
        return adImg;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public double getAdType() {
        return adType;
    }

    public String getAppId() {
        return appId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getId() {
        return id;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public double getSort() {
        return sort;
    }

    public String getStartTime() {
        return startTime;
    }

    public double getStatus() {
        return status;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setAdDesc(String adDesc) {
        this.adDesc = adDesc;
    }

    public void setAdImg(String adImg) {
        this.adImg = adImg;
    }

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }

    public void setAdType(double adType) {
        this.adType = adType;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public void setSort(double sort) {
        this.sort = sort;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStatus(double status) {
        this.status = status;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        // Numbers print bare, for example adType=2.0, while strings are single-quoted.
        return "LocalAdEntity{" +
                "id='" + id + '\'' +
                ", appId='" + appId + '\'' +
                ", adType=" + adType +
                ", adTitle='" + adTitle + '\'' +
                ", adDesc='" + adDesc + '\'' +
                ", adImg='" + adImg + '\'' +
                ", jumpUrl='" + jumpUrl + '\'' +
                ", sort=" + sort +
                ", status=" + status +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", createTime='" + createTime + '\'' +
                ", updateTime='" + updateTime + '\'' +
                '}';
    }
}
