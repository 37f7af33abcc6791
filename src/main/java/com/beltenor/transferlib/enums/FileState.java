package com.beltenor.transferlib.enums;

/**
 * 单个文件的传输状态, stored as its ordinal in TransferFileInfo.stat.
 */
public enum FileState {
    f_Waiting,
    f_Transmitting,
    f_TransferDone
}
