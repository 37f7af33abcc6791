/*
 * Serializable membership plan, ordered by its numeric memberType code through compareTo.
 * getMemberType both reads and repairs the code: a value that does not parse as an int is replaced
 * by "0" in the field itself, and compareTo relies on that to avoid parse failures.
 */
package com.beltenor.mechrevo.android.entity;

import java.io.Serializable;

public class MemberTypeEntity implements Comparable<MemberTypeEntity>, Serializable {

    private String memberId;
    private String memberType;//memberType会员类型（1-月卡；2-季卡；3-半年卡；4-年卡；5-三年卡；6-五年卡；7-永久卡）
    private String memberTypeName;//会员类型名称
    private int validity;//会员有效时长(天)
    private double price;//会员售价
    private double favorablePrice;//优惠价格
    private String benefit;//会员权益

    private int isRecommend;//是否为推荐：1是，0否

    private String appleProductId;//苹果产品代码
    private String recommendLabel;//推荐标签

    // 按会员类型降序排列，非数字类型按 0 处理
    @Override
    public int compareTo(MemberTypeEntity o) {
        // Example: this with "7" and o with "1" gives 1 - 7 = -6, so the higher code sorts first.
        // As a side effect, the fields on both sides may be rewritten to "0".
        return Integer.parseInt(o.getMemberType()) - Integer.parseInt(getMemberType());
    }

    public String getBenefit() {
        return benefit;
    }


    public double getFavorablePrice() {
        return favorablePrice;
    }

    public int getIsRecommend() {
        return isRecommend;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getMemberType() {
        // The parse only validates. Any exception, including the one thrown for a null field, sets
        // the field itself to "0", so the original text is lost once this getter runs.
        try {
            Integer.parseInt(memberType);
        } catch (Exception e) {
            memberType = "0";
        }
        return memberType;
    }

    public String getMemberTypeName() {
        return memberTypeName;
    }

    public double getPrice() {
        return price;
    }

    public String getRecommendLabel() {
        return recommendLabel;
    }

    public int getValidity() {
        return validity;
    }

    public void setBenefit(String benefit) {
        this.benefit = benefit;
    }


    public void setFavorablePrice(double favorablePrice) {
        this.favorablePrice = favorablePrice;
    }

    public void setIsRecommend(int isRecommend) {
        this.isRecommend = isRecommend;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setMemberType(String memberType) {
        this.memberType = memberType;
    }

    public void setMemberTypeName(String memberTypeName) {
        this.memberTypeName = memberTypeName;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setRecommendLabel(String recommendLabel) {
        this.recommendLabel = recommendLabel;
    }

    public void setValidity(int validity) {
        this.validity = validity;
    }
}
