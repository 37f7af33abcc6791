/*
 * Serializable ad query holding one nullable slot_type string, which starts null and passes
 * through the getter and setter unchanged.
 */
package com.beltenor.mechrevo.android.entity;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public final class QueryADEntity implements Serializable {
    /**
     * 参数1:1-启动页；  2-首页广告
     */
    @Nullable
    private String slot_type;

    @Nullable
    public final String getSlot_type() {
        return this.slot_type;
    }

    public final void setSlot_type(@Nullable String slot_type) {
        this.slot_type = slot_type;
    }

    public static final int $stable = 8;
}
