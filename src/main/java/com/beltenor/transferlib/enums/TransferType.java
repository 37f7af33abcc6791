package com.beltenor.transferlib.enums;

/**
 * 传输类型, stored as its ordinal in FileTransferRequestInfo.transferType.
 */
public enum TransferType {
    File
}
