/*
 * Generic request envelope. The constructor copies app and device details from android.os.Build
 * and AppConfigure into the fields, and the payload for a given endpoint goes in data through
 * setData. A request therefore carries the device state from the moment it was built, and any
 * field can still be overridden by its setter before the object is serialized.
 */
package com.beltenor.mechrevo.android.entity;

import android.os.Build;

import com.beltenor.common.AppConfigure;

import java.io.Serializable;

public class BaseRequest<T> implements Serializable {

    private String
            appId,//      应用id（包名）
            companyId,//  厂商的代码（agv平台分配）
            deviceId, //设备唯一ID
            deviceManufactor, //设备生产商
            deviceModel, //手机型号
            osType,//操作系统类别:android ios
            osVersion,//  操作系统版本号
            appVersionName;//  app版本名称,例如1.0.0
    private Integer appVersionCode; //"版本号，每次发版必须高于上个版本"

    private T data;//具体接口上传的json数据
    private String userId;//用户id
    /**
     * userId and data are not touched here and stay null until their setters run.
     */
    public BaseRequest() {

        // companyId and osType are fixed defaults, and osType stays "Android" even though its
        // field comment also allows ios.
        companyId = "VENDOR0001";
        osType = "Android";

        osVersion = Build.VERSION.RELEASE;

        // getPackageName is called on whatever AppConfigure.getContext() returns, so that context
        // must be available before any request is constructed.
        appId = AppConfigure.getContext().getPackageName();
        appVersionCode = AppConfigure.getAppVersionCode();
        appVersionName = AppConfigure.getAppVersionName();

        deviceModel = Build.MODEL;
        // deviceManufactor is filled from Build.BRAND, not from Build.MANUFACTURER.
        deviceManufactor = Build.BRAND;
        deviceId = AppConfigure.getAndroidID();

    }

    public String getAppId() {
        return appId;
    }

    public Integer getAppVersionCode() {
        return appVersionCode;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public String getCompanyId() {
        return companyId;
    }

    public T getData() {
        return data;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceManufactor() {
        return deviceManufactor;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getOsType() {
        return osType;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getUserId() {
        return userId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppVersionCode(Integer appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceManufactor(String deviceManufactor) {
        this.deviceManufactor = deviceManufactor;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
