/*
 * Models a remote peer as a LitePal record that is also serializable, comparable and cloneable.
 * Only id, btName, btMac and key lack ignore = true and map to table columns. Every other field
 * holds runtime connection state, such as addresses, ports, the state code and flags. Helper
 * members derive an SSID prefixed DIRECT-, a pairing flag from the Bluetooth bond state, and
 * whether the record counts as trustable from its type and key.
 */
package com.beltenor.engine.entity

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.text.TextUtils

import java.io.Serializable

import org.litepal.annotation.Column
import org.litepal.crud.LitePalSupport

class Device : LitePalSupport(), Serializable, Comparable<Device>, Cloneable {

    @Column(index = true)
    var id: Long = 0

    @Column(ignore = true)
    var deviceId = ""

    @JvmField
    @Column(unique = false)
    var btName = ""

    /**
     * The column is unique, so two stored rows cannot share a btMac. getSsid and isPair both read
     * this field.
     */
    @JvmField
    @Column(unique = true,defaultValue = "00:00:00:00:00:00")
    var btMac: String = ""  //仅wifi模式使用p2p的mac如果是蓝牙链接则直接使用btmac

    @JvmField
    @Column(ignore = true)
    var p2pMac = ""

    @JvmField
    @Column(ignore = true)
    var bleMac = ""  //不对外使用  只做连接使用

    @Column(unique = false)
    var key = ""

    @Column(ignore = true)
    var transferProgress = 0

    @Column(ignore = true)
    var taskId = ""

    /**
     * Holds one of STATE_CODE1 to STATE_CODE5, and compareTo orders devices by it.
     */
    @Column(ignore = true)
    var state = STATE_CODE1

    /**
     * STATE_CODE1 没有配对  设备没在本地
     * STATE_CODE2 配对成功  不在同网段
     * STATE_CODE3 连接成功  //没有直播
     * STATE_CODE4 连接成功  //直播状态
     * STATE_CODE5 连接成功  //传输文件中
     */

    @Column(ignore = true)
    var pwd = ""

    @Column(ignore = true)
    var devIp = ""

    @Column(ignore = true)
    var devPort = 56764

    @Column(ignore = true)
    var myPort = 56764

    @Column(ignore = true)
    var fileControlPort = 11340

    @Column(ignore = true)
    var fileDataPort = 11341

    @Column(ignore = true)
    var udpPort = 0

    @Column(ignore = true)
    var updateTime: Long = 0  //备用

    @Column(ignore = true)
    var operateType = 0  //备用

    @Column(ignore = true)
    var isLocal: Boolean = false

    @Column(ignore = true)
    var isConnected = false

    @Column(ignore = true)
    var connectType = 1

    @Column(ignore = true)
    var screenType = 1

    @Column(ignore = true)
    var myIp: String = ""

    @Column(ignore = true)
    var pcIsPair = 0

    @Column(ignore = true)
    var devType = 1

    @Column(ignore = true)
    var devOS = 0

    @Column(ignore = true)
    var devModel = ""

    @Column(ignore = true)
    var devSsid = ""

    @Column(ignore = true)
    var devId = ""

    @Column(ignore = true)
    var verCode = 0

    @Column(ignore = true)
    var isScan: Boolean = false

    @Column(ignore = true)
    var hidStatus: Int = 2  //1代表不能当作键鼠盒子供别的设备用  2代表可以当作键鼠盒子供别的设备用

    @Column(ignore = true)
    var isSysPermission: Int = 0  //1:用感应器能力   2:用无障碍模式   0:不能用或还没开

    @Column(ignore = true)
    var p2pFlag = -1

    @Column(ignore = true)
    var btSDKVer = -1

    @Column(ignore = true)
    var errorCode = 0

    @Column(ignore = true)
    var themeType: Int = 0   //0 system 1 dark 2 bright

    /**
     * Sorts by descending state. other.state - state is negative when this state is larger, so a
     * device in state 4 comes before one in state 1.
     */
    override fun compareTo(other: Device): Int {
        return other.state - state
    }

    /**
     * super.clone copies the fields shallowly. If it throws, a fresh default Device is returned,
     * so callers get default values rather than an exception.
     */
    override fun clone(): Device {
        return try {
            super.clone() as Device
        } catch (e: Exception) {
            Device()
        }

    }

    /**
     * 获取ssid
     * @return String
     */
    fun getSsid(): String {
        // An empty devSsid falls back to DIRECT- plus btMac without colons, so AA:BB:CC:DD:EE:FF
        // gives DIRECT-AABBCCDDEEFF.
        return if (TextUtils.isEmpty(devSsid)) "DIRECT-${btMac.replace(":".toRegex(), "")}" else devSsid
    }

    /**
     * Returns 1 for devType 2 without touching Bluetooth. Otherwise it returns 0 only when the
     * adapter reports BOND_NONE for btMac. Any exception, such as an invalid address or no default
     * adapter, also yields 1.
     */
    @get:SuppressLint("MissingPermission")
    val isPair: Int get() {
        return try {
            if (devType == 2) {
                1
            } else {
                val remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(btMac)
                if (remoteDevice.bondState == BluetoothDevice.BOND_NONE)  //未配对
                {
                    0
                } else 1
            }
        } catch (e: Exception) {
            1
        }

    }

    /**
     * Any devType other than 1 is trustable at once. Type 1 is trustable only when key is
     * non-empty.
     */
    @SuppressLint("MissingPermission")
    fun isTrustable(): Boolean {
        if(devType != 1){
            return true
        }
        return !TextUtils.equals("", key)
    }

    companion object {

        const val STATE_CODE1 = 1
        const val STATE_CODE2 = 2
        const val STATE_CODE3 = 3
        const val STATE_CODE4 = 4
        const val STATE_CODE5 = 5

    }

    /**
     * Lists every stored field in declaration order. The computed isPair is not included.
     */
    override fun toString(): String {
        return "Device(id=$id, deviceId='$deviceId', btName='$btName', btMac='$btMac', p2pMac='$p2pMac', bleMac='$bleMac', key='$key', transferProgress=$transferProgress, taskId='$taskId', state=$state, pwd='$pwd', devIp='$devIp', devPort=$devPort, myPort=$myPort, fileControlPort=$fileControlPort, fileDataPort=$fileDataPort, udpPort=$udpPort, updateTime=$updateTime, operateType=$operateType, isLocal=$isLocal, isConnected=$isConnected, connectType=$connectType, screenType=$screenType, myIp='$myIp', pcIsPair=$pcIsPair, devType=$devType, devOS=$devOS, devModel='$devModel', devSsid='$devSsid', devId='$devId', verCode=$verCode, isScan=$isScan, hidStatus=$hidStatus, isSysPermission=$isSysPermission, p2pFlag=$p2pFlag, btSDKVer=$btSDKVer, errorCode=$errorCode, themeType=$themeType)"
    }

}
