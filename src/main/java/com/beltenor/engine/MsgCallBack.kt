package com.beltenor.engine

import com.beltenor.engine.entity.Device

/**
 * Connection and screen events the engine reports to the main screen.
 */
interface MsgCallBack {
    fun onFalse(type: Int, device: Device)
    fun onFalse(action: Int, device: Device, errorId: Int)
    fun onBTHidType(type: Int, device: Device)
    fun onConnectedRetry()
    fun onConnectingRetry(downCount: Int)
    fun onDisconnect(device: Device)
    fun onEncoderSuccess(device: Device)
    fun onFlowDetection(kbit: Double)
    fun onLoading(device: Device, local: Boolean)
    fun onLoadingType(device: Device, loadingType: Int)
    fun onOpenDrawOverlays(connectType: Int, device: Device)
    fun onOpenSmartRemoteControl(device: Device, screenWidth: Int, screenHeight: Int, controlDirection: Int)
    fun onP2pEmpty(device: Device)
    fun onPairType(pairType: Int, device: Device)
    fun onShowSmartControlView(device: Device)
    fun onStartScreen(device: Device)
    fun onStopScreen(device: Device, errorCode: Int)
    fun onStopSmartRemoteControl(device: Device)
    fun onSuccess(connectType: Int, device: Device)
}
