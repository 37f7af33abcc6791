/*
 * Serializable user profile record with nine String fields for account, contact details and
 * session credentials. Each field starts as an empty string, so getters return "" rather than null
 * until a setter or deserializer replaces the value. Setters accept any value, null included,
 * without checks.
 */
package com.beltenor.mechrevo.android.entity;

import java.io.Serializable;

public class DataDTO implements Serializable {

    private String userName = "";// 用户名
    private String alias = "";// 用户昵称
    /**
     * Gender is kept as text, so callers compare against "0" and "1" as strings, and the default
     * "" matches neither.
     */
    private String gender = "";// 用户性别 0：女 1：男
    private String avatar = "";// 用户头像地址（url）
    private String lenovoAppId = "";// 应用id
    private String phone = "";// 用户的手机号
    private String email = "";// 用户的邮箱地址
    private String lenovoUserId = "";// 用户唯一标识
    /**
     * The token is a plain String, and nothing here expires or refreshes it.
     */
    private String lenovoUserToken = "";// 用户token

    public String getAlias() {
        return alias;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    public String getLenovoAppId() {
        return lenovoAppId;
    }

    public String getLenovoUserId() {
        return lenovoUserId;
    }

    public String getLenovoUserToken() {
        return lenovoUserToken;
    }

    public String getPhone() {
        return phone;
    }

    public String getUserName() {
        return userName;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGender(String gender) {
        this.gender = gender;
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

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String toString() {
        // Covers every field except avatar, and each value is wrapped in single quotes, so an
        // empty field prints as ''.
        return "DataDTO{" +
                "userName='" + userName + '\'' +
                ", alias='" + alias + '\'' +
                ", gender='" + gender + '\'' +
                ", lenovoAppId='" + lenovoAppId + '\'' +
                ", phone='" + phone + '\'' +
                ", email='" + email + '\'' +
                ", lenovoUserId='" + lenovoUserId + '\'' +
                ", lenovoUserToken='" + lenovoUserToken + '\'' +
                '}';
    }
}
