package com.beltenor.mechrevo.android.callBack;

import com.beltenor.transferlib.entity.FileTransferProgress;
import com.beltenor.transferlib.entity.FileTransferRequestInfo;

import org.jetbrains.annotations.NotNull;

/**
 * Every event identifies its task, by taskId or by the request or progress object, and states
 * through isReceiver whether this side is the receiver.
 */
public interface TransferFileCallBack {
    void addTaskTransfer(@NotNull FileTransferRequestInfo fileTransferRequestInfo, boolean isReceiver);

    void onTransferCancel(@NotNull String taskId, boolean isReceiver);

    void onTransferDone(@NotNull String taskId, boolean isReceiver);

    void onTransferError(@NotNull String taskId, boolean isReceiver);

    void onTransferProgressChange(@NotNull FileTransferProgress fileTransferProgress, boolean isReceiver);
}
