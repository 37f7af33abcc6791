/*
 * Serializable payload for creating a payment order, combining user identity, order number, pay
 * channel and amount. Accessors pass values straight in and out.
 */
package com.beltenor.mechrevo.android.entity;

import java.io.Serializable;

public class CreateOrderEntity implements Serializable {

    private String lenovoAppId;//受理方应用id
    private String lenovoUserId;// 用户唯一标识
    private String lenovoUserToken;// 用户token
    private String memberId;// memberId
    private String orderNo;// 订单号
    /**
     * These channel codes match PayTypeState.WX_PAY (1) and PayTypeState.ALI_PAY (2), and an unset
     * int reads 0, which is neither.
     */
    private int payChannel;//支付方式 1-微信支付；2-支付宝
    /**
     * Amount is an int in the smallest currency unit, so 19.90 is stored as 1990.
     */
    private int payment;//支付金额（分）

    public String getLenovoAppId() {
        return lenovoAppId;
    }

    public String getLenovoUserId() {
        return lenovoUserId;
    }

    public String getLenovoUserToken() {
        return lenovoUserToken;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public int getPayChannel() {
        return payChannel;
    }

    public int getPayment() {
        return payment;
    }

    public void setLenovoAppId(String lenovoAppId) {
        this.lenovoAppId = lenovoAppId;
    }

    public void setLenovoUserId(String lenovoUserId) {
        this.lenovoUserId = lenovoUserId;
    }

    public void setLenovoUserToken(String lenovoUserToken) {
        this.lenovoUserToken = lenovoUserToken;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setPayChannel(int payChannel) {
        this.payChannel = payChannel;
    }

    public void setPayment(int payment) {
        this.payment = payment;
    }

    @Override
    public String toString() {
        // Prints every field except payChannel, and lists payment before orderNo, which differs
        // from the declaration order.
        return "CreateOrderEntity{" +
                "lenovoAppId='" + lenovoAppId + '\'' +
                ", lenovoUserId='" + lenovoUserId + '\'' +
                ", lenovoUserToken='" + lenovoUserToken + '\'' +
                ", memberId='" + memberId + '\'' +
                ", payment=" + payment +
                ", orderNo='" + orderNo + '\'' +
                '}';
    }
}
