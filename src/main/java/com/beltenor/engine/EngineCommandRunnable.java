/*
 * Binds an engine to a command code so that, when run, one static SDKEngineImpl method chosen by
 * the code is called with that engine.
 */
package com.beltenor.engine;

public final class EngineCommandRunnable implements Runnable {
    public final int code;
    public final SDKEngineImpl engine;

    public EngineCommandRunnable(SDKEngineImpl engine, int code) {
        this.code = code;
        this.engine = engine;
    }

    @Override
    public final void run() {
        int code = this.code;
        SDKEngineImpl engine = this.engine;
        switch (code) {
            case 0:
                SDKEngineImpl.connectCountDownTick(engine);
                return;
            case 1:
                SDKEngineImpl.stopUdpAndSendFlowDetection(engine);
                return;
            // Any code other than 0 or 1 ends up in connectWaitIp.
            default:
                SDKEngineImpl.connectWaitIp(engine);
                return;
        }
    }
}
