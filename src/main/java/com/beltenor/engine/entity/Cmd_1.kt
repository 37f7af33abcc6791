/*
 * Builds a serializable command payload whose constructor snapshots the device: its id, the real
 * display size in portrait order, the system screen brightness and a colon-free Bluetooth MAC,
 * plus the connection type passed in. Reading brightness also hands the value to the screen-record
 * manager's callback, so creating an instance has that side effect. Fields not set in init keep
 * their declared defaults.
 */
package com.beltenor.engine.entity

import android.content.Context
import android.graphics.Point
import android.provider.Settings
import android.text.TextUtils
import android.view.WindowManager

import com.beltenor.common.AppConfigure
import com.beltenor.common.L

import app.screen.ScreenRecordManager

import java.io.Serializable

/**
 * ClassName: Cmd_1
 * 通知连接状态
 */
class Cmd_1(connect_type: Int) : Serializable {
    val cmd = 1  //栏目

    var dev_id = ""  //设备id

    var width=0
    var height=0

    //系统电池电量
    var state = 0

    //手机息屏标记
    var bottom = 0    //屏幕已经息屏 0：否   1：是

    var distanceX = 0    //屏幕激活标记  0：否   1：是

    var distanceY = 0

    var brightness = 0 //手机亮度变化

    var saving = 1 //0 建立连接   1 建立数传

    var video_size = 0 //0 使用推荐尺寸    1 使用7寸 8寸直播尺寸

    var video_fps = 0  //0 使用推荐帧率    1 使用pc端配置帧率

    //系统标识
    var os = 0

    var mac = ""    //手机本机mac地址（清除:）


    var hasPassword = 1//是否设置密码  0：否   1：是

    var isHomeKey = false //检测手机菜单键


    var connect_type = 0 //手机连接方式1：蓝牙  2：wifi


    init {
        dev_id = AppConfigure.getDeviceId()
        saving = 1
        hasPassword = 1

        val wm = AppConfigure.getContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val size = Point()
        display.getRealSize(size)
        width = size.x
        height = size.y
        // Swapping makes width always the shorter side, so a 2400x1080 reading becomes width 1080,
        // height 2400.
        if (width > height) {
            width = size.y
            height = size.x
        }

        var brightnessVal = 0
        try {
            brightnessVal = Settings.System.getInt(
                    AppConfigure.getContext().contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS
            )

            // This inner try only logs the platform's maximum brightness. Any failure here is
            // swallowed, so the outer read and the callback still go ahead.
            try {
                val id = AppConfigure.getContext().resources.getIdentifier(
                        "config_screenBrightnessSettingMaximum",
                        "integer",
                        "android")
                L.i("ScreenRecordManager","brightness screen_brightness=$brightnessVal ${brightnessVal/2.55f} id=$id max=${AppConfigure.getContext().resources.getInteger(id)}")
            } catch (e: Exception) {
            }
            L.i("ScreenRecordManager","brightness screen_brightness=$brightnessVal")
            // The safe call skips the callback when none is set.
            ScreenRecordManager.getInstance().callback?.brightness_change(brightnessVal)
        }catch (e: Exception){
            // A failed brightness read leaves brightness at 0 and skips the callback.
            brightnessVal = 0
        }
        brightness = brightnessVal

        var btMac = AppConfigure.getBtMac()
        // Colons are stripped, so AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF. If nothing is left, the
        // value from getFakeBtMac is used instead and stripped the same way.
        btMac = btMac.replace(":".toRegex(), "")
        if(TextUtils.isEmpty(btMac)) {
            btMac = AppConfigure.getFakeBtMac()
            btMac = btMac.replace(":".toRegex(), "")
        }
        mac = btMac

        // The parameter shadows the property of the same name, so the explicit this is needed to
        // set the field.
        this.connect_type = connect_type
    }
}
