/*
 * Reports the outcome of an operation through one of two methods, each receiving a non-null code,
 * message and data string.
 */
package com.beltenor.mechrevo.android.callBack;

import org.jetbrains.annotations.NotNull;

public interface PayPlusCallBack {
    void onFailed(@NotNull String code, @NotNull String message, @NotNull String data);

    void onSuccess(@NotNull String code, @NotNull String message, @NotNull String data);
}
