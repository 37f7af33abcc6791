/*
 * Serializable request holding a channel id and a user name. Both start as empty strings and are
 * stored by their setters without checks, so a bare instance sends two empty values.
 */
package com.beltenor.mechrevo.android.entity;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public final class RequestVersionInfo implements Serializable {

    @NotNull
    private String channelId = "";

    @NotNull
    private String userName = "";

    @NotNull
    public final String getChannelId() {
        return this.channelId;
    }

    @NotNull
    public final String getUserName() {
        return this.userName;
    }


    public final void setChannelId(@NotNull String channelId) {
        this.channelId = channelId;
    }


    public final void setUserName(@NotNull String userName) {
        this.userName = userName;
    }

    public static final int $stable = 8;
}
