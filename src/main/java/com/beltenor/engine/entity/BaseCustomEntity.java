/*
 * Generic serializable envelope that pairs a message type, a business type and an optional payload
 * of type T with a description of the sending device. The constructor fills the device id,
 * Bluetooth MAC, Bluetooth name and app version code from AppConfigure, and the model and
 * manufacturer from Build. msgType and bizType start at 0, payload at null and devType at 4 until
 * the setters change them.
 */
package com.beltenor.engine.entity;

import android.os.Build;

import com.beltenor.common.AppConfigure;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class BaseCustomEntity<T> implements Serializable {
    private int msgType;
    private int bizType;
    /**
     * Java serialization of the envelope fails with NotSerializableException when the payload's
     * runtime class is not Serializable, so T should be a serializable type.
     */
    @Nullable
    private T payload;
    private int devType = 4;
    @NotNull
    private String devId;
    @NotNull
    private String devManufactor;
    @NotNull
    private String devModel;
    @NotNull
    private String devName;
    /**
     * Stored exactly as AppConfigure.getBtMac returns it, colons included, unlike BaseCmd, which
     * removes them.
     */
    @NotNull
    private String devMac;
    /**
     * Not set by the constructor, so it reads 0 until setDevOS is called.
     */
    private int devOS;
    private int verCode;
    @NotNull
    private String taskId;

    public BaseCustomEntity() {
        String deviceId = AppConfigure.getDeviceId();
        // Each checkNotNullExpressionValue throws right away if its source returns null, so the
        // @NotNull fields start non-null.
        Intrinsics.checkNotNullExpressionValue(deviceId, "getDeviceId()");
        this.devId = deviceId;
        String btMac = AppConfigure.getBtMac();
        Intrinsics.checkNotNullExpressionValue(btMac, "getBtMac()");
        this.devMac = btMac;
        String btName = AppConfigure.getBtName();
        Intrinsics.checkNotNullExpressionValue(btName, "getBtName()");
        this.devName = btName;
        String MODEL = Build.MODEL;
        Intrinsics.checkNotNullExpressionValue(MODEL, "MODEL");
        this.devModel = MODEL;
        String MANUFACTURER = Build.MANUFACTURER;
        Intrinsics.checkNotNullExpressionValue(MANUFACTURER, "MANUFACTURER");
        this.devManufactor = MANUFACTURER;
        this.verCode = AppConfigure.getAppVersionCode();
        // An empty task id is the default until setTaskId replaces it.
        this.taskId = "";
    }

    public final int getBizType() {
        return this.bizType;
    }

    @NotNull
    public final String getDevId() {
        return this.devId;
    }

    @NotNull
    public final String getDevMac() {
        return this.devMac;
    }

    @NotNull
    public final String getDevManufactor() {
        return this.devManufactor;
    }

    @NotNull
    public final String getDevModel() {
        return this.devModel;
    }

    @NotNull
    public final String getDevName() {
        return this.devName;
    }

    public final int getDevOS() {
        return this.devOS;
    }

    public final int getDevType() {
        return this.devType;
    }

    public final int getMsgType() {
        return this.msgType;
    }

    @Nullable
    public final T getPayload() {
        return this.payload;
    }

    @NotNull
    public final String getTaskId() {
        return this.taskId;
    }

    public final int getVerCode() {
        return this.verCode;
    }

    public final void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public final void setDevId(@NotNull String devId) {
        Intrinsics.checkNotNullParameter(devId, "<set-?>");
        this.devId = devId;
    }

    public final void setDevMac(@NotNull String devMac) {
        Intrinsics.checkNotNullParameter(devMac, "<set-?>");
        this.devMac = devMac;
    }

    public final void setDevManufactor(@NotNull String devManufactor) {
        Intrinsics.checkNotNullParameter(devManufactor, "<set-?>");
        this.devManufactor = devManufactor;
    }

    public final void setDevModel(@NotNull String devModel) {
        Intrinsics.checkNotNullParameter(devModel, "<set-?>");
        this.devModel = devModel;
    }

    public final void setDevName(@NotNull String devName) {
        Intrinsics.checkNotNullParameter(devName, "<set-?>");
        this.devName = devName;
    }

    public final void setDevOS(int devOS) {
        this.devOS = devOS;
    }

    public final void setDevType(int devType) {
        this.devType = devType;
    }

    public final void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    /**
     * Null is accepted here and clears the payload.
     */
    public final void setPayload(@Nullable T payload) {
        this.payload = payload;
    }

    public final void setTaskId(@NotNull String taskId) {
        Intrinsics.checkNotNullParameter(taskId, "<set-?>");
        this.taskId = taskId;
    }

    public final void setVerCode(int verCode) {
        this.verCode = verCode;
    }
}
