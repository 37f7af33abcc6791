package com.beltenor.engine

import com.beltenor.engine.entity.Device

/**
 * Bluetooth pairing and HID control events for the control screen.
 */
interface BtPairMsgCallBack {
    fun onBtPairList(btDeviceStr: String, device: Device)
    fun onPairSuccess(type: Int, dev: Device)
    fun onPairType(type: Int, device: Device)
    fun onStopScreen()
    fun onFalse(type: Int, device: Device)
}
