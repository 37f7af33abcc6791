package com.beltenor.transferlib.enums;

/**
 * 任务状态, reported through FileTransferState.stat as {@link #getValue()}.
 * Sender: CheckLocalFileInfo, Waiting, then Confirming or Reject, Transmitting, TransferDone.
 * Receiver: Confirming or Reject, Transmitting, TransferDone.
 * Either side may end in TransferCancel (the side that cancels reports Cancel first) or InError.
 */
public enum TaskState {
    Waiting(0),
    CheckLocalFileInfo(1),
    Confirming(2),
    Reject(3),
    Transmitting(4),
    TransferDone(5),
    Cancel(6),
    TransferCancel(7),
    InError(8);

    private final int value;

    TaskState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
