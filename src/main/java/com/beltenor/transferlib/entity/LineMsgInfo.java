/*
 * Pairs a connection id with a message text and moves them across a Parcel as two strings, in the
 * same order for writing and reading.
 */
package com.beltenor.transferlib.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 连接消息
 */


public class LineMsgInfo implements Parcelable {


    /**
     * 连接ID
     */
    private String lineId;

    /**
     * 连接消息内容
     */
    private String msg;


    /**
     * Android calls this to rebuild instances from a Parcel, and newArray to size arrays of them.
     */
    public static final Creator<LineMsgInfo> CREATOR = new Creator<LineMsgInfo>() {
        @Override
        public LineMsgInfo createFromParcel(Parcel source) {
            return new LineMsgInfo(source);
        }

        @Override
        public LineMsgInfo[] newArray(int size) {
            return new LineMsgInfo[size];
        }
    };


    public LineMsgInfo() {

    }

    /**
     * Reads lineId and then msg, matching writeToParcel. Either string may come back null if it
     * was null when written.
     */
    public LineMsgInfo(Parcel in) {
        lineId = in.readString();
        msg = in.readString();
    }


    public String getLineId() {
        return lineId;
    }


    public String getMsg() {
        return msg;
    }


    public void setLineId(String lineId) {
        this.lineId = lineId;
    }


    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(lineId);
        dest.writeString(msg);
    }

    @Override
    public String toString() {
        return "LineMsgInfo{" +
                "lineId='" + lineId + '\'' +
                ", msg='" + msg + '\'' +
                '}';
    }
}
