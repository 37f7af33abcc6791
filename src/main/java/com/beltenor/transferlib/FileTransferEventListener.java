package com.beltenor.transferlib;

import com.beltenor.transferlib.entity.FileTransferError;
import com.beltenor.transferlib.entity.FileTransferProgress;
import com.beltenor.transferlib.entity.FileTransferRequestInfo;
import com.beltenor.transferlib.entity.FileTransferState;
import com.beltenor.transferlib.entity.LineMsgInfo;

/**
 * Events of FileTransferUtil. They arrive on the library's own threads, never on the main thread.
 */
public interface FileTransferEventListener {

    /** A control connection to a peer opened or closed; lineId is the task id. */
    void lineMsgInfoEvent(LineMsgInfo lineMsgInfo);

    /** The library's log; level uses android.util.Log's priorities (4 info, 6 error). */
    void logger(int level, String msg);

    void progressChangeEvent(FileTransferProgress progress);

    void taskErrorEvent(FileTransferError error);

    /** stat is a TaskState value. */
    void taskStateChangeEvent(FileTransferState state);

    /** A peer asks to send files; answer with FileTransferUtil.FileTransferResponse. */
    void transferRequestEvent(FileTransferRequestInfo requestInfo);
}
