package com.beltenor.transferlib.entity;

/**
 * 文件传输任务: the request, the bytes moved so far and the error code of its last error
 * (0 none, 1 network broken, 2 file write failed, 8 local file missing or unreadable).
 */
public class FileTransferTask {

    private FileTransferRequestInfo requestInfo;

    private long transferLength;

    private int errorCode;

    public FileTransferRequestInfo getRequestInfo() {
        return requestInfo;
    }

    public void setRequestInfo(FileTransferRequestInfo requestInfo) {
        this.requestInfo = requestInfo;
    }

    public long getTransferLength() {
        return transferLength;
    }

    public void setTransferLength(long transferLength) {
        this.transferLength = transferLength;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "FileTransferTask{" +
                "requestInfo=" + requestInfo +
                ", transferLength=" + transferLength +
                ", errorCode=" + errorCode +
                '}';
    }
}
