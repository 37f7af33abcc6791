/*
 * Serializable request body for a membership lookup, with user id, token, app id and user name.
 * lenovoAppId starts with a fixed default string and the other three start empty, so a bare
 * instance already names an app but no user. Setters replace values without checks.
 */
package com.beltenor.mechrevo.android.entity;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

//查询会员请求数据  lenovoUserId lenovoUserToken lenovoAppId lenovoUserName
public final class QueryMemberEntity implements Serializable {


    /**
     * 用户id
     */
    @NotNull
    private String lenovoUserId = "";
    /**
     * 用户token
     */
    @NotNull
    private String lenovoUserToken = "";
    /**
     * 应用appId（区分产品）
     */
    @NotNull
    private String lenovoAppId = "com.example.app.android";
    /**
     * 用户昵称
     */
    @NotNull
    private String lenovoUserName = "";

    @NotNull
    public final String getLenovoAppId() {
        return this.lenovoAppId;
    }

    @NotNull
    public final String getLenovoUserId() {
        return this.lenovoUserId;
    }

    @NotNull
    public final String getLenovoUserName() {
        return this.lenovoUserName;
    }

    @NotNull
    public final String getLenovoUserToken() {
        return this.lenovoUserToken;
    }

    /**
     * The default app id stays in force unless this setter runs, so a request for a different app
     * must call it.
     */
    public final void setLenovoAppId(@NotNull String lenovoAppId) {
        this.lenovoAppId = lenovoAppId;
    }

    public final void setLenovoUserId(@NotNull String lenovoUserId) {
        this.lenovoUserId = lenovoUserId;
    }

    public final void setLenovoUserName(@NotNull String lenovoUserName) {
        this.lenovoUserName = lenovoUserName;
    }

    public final void setLenovoUserToken(@NotNull String lenovoUserToken) {
        this.lenovoUserToken = lenovoUserToken;
    }

    @Override
    @NotNull
    public String toString() {
        // Prints all four fields in declaration order, each one single-quoted.
        return "QueryMemberEntity(lenovoUserId='" + this.lenovoUserId + "', lenovoUserToken='" + this.lenovoUserToken + "', lenovoAppId='" + this.lenovoAppId + "', lenovoUserName='" + this.lenovoUserName + "')";
    }

    public static final int $stable = 8;
}
