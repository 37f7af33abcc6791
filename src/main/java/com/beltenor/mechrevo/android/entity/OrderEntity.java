/*
 * Serializable order result carrying an order number, an int payment amount and an int validity,
 * with plain getters and setters. Both ints read 0 until set.
 */
package com.beltenor.mechrevo.android.entity;

import java.io.Serializable;

public class OrderEntity implements Serializable {

    private String orderNo;
    private int payment;
    private int validity;

    public String getOrderNo() {
        return orderNo;
    }

    public int getPayment() {
        return payment;
    }

    public int getValidity() {
        return validity;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setPayment(int payment) {
        this.payment = payment;
    }

    public void setValidity(int validity) {
        this.validity = validity;
    }
}
