/*
 * Describes one permission row: its type code, display name and hint, plus two flags. TYPE_BT,
 * TYPE_WIFI and TYPE_LOCATION hold the string codes "1", "2" and "3" that perType is meant to
 * carry, so comparisons use equals on strings. perType, perName and perHint start empty, isOpen
 * starts true and isPer starts false, and setters store values without checks.
 */
package com.beltenor.mechrevo.android.entity;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * 权限参数数据
 */


public final class PermissionEntity implements Serializable {
    /**
     * 权限类型：1 蓝牙
     */
    @NotNull
    public static final String TYPE_BT = "1";

    /**
     * 权限类型：2 wifi
     */
    @NotNull
    public static final String TYPE_WIFI = "2";

    /**
     * 权限类型：3 位置
     */
    @NotNull
    public static final String TYPE_LOCATION = "3";
    /**
     * 权限类型：1 蓝牙，2 wifi，3 位置
     */
    @NotNull
    private String perType = "";

    /**
     * 是否开启
     */
    private boolean isOpen = true;

    /**
     * 权限名称
     */
    @NotNull
    private String perName = "";

    /**
     * 权限提示
     */
    @NotNull
    private String perHint = "";

    /**
     * 权限是否允许
     */
    private boolean isPer;

    @NotNull
    public final String getPerHint() {
        return this.perHint;
    }

    @NotNull
    public final String getPerName() {
        return this.perName;
    }

    @NotNull
    public final String getPerType() {
        return this.perType;
    }


    public final boolean isOpen() {
        return this.isOpen;
    }

    public final boolean isPer() {
        return this.isPer;
    }

    /**
     * isOpen and isPer are separate flags, and setting one never changes the other.
     */
    public final void setOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public final void setPer(boolean isPer) {
        this.isPer = isPer;
    }

    public final void setPerHint(@NotNull String perHint) {
        this.perHint = perHint;
    }

    public final void setPerName(@NotNull String perName) {
        this.perName = perName;
    }

    public final void setPerType(@NotNull String perType) {
        this.perType = perType;
    }

    @Override
    @NotNull
    public String toString() {
       // Strings are single-quoted and booleans are printed bare.
       return "PermissionEntity(perType='" + this.perType + "', isOpen=" + this.isOpen + ", perName='" + this.perName + "', perHint='" + this.perHint + "', isPer=" + this.isPer + ")";
    }

    /**
     * Companion has only a private constructor and no members, and the static Companion field
     * below is its single instance.
     */
    public static final class Companion {
        private Companion() {
        }
    }


    public static final int $stable = 8;
    @NotNull
    public static final PermissionEntity.Companion Companion = new PermissionEntity.Companion();
}
