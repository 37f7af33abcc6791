/*
 * Carries one failed transfer's task id, error code and type across a Parcel. writeToParcel and
 * the Parcel constructor use the same order (string, int, int), so the fields round-trip
 * unchanged.
 */
package com.beltenor.transferlib.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 文件传输错误提示
 */


public class FileTransferError implements Parcelable {


    private String taskId;
    private int errorCode;
    private int type;


    /**
     * Android calls this to rebuild instances from a Parcel, and newArray to size arrays of them.
     */
    public static final Creator<FileTransferError> CREATOR = new Creator<FileTransferError>() {
        @Override
        public FileTransferError createFromParcel(Parcel source) {
            return new FileTransferError(source);
        }

        @Override
        public FileTransferError[] newArray(int size) {
            return new FileTransferError[size];
        }
    };


    /**
     * Leaves taskId null and both ints 0 until the setters are called.
     */
    public FileTransferError() {

    }

    /**
     * Must read in exactly the order writeToParcel writes; swapping errorCode and type would
     * silently exchange their values.
     */
    public FileTransferError(Parcel in) {
        taskId = in.readString();
        errorCode = in.readInt();
        type = in.readInt();
    }

    public String getTaskId() {
        return taskId;
    }


    public int getErrorCode() {
        return errorCode;
    }


    public int getType() {
        return type;
    }


    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }


    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(taskId);
        dest.writeInt(errorCode);
        dest.writeInt(type);
    }

    @Override
    public String toString() {
        return "FileTransferError{" +
                "taskId='" + taskId + '\'' +
                ", errorCode=" + errorCode +
                ", type=" + type +
                '}';
    }

}
