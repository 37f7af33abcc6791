/*
 * Holds the backend addresses as compile-time string constants: two absolute URLs (urlApiRc and
 * urlApiDebug) and relative endpoint paths for ads, app update, orders and payment, membership,
 * registration, logout, device feedback and projection, and file upload. The private constructor
 * leaves INSTANCE as the only object, and every member is static, so callers read the fields
 * directly.
 */
package com.beltenor.mechrevo.android.net;

import org.jetbrains.annotations.NotNull;

public final class ApiConstants {
    public static final int $stable = 0;
    @NotNull
    public static final ApiConstants INSTANCE = new ApiConstants();
    @NotNull
    public static final String adList = "/ad/list";

    @NotNull
    public static final String appUpdate = "/ota/appUpdate";
    @NotNull
    public static final String createOrder = "/order/create";
    @NotNull
    public static final String urlApiRc = "https://api.example/active";
    @NotNull
    public static final String urlApiDebug = "https://test-api.example";
    @NotNull
    public static final String getAdvertisingInfo = "/advertisingController/getAdvertisingInfo";
    @NotNull
    public static final String feedback = "/device/feedback";
    @NotNull
    public static final String fileUpload = "/file/upload";
    @NotNull
    public static final String logout = "/user/logout";
    @NotNull
    public static final String payCancel = "/order/cancel";
    @NotNull
    public static final String payOrder = "/order/pay";
    @NotNull
    public static final String payResult = "/order/paymentResult";
    @NotNull
    public static final String projectionCode = "/device/getProjectionInfo";

    @NotNull
    public static final String queryMemberInfo = "/user/member/info";
    @NotNull
    public static final String queryMemberTypes = "/member/products";
    @NotNull
    public static final String registration = "/user/registration";
    @NotNull
    public static final String updateMemberInfo = "/user/updateMemberInfo";

    private ApiConstants() {
    }
}
