/*
 * Declares the engine contract (device search and connection, Bluetooth pairing, touch and
 * remote-control messages, clipboard, theme callbacks and screen recording) and hands out one
 * shared implementation through INSTANCE. The companion also holds mutable shared settings (file
 * ports, remote IP, recording limits) plus integer handler-type codes 0 to 33. Public settings can
 * be changed from any module, internal ones only within this module.
 */
package com.beltenor.engine

import android.content.Context

import com.beltenor.engine.entity.Device

import kotlin.LazyThreadSafetyMode

abstract class SDKEngine {

    companion object {
        /**
         * Built on first access under a lock, so concurrent first callers all get the same
         * SDKEngineImpl and later reads skip construction.
         */
        val INSTANCE: SDKEngine by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SDKEngineImpl() }

        /**
         * Consecutive codes 0 through 33; nothing in this class maps them to handlers.
         */
        const val handlerType0 = 0
        const val handlerType1 = 1
        const val handlerType2 = 2
        const val handlerType3 = 3
        const val handlerType4 = 4
        const val handlerType5 = 5
        const val handlerType6 = 6
        const val handlerType7 = 7
        const val handlerType8 = 8
        const val handlerType9 = 9

        const val handlerType10 = 10

        const val handlerType11 = 11
        const val handlerType12 = 12
        const val handlerType13 = 13
        const val handlerType14 = 14
        const val handlerType15 = 15
        const val handlerType16 = 16
        const val handlerType17 = 17
        const val handlerType18 = 18
        const val handlerType19 = 19
        const val handlerType20 = 20
        const val handlerType21 = 21
        const val handlerType22 = 22
        const val handlerType23 = 23

        const val handlerType24 = 24

        const val handlerType25 = 25

        const val handlerType26 = 26

        const val handlerType27 = 27

        const val handlerType28 = 28

        const val handlerType29 = 29
        const val handlerType30 = 30
        const val handlerType31 = 31
        const val handlerType32 = 32
        const val handlerType33 = 33

        /**
         * Plain vars with defaults, not constants, so a value set at runtime is seen by every
         * later reader; control and data use adjacent ports.
         */
        var fileControlPort: Int = 11340
        var fileDataPort: Int = 11341

        /**
         * Starts empty; nothing in this class assigns it.
         */
        var remoteIp = ""

        internal var isCheckNetWork: Boolean = false
        /**
         * Recording defaults kept mutable so code in this module can change them at runtime.
         */
        internal var SCREEN_RECORD_MAX_SIZE = 1920
        internal var SCREEN_RECORD_MAX_FPS = 30
        internal var SCREEN_RECORD_BIT_TYPE = 1
        internal var bitValue = 1.0
    }

    abstract fun init(context: Context, value: Int)
    abstract fun btSwitch()
    abstract fun destroy()
    abstract fun setMsgCallBack(callBack: MsgCallBack)
    abstract fun startSearch()
    abstract fun stopSearch()
    abstract fun scanRefresh()
    abstract fun pairedDevices()
    abstract fun updateDeviceName()
    abstract fun connect(device: Device)
    abstract fun disconnectAP()
    abstract fun disconnect()
    /**
     * Nullable, so callers must handle having no current device.
     */
    abstract val currentDevice: Device?
    abstract val isBleEnabled: Boolean
    abstract fun setOnSmartControlCallBack(smartRemoteControl: ISmartControlCallBack?)
    abstract fun onSendTouchMessage(data: ByteArray)
    abstract fun onSendSmartRemoteControl(data: Int)

    abstract fun onSetThemeChangeCallback(callBack: IThemeChangeCallBack)

    abstract fun onSendClipboardContent(content: String)

    abstract fun onStartScreenRecord(maxSize: Boolean)
    abstract fun onStopScreenRecord()
    abstract fun onStopScreenRecordWindow()
    abstract val isScreenRecording: Boolean
    /**
     * Takes a quality value and a frame rate.
     */
    abstract fun setEncodeQuality(srcQuality: Int, fps: Int)

    abstract fun disconnectHid()
    abstract fun setBtPairMsgCallBack(callBack: BtPairMsgCallBack)
    abstract fun checkBtPair()
    abstract fun sendFlowDetection()
    abstract fun setAllowControl(allow: Boolean)
}
