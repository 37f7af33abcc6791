package com.beltenor.mechrevo.android.server;

/* Runs one of two TransferService steps; task type 0 selects the start step, any other the stop step. */
public final class TransferTask implements Runnable {
    public final int taskType;
    public final TransferService service;

    public TransferTask(TransferService transferService, int i) {
        this.taskType = i;
        this.service = transferService;
    }

    @Override
    public final void run() {
        // Every non-zero type falls through to the stop step. A new task type needs its own case
        // placed before default.
        switch (this.taskType) {
            case 0:
                TransferService.runStartTask(this.service);
                return;
            default:
                TransferService.runStopTask(this.service);
                return;
        }
    }
}
