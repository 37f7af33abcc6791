/*
 * Connects to a chosen device over Wi-Fi P2P while a Bluetooth link thread carries a framed JSON
 * message to it. connectP2p restarts the connect countdown, reports loading, starts discovery in
 * the background, installs a P2pEventListener and requests device info with it. The callbacks
 * share state through SDKEngineImpl, P2pDiscoverHelper and BluetoothConnectThread: onP2PName
 * records the peer and opens or reuses the socket, onPcIP stores the peer IP, and onResponse
 * writes the frame before signalling exitHandler.
 */
package com.beltenor.engine

import android.text.TextUtils
import bluetooth.link.BluetoothConnectThread
import com.beltenor.common.AppConfigure
import com.beltenor.common.HexUtil
import com.beltenor.common.L
import com.beltenor.engine.entity.Device
import callback.P2pEventListener
import app.wifi.p2p.P2pDeviceInfoHandler
import app.wifi.p2p.P2pDiscoverHelper
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

internal fun connectP2p(impl: SDKEngineImpl, connectDevice: Device) {
    impl.closeConnectTime()
    impl.timeOut = 60
    impl.connectCountDown()
    impl.msgCallBack?.onLoadingType(connectDevice, 1)

    val helper = P2pDiscoverHelper.sharedInstance
    helper.isExit = true
    // Discovery runs off the calling thread, so connectP2p returns at once and the listener below
    // may be installed after discovery has begun.
    Thread {
        helper.ensureBleReceiver()
        helper.doDiscovery()
    }.start()

    val listener = object : P2pEventListener {
        override fun onP2PName(p2pName: String, deviceAddress: String) {
            L.e(impl.TAG, "onP2PName deviceName=${impl.deviceName} ,deviceAddress=$deviceAddress")
            impl.isGoTcConnect = false
            impl.deviceName = p2pName
            impl.deviceAddress = deviceAddress
            impl.isP2PConnect = true
            val helper = P2pDiscoverHelper.sharedInstance
            val p2pMac = connectDevice.btMac
            L.d(helper.logTag, "p2pMac.length=" + p2pMac.length)
            // For "12:34:56:78:9A:BC" (17 characters) substring(0, 14) gives "12:34:56:78:9a"; a
            // MAC shorter than 3 characters throws, the exception is swallowed and pcMac keeps its
            // earlier value.
            try {
                // Strip the last ":xx" octet of the MAC
                helper.pcMac = p2pMac.substring(0, p2pMac.length - 3).lowercase(Locale.ROOT)
            } catch (ignored: Exception) {
            }
            helper.isMatched = false
            L.d(helper.logTag, "p2pMac--tempMac=" + helper.pcMac)

            val connectThread = BluetoothConnectThread.getInstance()
            val btMac = connectDevice.btMac
            val p2pMacName = p2pName + ""
            val connectType = connectDevice.connectType
            val callBack = impl.btSocketCallBack
            try {
                connectThread.mac = btMac
                connectThread.p2pName = p2pMacName
                connectThread.p2pMac = deviceAddress
                connectThread.connectType = connectType
                connectThread.listener = callBack
                connectThread.sendConnectRequest()
                connectThread.isExit = false
                val socket = connectThread.socket
                if (socket != null && socket.isConnected) {
                    // Reuse the open socket and resend the last frame
                    connectThread.outputStream.write(connectThread.sendData)
                    connectThread.outputStream.flush()
                } else {
                    connectThread.start()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onPcIP(pcMac: String, pcIp: String) {
            // Once isGoTcConnect is set, IP reports are ignored until onP2PName clears it again.
            if (impl.isGoTcConnect) return
            if (impl.device != null) {
                impl.device!!.devIp = pcIp
                // Message 13 goes out only while the engine is not yet connected; the IP is stored
                // either way.
                if (!impl.isConnected && impl.exitHandler != null) {
                    impl.exitHandler!!.sendEmptyMessage(13)
                }
            }
        }

        override fun onResponse(arg: Int) {
            val connectThread = BluetoothConnectThread.getInstance()
            val tag = connectThread.tag
            val configuredId = AppConfigure.getDeviceId()
            // The configured device id is preferred, falling back to getFakeBtMac; colons are
            // removed from either, so "12:34:56:78:9A:BC" becomes "123456789ABC".
            val deviceId = if (!TextUtils.isEmpty(configuredId)) {
                configuredId
            } else {
                AppConfigure.getFakeBtMac()
            }.replace(":", "")
            try {
                val json = JSONObject()
                // Any arg other than 0 leaves the object empty, so "{}" (2 bytes) is sent.
                if (arg == 0) {
                    try {
                        json.put("cmd", 3)
                        json.put("dev_id", deviceId)
                    } catch (ignored: JSONException) {
                    }
                }
                L.e(tag, "data=$json")
                val bytes = json.toString().toByteArray(StandardCharsets.UTF_8)
                L.e(tag, "data.length=" + bytes.size)
                // Frame: type byte, payload length, JSON payload
                val buffer = ByteBuffer.allocate(1024)
                buffer.put(17.toByte())
                buffer.putInt(bytes.size)
                buffer.put(bytes)
                buffer.flip()
                // sendData is the same array that buffer.get fills next, so it still ends up
                // holding the full frame, which onP2PName resends on a connected socket.
                val data = ByteArray(buffer.limit())
                connectThread.sendData = data
                buffer.get(data)
                buffer.clear()
                L.d(tag, "dataSend=" + HexUtil.formatHexString(connectThread.sendData))
                val outputStream = connectThread.outputStream
                if (outputStream != null) {
                    outputStream.write(connectThread.sendData)
                    connectThread.outputStream.flush()
                }
            } catch (ignored: Exception) {
            }
            // exitHandler gets message 28 whether the write succeeded, was skipped for a missing
            // stream, or threw.
            impl.exitHandler!!.sendEmptyMessage(28)
        }
    }
    helper.callback = listener
    val channel = helper.channel
    if (channel != null) {
        helper.p2pManager?.requestDeviceInfo(channel, P2pDeviceInfoHandler(helper, listener))
    }
}
