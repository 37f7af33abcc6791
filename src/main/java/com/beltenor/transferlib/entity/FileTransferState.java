/*
 * Reports a task's transfer status: a state code, an error code, a type and a hash-check status.
 * These travel with the task id across a Parcel. writeToParcel and the Parcel constructor use the
 * same order: taskId, stat, errorCode, type, hashCodeCheckStat. That is the field order, not the
 * getter order. All four codes are plain ints whose meanings are not defined in this class.
 */
package com.beltenor.transferlib.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 文件发送状态
 */


public class FileTransferState implements Parcelable {

    /**
     * 唯一标识
     */
    private String taskId;
    /**
     * 发送状态
     */
    private int stat;
    /**
     * 错误码
     */
    private int errorCode;

    /**
     * Sits between errorCode and hashCodeCheckStat in the parcel layout, as it does among the
     * fields.
     */
    private int type;
    /**
     * HashCode 校验状态
     */
    private int hashCodeCheckStat;


    /**
     * Android calls this to rebuild instances from a Parcel, and newArray to size arrays of them.
     */
    public static final Creator<FileTransferState> CREATOR = new Creator<FileTransferState>() {
        @Override
        public FileTransferState createFromParcel(Parcel source) {
            return new FileTransferState(source);
        }

        @Override
        public FileTransferState[] newArray(int size) {
            return new FileTransferState[size];
        }
    };


    /**
     * Leaves taskId null and all four codes 0 until set.
     */
    public FileTransferState() {

    }

    /**
     * Reads four ints after the string. Reordering them here or in writeToParcel alone would swap
     * the values between fields without any error.
     */
    public FileTransferState(Parcel in) {
        taskId = in.readString();
        stat = in.readInt();
        errorCode = in.readInt();
        type = in.readInt();
        hashCodeCheckStat = in.readInt();
    }


    public String getTaskId() {
        return taskId;
    }


    public int getStat() {
        return stat;
    }


    public int getErrorCode() {
        return errorCode;
    }


    public int getHashCodeCheckStat() {
        return hashCodeCheckStat;
    }


    public int getType() {
        return type;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setStat(int stat) {
        this.stat = stat;
    }


    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }


    public void setHashCodeCheckStat(int hashCodeCheckStat) {
        this.hashCodeCheckStat = hashCodeCheckStat;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Defines the wire order that the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(taskId);
        dest.writeInt(stat);
        dest.writeInt(errorCode);
        dest.writeInt(type);
        dest.writeInt(hashCodeCheckStat);
    }

    @Override
    public String toString() {
        return "FileTransferState{" +
                "taskId='" + taskId + '\'' +
                ", stat=" + stat +
                ", errorCode=" + errorCode +
                ", type=" + type +
                ", hashCodeCheckStat=" + hashCodeCheckStat +
                '}';
    }
}
