/*
 * Defines the two message kinds of the casting protocol, request with code 1 and response with
 * code 2, and a lookup from numeric code to text label. A static initializer fills a code-keyed
 * map once, after the constants exist, and Companion.getMsgType reads it.
 */
package com.beltenor.engine.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.collections.MapsKt;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * @Description 投屏通讯-协议类型
 */
public enum MsgTypeEnum {
    MSG_REQUEST(1, "REQUEST"),
    MSG_RESPONSE(2,"RESPONSE"),
    ;

    /**
     * Serves as the map key, so codes must stay unique; with a repeated code, the later constant
     * would replace the earlier one in the map.
     */
    private final int code;
    @NotNull
    private final String desc;


    MsgTypeEnum(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public final int getCode() {
        return code;
    }

    @NotNull
    public final String getDesc() {
        return desc;
    }


    @NotNull
    public static final Companion Companion = new Companion(null);

    @NotNull
    private static final Map<Integer, MsgTypeEnum> mapByCode;

    public static final class Companion {

        @Nullable
        public static String getMsgType(int code) {
            // The int is boxed for the lookup, so getMsgType(2) returns "RESPONSE" and an unknown
            // code such as 3 returns null.
            MsgTypeEnum msgTypeEnum = (MsgTypeEnum) mapByCode.get(code);
            if (msgTypeEnum != null) {
                return msgTypeEnum.getDesc();
            }
            return null;
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion(){

        }

    }

    static {
        MsgTypeEnum[] values = MsgTypeEnum.values();
        int length = values.length;
        // With two constants the helper gives a capacity below 16, so the map is created with 16.
        int capacity = MapsKt.mapCapacity(length);
        if (capacity < 16) {
            capacity = 16;
        }
        Map<Integer, MsgTypeEnum> linkedHashMap = new LinkedHashMap<>(capacity);
        for (MsgTypeEnum typeEnum : values) {
            linkedHashMap.put(Integer.valueOf(typeEnum.getCode()), typeEnum);
        }
        mapByCode = linkedHashMap;
    }
}
