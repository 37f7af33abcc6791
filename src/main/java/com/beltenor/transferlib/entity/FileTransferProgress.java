/*
 * Carries one task's transfer progress (progress value, byte count and rate) plus a type across a
 * Parcel. writeToParcel and the Parcel constructor share the order string, int, long, long, int. A
 * reader that mixes up int and long reads would shift every later field, so both methods must
 * change together.
 */
package com.beltenor.transferlib.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 文件传输进度
 */


public class FileTransferProgress implements Parcelable {


    private String taskId;
    /**
     * 发送或接收进度
     */
    private int progress;
    /**
     * 传输数据量
     */
    private long transferLength;
    /**
     * 传输速率
     */
    private long transferRate;

    private int type;


    /**
     * Android calls this to rebuild instances from a Parcel, and newArray to size arrays of them.
     */
    public static final Creator<FileTransferProgress> CREATOR = new Creator<FileTransferProgress>() {
        @Override
        public FileTransferProgress createFromParcel(Parcel source) {
            return new FileTransferProgress(source);
        }

        @Override
        public FileTransferProgress[] newArray(int size) {
            return new FileTransferProgress[size];
        }
    };


    /**
     * Leaves taskId null and the numbers 0 until set.
     */
    public FileTransferProgress() {

    }

    /**
     * The read order must match writeToParcel exactly; transferLength and transferRate are read as
     * longs, each taking 8 bytes, before the final int.
     */
    public FileTransferProgress(Parcel in) {
        taskId = in.readString();
        progress = in.readInt();
        transferLength = in.readLong();
        transferRate = in.readLong();
        type = in.readInt();
    }


    public String getTaskId() {
        return taskId;
    }


    public int getProgress() {
        return progress;
    }


    public long getTransferLength() {
        return transferLength;
    }


    public long getTransferRate() {
        return transferRate;
    }

    public int getType() {
        return type;
    }


    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    /**
     * Stored as given, with no range check or clamping.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setTransferLength(long transferLength) {
        this.transferLength = transferLength;
    }

    public void setTransferRate(long transferRate) {
        this.transferRate = transferRate;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here defines the wire layout that the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(taskId);
        dest.writeInt(progress);
        dest.writeLong(transferLength);
        dest.writeLong(transferRate);
        dest.writeInt(type);
    }

    @Override
    public String toString() {
        return "FileTransferProgress{" +
                "taskId='" + taskId + '\'' +
                ", progress=" + progress +
                ", transferLength=" + transferLength +
                ", transferRate=" + transferRate +
                ", type=" + type +
                '}';
    }
}
