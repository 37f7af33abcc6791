/*
 * Describes one transfer request: sender and receiver addresses, device ids and names, buffer
 * size, transfer type, file names, per-file details and a thumbnail string. It crosses process
 * boundaries as a Parcel. writeToParcel and the Parcel constructor walk the twelve fields in the
 * same order. The nested TransferFileInfo array is written element by element with that class's
 * own writeToParcel and read back through its CREATOR, so that class's layout is part of this
 * one's.
 */
package com.beltenor.transferlib.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * 文件传输请求信息
 */


public class FileTransferRequestInfo implements Parcelable {

    /**
     * 唯一标识
     */
    private String taskId;
    /**
     * 发送端IP
     */
    private String senderIp;
    /**
     * 接收端IP
     */

    private String receiveIp;
    /**
     * 发送端设备ID
     */

    private String senderDeviceId;
    /**
     * 接收端设备ID
     */

    private String receiveDeviceId;
    /**
     * 发送设备名称
     */

    private String senderDeviceName;
    /**
     * 接收设备名称
     */

    private String receiveDeviceName;
    /**
     * 数据块缓存区大小
     */

    private long bufferSize;
    /**
     * 传输类型
     */

    private int transferType;
    /**
     * 文件名列表
     */

    private String[] nameList;

    /**
     * Per-file details. They travel with nameList, but nothing here keeps the two arrays the same
     * length or in the same order.
     */
    private TransferFileInfo[] fileList;

    private String thumbnail;


    /**
     * Android calls this to rebuild instances from a Parcel, and newArray to size arrays of them.
     */
    public static final Creator<FileTransferRequestInfo> CREATOR = new Creator<FileTransferRequestInfo>() {
        @Override
        public FileTransferRequestInfo createFromParcel(Parcel source) {
            return new FileTransferRequestInfo(source);
        }

        @Override
        public FileTransferRequestInfo[] newArray(int size) {
            return new FileTransferRequestInfo[size];
        }
    };


    /**
     * Leaves every string and array null and the numbers 0 until set.
     */
    public FileTransferRequestInfo() {

    }

    /**
     * Reads in the same order writeToParcel writes. createStringArray and createTypedArray turn a
     * length of -1 back into null, so null arrays survive the round trip. A change in
     * TransferFileInfo's parcel layout shifts the thumbnail read after it.
     */
    public FileTransferRequestInfo(Parcel in) {
        taskId = in.readString();
        senderIp = in.readString();
        receiveIp = in.readString();
        senderDeviceId = in.readString();
        receiveDeviceId = in.readString();
        senderDeviceName = in.readString();
        receiveDeviceName = in.readString();
        bufferSize = in.readLong();
        transferType = in.readInt();
        nameList = in.createStringArray();
        fileList = in.createTypedArray(TransferFileInfo.CREATOR);
        thumbnail = in.readString();
    }

    public String getTaskId() {
        return taskId;
    }


    public String getSenderIp() {
        return senderIp;
    }


    public String getReceiveIp() {
        return receiveIp;
    }


    public String getSenderDeviceId() {
        return senderDeviceId;
    }

    public String getReceiveDeviceId() {
        return receiveDeviceId;
    }

    public String getSenderDeviceName() {
        return senderDeviceName;
    }


    public String getReceiveDeviceName() {
        return receiveDeviceName;
    }


    public long getBufferSize() {
        return bufferSize;
    }


    public int getTransferType() {
        return transferType;
    }


    /**
     * Returns the stored array itself, so a caller's changes to its elements show up in this
     * object.
     */
    public String[] getNameList() {
        return nameList;
    }


    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }


    public void setSenderIp(String senderIp) {
        this.senderIp = senderIp;
    }


    public void setReceiveIp(String receiveIp) {
        this.receiveIp = receiveIp;
    }


    public void setSenderDeviceId(String senderDeviceId) {
        this.senderDeviceId = senderDeviceId;
    }


    public void setReceiveDeviceId(String receiveDeviceId) {
        this.receiveDeviceId = receiveDeviceId;
    }


    public void setSenderDeviceName(String senderDeviceName) {
        this.senderDeviceName = senderDeviceName;
    }


    public void setReceiveDeviceName(String receiveDeviceName) {
        this.receiveDeviceName = receiveDeviceName;
    }


    public void setBufferSize(long bufferSize) {
        this.bufferSize = bufferSize;
    }


    public void setTransferType(int transferType) {
        this.transferType = transferType;
    }


    public void setNameList(String[] nameList) {
        this.nameList = nameList;
    }

    public TransferFileInfo[] getFileList() {
        return fileList;
    }

    /**
     * Stores the caller's array reference; no copy is made.
     */
    public void setFileList(TransferFileInfo[] fileList) {
        this.fileList = fileList;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the Parcel constructor. writeStringArray and writeTypedArray write
     * -1 for a null array, and writeTypedArray passes flags on to each TransferFileInfo's
     * writeToParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(taskId);
        dest.writeString(senderIp);
        dest.writeString(receiveIp);
        dest.writeString(senderDeviceId);
        dest.writeString(receiveDeviceId);
        dest.writeString(senderDeviceName);
        dest.writeString(receiveDeviceName);
        dest.writeLong(bufferSize);
        dest.writeInt(transferType);
        dest.writeStringArray(nameList);
        dest.writeTypedArray(fileList, flags);
        dest.writeString(thumbnail);
    }

    /**
     * Arrays.toString prints "null" for a null array and otherwise calls each element's toString,
     * so fileList expands to every TransferFileInfo's full field list.
     */
    @Override
    public String toString() {
        return "FileTransferRequestInfo{" +
                "taskId='" + taskId + '\'' +
                ", senderIp='" + senderIp + '\'' +
                ", receiveIp='" + receiveIp + '\'' +
                ", senderDeviceId='" + senderDeviceId + '\'' +
                ", receiveDeviceId='" + receiveDeviceId + '\'' +
                ", senderDeviceName='" + senderDeviceName + '\'' +
                ", receiveDeviceName='" + receiveDeviceName + '\'' +
                ", bufferSize=" + bufferSize +
                ", transferType=" + transferType +
                ", nameList=" + Arrays.toString(nameList) +
                ", fileList=" + Arrays.toString(fileList) +
                ", thumbnail='" + thumbnail + '\'' +
                '}';
    }
}
