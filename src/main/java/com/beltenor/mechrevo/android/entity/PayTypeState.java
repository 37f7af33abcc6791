/*
 * Int pay channel codes, 1 and 2, as used by CreateOrderEntity.payChannel. The private constructor
 * leaves INSTANCE, built in the static block, as the only instance.
 */
package com.beltenor.mechrevo.android.entity;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
* 支付方式标识
*/
public final class PayTypeState implements Serializable {

    public static final  int WX_PAY = 1;
    public static final  int ALI_PAY = 2;
    @NotNull
    public static final  PayTypeState INSTANCE;

    private PayTypeState() {
    }

    public static final int $stable = 0;

    static {
        INSTANCE = new PayTypeState();
    }
}
