package com.beltenor.mechrevo.android.callBack;

import com.beltenor.transferlib.entity.FileTransferProgress;
import com.beltenor.transferlib.entity.FileTransferRequestInfo;

import org.jetbrains.annotations.NotNull;

/**
 * Every event identifies its task, by taskId or by the request or progress object, and states
 * through isSender whether this side is the sender.
 */
public interface TransferFileCallBack {
    void addTaskTransfer(@NotNull FileTransferRequestInfo fileTransferRequestInfo, boolean isSender);

    void onTransferCancel(@NotNull String taskId, boolean isSender);

    void onTransferDone(@NotNull String taskId, boolean isSender);

    void onTransferError(@NotNull String taskId, boolean isSender);

    void onTransferProgressChange(@NotNull FileTransferProgress fileTransferProgress, boolean isSender);
}
