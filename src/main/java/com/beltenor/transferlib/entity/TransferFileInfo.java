/*
 * Holds one file's identity (id, name, extension, size, hash string), its location (path and
 * relative path), and its transfer bookkeeping (state, error code, done time, progress, offset and
 * transferred length). The object is sent through a Parcel as thirteen values in declaration
 * order. FileTransferRequestInfo reads arrays of it through CREATOR, so any change to this layout
 * also changes that class's parcel.
 */
package com.beltenor.transferlib.entity;

import android.os.Parcel;
import android.os.Parcelable;


/**
 * The hashCode field is a String read by getHashCode. It is not an override of Object.hashCode;
 * this class does not override equals or hashCode.
 */
public class TransferFileInfo implements Parcelable {
    /**
     * Used by FileTransferRequestInfo.createTypedArray to rebuild each array element, and by
     * Android elsewhere for single instances.
     */
    public static final Creator<TransferFileInfo> CREATOR = new Creator<TransferFileInfo>() {
        @Override
        public TransferFileInfo createFromParcel(Parcel source) {
            return new TransferFileInfo(source);
        }

        @Override
        public TransferFileInfo[] newArray(int size) {
            return new TransferFileInfo[size];
        }
    };

    //文件编号
    private String id;
    //名字
    private String name;
    //扩展名
    private String extensionName;
    //大小
    private long size;
    //hashCode 用于校验
    private String hashCode;
    //文件路径
    private String path;
    //相对路径
    private String relativePath;

    // -----------------------------传输相关----------------------
    //传输状态

    private int stat;
    //错误代码

    private int errorCode;
    //写入或读取完成的时间

    private long doneTime;

    //进度

    private int progress;

    //文件偏移量

    private long offSet;
    //传输数据量

    private long transferLength;

    /**
     * Leaves every string null and every number 0, so offSet and transferLength start at 0 for a
     * new file.
     */
    public TransferFileInfo() {
    }

    /**
     * Reads in the same order writeToParcel writes: five identity values, two paths, then six
     * transfer values. Among these, size, doneTime, offSet and transferLength are longs and the
     * rest of the numbers are ints. A type mismatch here would misalign every later read,
     * including the next array element in the enclosing request.
     */
    public TransferFileInfo(Parcel in) {
        id = in.readString();
        name = in.readString();
        extensionName = in.readString();
        size = in.readLong();
        hashCode = in.readString();

        path = in.readString();
        relativePath = in.readString();

        stat = in.readInt();
        errorCode = in.readInt();
        doneTime = in.readLong();
        progress = in.readInt();
        offSet = in.readLong();
        transferLength = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here defines the element layout inside FileTransferRequestInfo's fileList parcel.
     * flags is not used here.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(extensionName);
        dest.writeLong(size);
        dest.writeString(hashCode);

        dest.writeString(path);
        dest.writeString(relativePath);

        dest.writeInt(stat);
        dest.writeInt(errorCode);
        dest.writeLong(doneTime);
        dest.writeInt(progress);
        dest.writeLong(offSet);
        dest.writeLong(transferLength);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExtensionName() {
        return extensionName;
    }

    public void setExtensionName(String extensionName) {
        this.extensionName = extensionName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getHashCode() {
        return hashCode;
    }

    public void setHashCode(String hashCode) {
        this.hashCode = hashCode;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getRelativePath() {
        return relativePath;
    }

    public void setRelativePath(String relativePath) {
        this.relativePath = relativePath;
    }

    public int getStat() {
        return stat;
    }

    public void setStat(int stat) {
        this.stat = stat;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public long getDoneTime() {
        return doneTime;
    }

    public void setDoneTime(long doneTime) {
        this.doneTime = doneTime;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getOffSet() {
        return offSet;
    }

    /**
     * Stored as given; nothing here checks it against size or transferLength.
     */
    public void setOffSet(long offSet) {
        this.offSet = offSet;
    }

    public long getTransferLength() {
        return transferLength;
    }

    public void setTransferLength(long transferLength) {
        this.transferLength = transferLength;
    }

    /**
     * Prints every field, including both paths and the hash string.
     */
    @Override
    public String toString() {
        return "TransferFileInfo{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", extensionName='" + extensionName + '\'' +
                ", size=" + size +
                ", hashCode='" + hashCode + '\'' +
                ", path='" + path + '\'' +
                ", relativePath='" + relativePath + '\'' +
                ", stat=" + stat +
                ", errorCode=" + errorCode +
                ", doneTime=" + doneTime +
                ", progress=" + progress +
                ", offSet=" + offSet +
                ", transferLength=" + transferLength +
                '}';
    }
}
