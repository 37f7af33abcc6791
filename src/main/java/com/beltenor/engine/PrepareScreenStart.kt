/*
 * Starts screen recording for the engine's current device once a network check has finished or
 * about 3 seconds have passed.
 */
package com.beltenor.engine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.screen.ScreenRecordManager

internal suspend fun prepareScreenStart(impl: SDKEngineImpl) {
    // Wait up to 3 seconds for the network check to finish
    withContext(Dispatchers.Default) {
        val currentTime = System.currentTimeMillis()
        while (true) {
            // Polling every 20 ms, the loop ends as soon as SDKEngine.isCheckNetWork is true; the
            // sleep occupies a Default worker instead of the caller's thread.
            if (SDKEngine.isCheckNetWork) break
            if (System.currentTimeMillis() - currentTime > 3000) break
            if (SDKEngine.isCheckNetWork) break
            try {
                Thread.sleep(20)
            } catch (ignored: Exception) {
            }
        }
    }
    // With no device, nothing is reported and recording is not started.
    val device = impl.device ?: return

    impl.msgCallBack?.onStartScreen(device)
    val screenRecordManager = ScreenRecordManager.getInstance()
    screenRecordManager.sessionState = device.devType
    ScreenRecordManager.getInstance().startRecording(
        SDKEngine.SCREEN_RECORD_MAX_SIZE,
        SDKEngine.SCREEN_RECORD_MAX_FPS,
        SDKEngine.SCREEN_RECORD_BIT_TYPE
    )
}
