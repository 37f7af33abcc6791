/*
 * Lists the business types, each with a numeric code and a text description. A code-to-constant
 * map is built once when the class loads, and Companion.getBizType uses it to turn a received code
 * into its description.
 */
package com.beltenor.engine.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.collections.MapsKt;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum BizTypeEnum {
    BIZ_DEVICE_CHECK(0, "DEVICE_CHECK"),
    BIZ_CLIPBOARD(1, "CLIPBOARD"),
    BIZ_REMOTE_CONTROL(2, "REMOTE_CONTROL"),
    BIZ_MIRROR_CAST(3, "MIRROR_CAST"),
    BIZ_CAST_STATE_CONTROL(4, "CAST_STATE_CONTROL"),
    BIZ_DEVICE_DISCONNECT(5, "DEVICE_DISCONNECT"),
    BIZ_EXCHANGE_URL(6, "EXCHANGE_URL"),
    BIZ_SHARE_SPACE(7, "SHARE_SPACE"),
    BIZ_FLOW_DETECTION(8, "FLOW_DETECTION"),
    BIZ_THEME(9, "THEME");

    @NotNull
    public static final Companion Companion = new Companion(null);
    private final int code;
    @NotNull
    private final String desc;

    public static final class Companion {

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        @Nullable
        public static String getBizType(int i) {
            // The int is boxed to an Integer to match the keys. For example, 3 gives "MIRROR_CAST"
            // and 42 gives null.
            BizTypeEnum bizTypeEnum = (BizTypeEnum) BizTypeEnum.mapByCode.get(i);
            if (bizTypeEnum != null) {
                return bizTypeEnum.getDesc();
            }
            return null;
        }
    }

    @NotNull
    private static final Map mapByCode;

    static {
        // Enum constants are created before this block runs, so values() already holds all ten.
        BizTypeEnum[] allValues = values();
        int capacity = MapsKt.mapCapacity(allValues.length);
        // mapCapacity sizes the map for the entry count, and the map never starts below 16.
        if (capacity < 16) {
            capacity = 16;
        }
        LinkedHashMap linkedHashMap = new LinkedHashMap(capacity);
        for (BizTypeEnum bizTypeEnum : allValues) {
            // The codes are distinct, so each constant keeps its own entry. A repeated code would
            // overwrite the earlier entry.
            linkedHashMap.put(Integer.valueOf(bizTypeEnum.code), bizTypeEnum);
        }
        mapByCode = linkedHashMap;
    }

    BizTypeEnum(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public final int getCode() {
        return this.code;
    }

    @NotNull
    public final String getDesc() {
        return this.desc;
    }
}
