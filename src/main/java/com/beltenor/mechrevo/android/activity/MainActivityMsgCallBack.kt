/*
 * Receives connection, casting and remote-control events from the SDK engine and turns them into
 * changes on MainActivity: row states in its device list, button texts, dialogs, toasts and
 * tracking events. A connection attempt starts in onLoading, which marks the chosen row 3 and
 * stores a pending record under "kill_app_unl1013". It then ends in onSuccess (rows 2 or 1, list
 * sorted, record cleared) or onFalse (rows 4 or 1, record cleared unless the type is 10, 11 or
 * 28). Casting runs through onStartScreen and onStopScreen, and onEncoderSuccess sets the shared
 * Constants.isOpenControl flag. Several callbacks write views without runOnUiThread, so they
 * expect the main thread; the companion helpers take the activity as an argument.
 */
package com.beltenor.mechrevo.android.activity

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings
import android.text.TextUtils
import android.util.TypedValue
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.beltenor.common.AnimationUtils
import com.beltenor.common.ClipboardManagerUtil
import com.beltenor.common.Common
import com.beltenor.common.L
import com.beltenor.common.PreferenceUtils
import com.beltenor.engine.MsgCallBack
import com.beltenor.engine.SDKEngine
import com.beltenor.engine.entity.Device
import com.beltenor.engine.entity.DeviceType
import com.beltenor.mechrevo.android.Constants
import com.beltenor.mechrevo.android.R
import com.beltenor.mechrevo.android.dialog.CommonDialog
import com.beltenor.mechrevo.android.entity.HidControlMacEntity
import com.beltenor.mechrevo.android.entity.KillAppNotReportEntity
import com.beltenor.mechrevo.android.utils.AppManager
import com.beltenor.mechrevo.android.utils.CollectUtil
import com.beltenor.mechrevo.android.utils.IgrsToast
import com.beltenor.mechrevo.android.utils.NotificationUtil
import com.beltenor.mechrevo.android.utils.ThemeManager
import com.beltenor.mechrevo.android.viewModel.view.CustomToast

import res.AttrResources
import tasks.IntArgRunnable

/**
 * Holds one activity reference for its lifetime and forwards each callback to it; besides the
 * activity, the only state kept here is mLocal.
 */
class MainActivityMsgCallBack(val activity: MainActivity) : MsgCallBack {

    /**
     * Copy of the local flag from the latest onLoading call; true until the first one arrives.
     */
    var mLocal: Boolean = true

    /**
     * Handles a failed connection identified by type. Type 10 only adjusts the control and tuning
     * rows and warns on 2.4GHz Wi-Fi, then returns before isConnecting or the list rows change.
     * Every other type resets the row states and shows a type-specific message. Unless the type is
     * 11 or 28, it then clears the pending kill record and tracks L1011.
     */
    @SuppressLint("ObsoleteSdkInt")
    override fun onFalse(type: Int, device: Device) {
        L.e(activity.TAG, "onFalse type=$type")
        // Any open SmartControlActivity is finished before the type is examined, for every type
        // including 10.
        AppManager.get().finishActivity(SmartControlActivity::class.java)
        activity.clearCode()
        activity.dismissDialog()
        activity.ivRefresh.isEnabled = true
        // Type 10 keeps the connection state: openControl and checkTuning are hidden, and the
        // control label is reset only when hidStatus is 1.
        if (type == 10) {
            if (device.isSysPermission == 1) {
                activity.findViewById<LinearLayoutCompat>(R.id.openControl).visibility =
                    View.GONE
            } else {
                activity.findViewById<LinearLayoutCompat>(R.id.openControl).visibility =
                    View.GONE
            }

            if (device.hidStatus == 1) {
                activity.findViewById<AppCompatTextView>(R.id.tvControlOpen).text =
                    activity.getString(R.string.txt_control_no_open)
            }
            activity.findViewById<LinearLayoutCompat>(R.id.checkTuning).visibility = View.GONE

            // The toast fires only on an exact "2.4GHz" match of the string returned by
            // Common.getConnectedWifiFrequency; any other value shows nothing.
            val wifiFrequency = Common.getConnectedWifiFrequency(activity)
            if (wifiFrequency == "2.4GHz") {
                IgrsToast.getInstance()
                    .showToast(
                        activity,
                        activity.getString(R.string.txt_network_frequency)
                    )
            }
            // Returning here leaves isConnecting, the row states, the kill record and the L1011
            // tracking untouched.
            return
        }
        activity.isConnecting = false
        // Row states are rewritten by device type: PC and MAC rows match on btMac, TV rows on
        // devId. The matching row gets 4 and every other row gets 1, except that type 6 sets the
        // matching row to 1 too. Example: a PC failure of type 0 on the second of three rows gives
        // states 1, 4, 1, while type 6 gives 1, 1, 1. For any other devType no row changes.
        for (i in 0 until activity.devicesAdapter?.data?.size!!) {
            if (device.devType == DeviceType.DEV_PC.type || device.devType == DeviceType.DEV_MAC.type) {
                if (device.btMac == activity.adapterDevice(i)?.btMac && type != 6) {
                    activity.setDeviceState(i, 4)
                } else {
                    activity.setDeviceState(i, 1)
                }
            } else if (device.devType == DeviceType.DEV_TV.type) {
                if (device.devId == activity.adapterDevice(i)?.devId && type != 6) {
                    activity.setDeviceState(i, 4)
                } else {
                    activity.setDeviceState(i, 1)
                }
            }

        }

        // Message 3 is sent before the per-type handling, so the activity receives it even for
        // type 28, which returns right after.
        activity.handlerView.sendEmptyMessage(3)
        // Only the listed types get a message; an unlisted type falls through to the tracking
        // below with no toast or dialog. autoReport runs only for types 21, 0, 1010, 23, 2, 1002,
        // 1003, 1005, 1006, 12, 19, 1004, 1007 and 1008.
        when (type) {
            21 -> {
                CustomToast.getInstance()
                    .showToastShort("蓝牙连接失败")
                activity.autoReport(device, type)
            }

            0, 1010 -> {
                CustomToast.getInstance()
                    .showToastShort(activity.getString(R.string.txt_connect_false_retry))
                activity.autoReport(device, type)
            }

            // Type 28 hands the device to cancelConnect and returns, so it skips both the
            // kill-record clear and the L1011 tracking.
            28 -> {
                activity.cancelConnect(device)
                return
            }

            // Type 23 reports without showing any toast or dialog.
            23 -> {
                activity.autoReport(device, type)
            }

            2, 1002, 1003, 1005 -> {
                //设备忙（被占用）
                CustomToast.getInstance()
                    .showToastShort(R.string.txt_fail_device_busy)
                activity.autoReport(device, type)
            }

            18 -> {
                //设备的p2p名称为空
                CustomToast.getInstance()
                    .showToastShort(R.string.txt_p2p_name_empty)
            }

            15 -> {
                //PC端 选择了拒绝
                CustomToast.getInstance()
                    .showToastShort(R.string.txt_pc_cancel_connect)
            }

            // Type 16 shows tcpCancelDialog only when it is not already open, so a repeated
            // failure does not show it twice; its confirm listener is built with index 3.
            16 -> {
                if (!activity.tcpCancelDialog?.isShowing!!) {
                    activity.tcpCancelDialog?.show()
                    activity.tcpCancelDialog?.setTitle(
                        activity.getString(R.string.txt_pc_version_low),
                        activity.getString(R.string.txt_see),
                        true
                    )
                    activity.tcpCancelDialog?.setConfirmingClickListener(
                        MainActivityClickListener(
                            3, activity
                        )
                    )
                }
            }

            8 -> {
                CustomToast.getInstance()
                    .showToastShort(R.string.txt_fail_no_fount_device_wifi)
            }

            7 -> {
                CustomToast.getInstance()
                    .showToastShort(R.string.txt_fail_pc_no_fount_device)
            }

            // Type 1006 always shows showWifiDialog afresh: an open one is dismissed and shown
            // again. The title is the txt_to_hotspot format filled with the device's devSsid and
            // pwd. Confirm goes to MultiTargetClickListener with index 1 and cancel goes to
            // MainActivityClickListener with index 2.
            1006 -> {
                if (activity.showWifiDialog?.isShowing!!) {
                    activity.showWifiDialog?.dismiss()
                }
                activity.showWifiDialog?.show()
                activity.showWifiDialog?.setIvType(R.drawable.svg_hover)
                activity.showWifiDialog?.setTitle(
                    String.format(
                        activity.getString(R.string.txt_to_hotspot),
                        device.devSsid,
                        device.pwd
                    )
                )
                activity.showWifiDialog?.setConfirmingClickListener(
                    activity.getString(R.string.txt_go_connect),
                    MultiTargetClickListener(
                        1, activity, device
                    )
                )
                activity.showWifiDialog?.setCancelClickListener(
                    activity.getString(R.string.txt_cancel),
                    MainActivityClickListener(2, activity)
                )
                activity.autoReport(device, type)
            }

            // These types reuse showWifiDialog as a failure notice with the separate-network
            // message; unlike 1006, this branch sets no click listeners.
            12, 19, 1004, 1007, 1008 -> {
                L.d(
                    activity.TAG,
                    "showWifiDialog is null:${activity.showWifiDialog == null}"
                )
                if (activity.showWifiDialog?.isShowing!!) {
                    activity.showWifiDialog?.dismiss()
                }
                activity.showWifiDialog?.show()
                activity.showWifiDialog?.setIvType(R.drawable.svg_hover)
                activity.showWifiDialog?.setTitle(
                    activity.getString(R.string.txt_connection_fail),
                    activity.getString(R.string.txt_sure),
                    true
                )
                activity.showWifiDialog?.setMsg(activity.getString(R.string.txt_separate_network))

                activity.autoReport(device, type)
            }
        }
        // Type 11 is the only type that reaches this point yet keeps the pending kill record and
        // sends no L1011 event. The event's detail field joins type and errorCode with an
        // underscore: type 2 with errorCode 5 gives "2_5".
        if (type != 11) {
            PreferenceUtils.applyString("kill_app_unl1013", "")
            CollectUtil.getInstance().connectedTrackType(
                "show",
                "L1011",
                device.connectType.toString(),
                type.toString() + "_" + device.errorCode,
                device.devType.toString()
            )
        }
    }

    /**
     * Reports a failed action after connection, with all work posted to the UI thread. Only
     * actions 25 and 24 do anything, each by showing a toast. Action 25 also tracks L1011 with the
     * raw errorId before choosing its message.
     */
    override fun onFalse(action: Int, device: Device, errorId: Int) {
        activity.runOnUiThread(Runnable {

            when (action) {
                25 -> {
                    CollectUtil.getInstance().connectedTrackType(
                        "show",
                        "L1011",
                        device.connectType.toString(),
                        errorId.toString(),
                        device.devType.toString()
                    )
                    when (errorId) {
                        100 -> {
                            CustomToast.getInstance()
                                .showToastShort(R.string.txt_parameter_check_failure)
                        }

                        101 -> {
                            CustomToast.getInstance()
                                .showToastShort(R.string.txt_remote_control_fail)
                        }

                        // Error 102 is the only case that also ends the session: the engine is
                        // disconnected and message 3 is sent to the handler.
                        102 -> {
                            CustomToast.getInstance()
                                .showToastShort(R.string.txt_fail_device_busy)
                            SDKEngine.INSTANCE.disconnect()

                            activity.handlerView.sendEmptyMessage(3)
                        }

                        else -> {
                            CustomToast.getInstance().showToastShort(R.string.receive_fail)
                        }
                    }

                }

                24 -> {
                    CustomToast.getInstance().showToastShort(R.string.send_fail)
                }

            }

        })
    }


    /**
     * Only type 20 produces a toast; other values are ignored.
     */
    override fun onBTHidType(type: Int, device: Device) {
        if (type == 20) {
            CustomToast.getInstance()
                .showToastShort(R.string.txt_bt_hid_connect_error)
        }
    }

    /**
     * Ends the retry countdown by clearing the retry flag that try_Connect sets and then
     * cancelling the countdown.
     */
    override fun onConnectedRetry() {
        activity.isRetryStartScreen = false
        activity.cancelCountDown()
    }

    /**
     * Each tick is posted to the UI thread as an IntArgRunnable carrying the count and the
     * activity.
     */
    override fun onConnectingRetry(downCount: Int) {
        activity.runOnUiThread(IntArgRunnable(downCount, activity))
    }


    /**
     * Clears isConnecting, then hands the rest to the activity through MainActivityRunnable index
     * 2 on the UI thread and handler message 2.
     */
    override fun onDisconnect(device: Device) {
        activity.isConnecting = false
        activity.runOnUiThread(MainActivityRunnable(2, activity))
        activity.handlerView.sendEmptyMessage(2)
    }

    /**
     * Runs when encoding starts for a cast. It decides whether the remote-control row is shown and
     * sets the shared Constants.isOpenControl flag, then tracks T1002. Finally it may prompt for
     * overlay permission and battery-optimization exemption.
     */
    override fun onEncoderSuccess(device: Device) {
        L.i(activity.TAG, "onEncoderSuccess")
        // The flag starts false on each call and becomes true only in the branch below where a
        // saved entry allows control and the device is paired.
        Constants.isOpenControl = false
        if (device.hidStatus == 1) {
            // The saved list is a JSON array of HidControlMacEntity stored under
            // "save_screen_recode_mac_list"; an empty value skips parsing and shows the row as not
            // open.
            val controlStr = PreferenceUtils.getString(
                "save_screen_recode_mac_list",
                ""
            )
            if (!TextUtils.isEmpty(controlStr)) {
                L.i(activity.TAG, "controlStr=$controlStr")
                val type = object :
                    TypeToken<ArrayList<HidControlMacEntity>>() {}.type
                val hidControlList: ArrayList<HidControlMacEntity> =
                    Gson().fromJson(controlStr, type)
                // The lookup compares device.deviceId with each entry's devId and takes the first
                // match, so later duplicates are ignored. Example: with entries for ids a and b
                // and a device id of b, the second entry is selected.
                val entity: HidControlMacEntity? =
                    hidControlList.firstOrNull { device.deviceId == it.devId }
                if (entity == null) {
                    activity.findViewById<AppCompatTextView>(R.id.tvControlOpen).text =
                        activity.getString(R.string.txt_control_no_open)
                    activity.findViewById<LinearLayoutCompat>(R.id.openControl).visibility =
                        View.VISIBLE
                    Constants.isOpenControl = false
                } else if (entity.isOpenControl && device.isPair == 1) {
                    activity.findViewById<AppCompatTextView>(R.id.tvControlOpen).text =
                        activity.getString(R.string.txt_control_opened_cases)
                    activity.findViewById<LinearLayoutCompat>(R.id.openControl).visibility =
                        View.VISIBLE
                    SDKEngine.INSTANCE.checkBtPair()
                    Constants.isOpenControl = true
                } else {
                    Constants.isOpenControl = false
                    activity.findViewById<AppCompatTextView>(R.id.tvControlOpen).text =
                        activity.getString(R.string.txt_control_no_open)
                    activity.findViewById<LinearLayoutCompat>(R.id.openControl).visibility =
                        View.VISIBLE
                }

            } else {
                activity.findViewById<LinearLayoutCompat>(R.id.openControl).visibility =
                    View.VISIBLE
                activity.findViewById<AppCompatTextView>(R.id.tvControlOpen).text =
                    activity.getString(R.string.txt_control_no_open)
            }
        } else {
            // Without hidStatus 1 the openControl row stays hidden whatever isSysPermission is.
            Constants.isOpenControl = false
            activity.findViewById<AppCompatTextView>(R.id.tvControlOpen).text =
                activity.getString(R.string.txt_control_no_open)
            if (device.isSysPermission == 1) {
                activity.findViewById<LinearLayoutCompat>(R.id.openControl).visibility =
                    View.GONE
            } else {
                activity.findViewById<LinearLayoutCompat>(R.id.openControl).visibility =
                    View.GONE
            }
        }

        // Tracking happens before the keep-alive check, so T1002 is sent even when the prompt is
        // skipped.
        CollectUtil.getInstance().shareScreenTrack("T1002", device.screenType.toString())
        /*
         *判断是否存在悬浮窗权限及电池优化白名单
         */
        if (PreferenceUtils.getBoolean("save_screen_alive", false)) {
            // The "save_screen_alive" preference is set true by toProjectionSettings and
            // dismissAliveHintDialog below, so once the prompt is answered either way it does not
            // appear again.
            return
        }
        val powerManager = activity.getSystemService(Context.POWER_SERVICE) as PowerManager

        // Both conditions must hold to skip the prompt; lacking either overlay permission or
        // battery-optimization exemption shows it.
        if (Settings.canDrawOverlays(activity) &&
            powerManager.isIgnoringBatteryOptimizations(activity.packageName)) {

            return
        }
        // A new CommonDialog is built on each call; confirm uses DialogMainClickListener with
        // index 5 and cancel uses DialogButtonClickListener with index 2.
        val dialog = CommonDialog(activity)
        dialog.show()
        dialog.setTitle(activity.getString(R.string.txt_reminder))
        dialog.setMsg(activity.getString(R.string.txt_connective_stability_alive_hint))
        dialog.setConfirmingClickListener(
            activity.getString(R.string.txt_to_set),
            DialogMainClickListener(dialog, activity, 5)
        )
        dialog.setCancelClickListener(
            activity.getString(R.string.txt_cancel), DialogButtonClickListener(
                dialog, 2
            )
        )
    }

    /**
     * Every call shows the poor-network toast on the UI thread; the kbit value does not change the
     * message.
     */
    override fun onFlowDetection(kbit: Double) {
        activity.runOnUiThread {

            CustomToast.getInstance()
                .showToastLong(activity.getString(R.string.txt_network_poor))
        }
    }

    /**
     * 加载中回调
     */
    override fun onLoading(device: Device, local: Boolean) {
        // Start of a connection attempt: the start time and isConnecting are set, the disconnect
        // and refresh buttons are disabled, and the matched row is marked 3.
        activity.startConnectTime = System.currentTimeMillis()
        activity.tvDisconnect.isEnabled = false
        activity.isConnecting = true
        this.mLocal = local
        L.d(activity.TAG, "加载中... device=$device")
        // Because && binds tighter than ||, a row matches when btMac is non-empty and equal, or
        // when devId is non-empty and equal. Only the first matching row is marked 3; the loop
        // stops there and the other rows keep their state.
        for (i in 0 until activity.devicesAdapter?.data?.size!!) {
            if (device.btMac != "" && device.btMac == activity.adapterDevice(i)?.btMac
                || device.devId != ""
                && device.devId == activity.adapterDevice(i)?.devId
            ) {
                L.d(activity.TAG, "加载中... devicesAdapter=${activity.adapterDevice(i)}")
                activity.setDeviceState(i, 3)
                break
            }
        }

        activity.ivRefresh.isEnabled = false
        activity.handlerView.sendEmptyMessage(1)
        // A pending record with device type, id and start time is saved as JSON under
        // "kill_app_unl1013". onSuccess and most onFalse types overwrite it with an empty string,
        // so a stored record means no result callback has cleared it yet.
        val kill = KillAppNotReportEntity()
        kill.devType = device.devType.toString()
        kill.startTime = System.currentTimeMillis()
        kill.devId = device.devId
        PreferenceUtils.applyString("kill_app_unl1013", Gson().toJson(kill))
        CollectUtil.getInstance().connectedTrack(
            "show",
            "L1001",
            device.connectType.toString(),
            device.devType.toString()
        )
        // The waiting dialog appears only for TV devices or scanned devices; other attempts show
        // progress through the row state alone.
        if (device.devType == DeviceType.DEV_TV.type || device.isScan
        ) {
            activity.showDialog()
            activity.setDialogMsg(activity.getString(R.string.txt_connecting_waiting))
        }

    }

    override fun onLoadingType(device: Device, loadingType: Int) {
    }

    /**
     * connectType 26 skips the dialog and runs DeviceTaskRunnable with index 4 on the UI thread.
     * Any other type stores the device and connectType on the activity and asks for overlay
     * permission.
     */
    override fun onOpenDrawOverlays(connectType: Int, device: Device) {
        if (connectType == 26) {
            activity.runOnUiThread(
                DeviceTaskRunnable(
                    activity,
                    device,
                    4
                )
            )
            return
        }
        // Both values are stored on the activity before the dialog opens; the cancel path below
        // resets tempConnectedType to 0 but leaves clickDevice set.
        activity.clickDevice = device
        activity.tempConnectedType = connectType
        val dialog = CommonDialog(activity)
        dialog.show()
        dialog.setTitle(activity.getString(R.string.txt_suspended_permission))
        dialog.setConfirmingClickListener(
            activity.getString(R.string.txt_to_set),
            DialogMainClickListener(dialog, activity, 4)
        )
        // Cancel with connectType 101 disconnects the access point. Any other type returns the
        // cast button to its start state, clears the spinner animation and stops the screen-record
        // window, and resets the preview image only for devType 1.
        dialog.setCancelClickListener(activity.getString(R.string.txt_cancel)) {
            dialog.dismiss()
            if (connectType == 101) {
                SDKEngine.INSTANCE.disconnectAP()
            } else {
                activity.isStartScreen = false
                activity.tvStartScreen.setBackgroundResource(R.drawable.btn_next)
                activity.tvStartScreen.setTextColor(
                    activity.getColor(R.color.white)
                )
                //投屏
                activity.tvStartScreen.text = activity.getString(R.string.txt_start_screen)
                activity.tvStartScreen.isEnabled = true
                if (device.devType == 1) {
                    val typedValue = TypedValue()
                    val theme = activity.theme
                    theme.resolveAttribute(AttrResources.drawable_main_cast_before, typedValue, true)
                    activity.ivScreenImg.setImageResource(typedValue.resourceId)
                }
                AnimationUtils.clearAnimation(activity.ivStartScreen)
                activity.ivStartScreen.visibility = View.GONE

                SDKEngine.INSTANCE.onStopScreenRecordWindow()
            }
            activity.tempConnectedType = 0
        }

    }

    override fun onOpenSmartRemoteControl(
        device: Device,
        screenWidth: Int,
        screenHeight: Int,
        controlDirection: Int
    ) {
        // Only controlDirection 1 opens the control screen, passing width and height to
        // ActivityIntArgsRunnable with a fixed index 0; other directions are ignored.
        L.i(activity.TAG, "onOpenSmartRemoteControl")
        if (controlDirection == 1) {
            activity.runOnUiThread(
                ActivityIntArgsRunnable(
                    activity,
                    screenWidth,
                    screenHeight,
                    0
                )
            )
        }
    }


    /**
     * Treats an empty P2P value as a failed attempt: the code is cleared, the row whose btMac
     * matches gets 4 and all other rows get 1 regardless of device type, then a separate-network
     * dialog is shown. Unlike onFalse, it leaves the kill record and tracking untouched.
     */
    override fun onP2pEmpty(device: Device) {
        activity.clearCode()
        activity.isConnecting = false
        for (i in 0 until activity.devicesAdapter?.data?.size!!) {
            if (device.btMac == activity.adapterDevice(i)?.btMac) {
                activity.setDeviceState(i, 4)
            } else {
                activity.setDeviceState(i, 1)
            }
        }

        activity.handlerView.sendEmptyMessage(3)
        val p2pPasswordEmptyFailureDialog = CommonDialog(activity)
        p2pPasswordEmptyFailureDialog.show()
        p2pPasswordEmptyFailureDialog.setIvType(R.drawable.svg_hover)
        p2pPasswordEmptyFailureDialog.setTitle(
            activity.getString(R.string.txt_separate_network),
            activity.getString(R.string.txt_sure),
            true
        )
    }

    /**
     * 蓝牙配对回调
     * 根据设备的蓝牙绑定状态更改列表中设备的连接状态
     */
    @SuppressLint("MissingPermission")
    override fun onPairType(pairType: Int, device: Device) {
        // The remote device is looked up by btMac before the loop. The matching row is set to 5
        // only when the bond state is BOND_NONE, so a bonding or bonded device leaves that row
        // unchanged; every other row is reset to 1.
        val remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device.btMac)
        for (i in 0 until activity.devicesAdapter?.data?.size!!) {
            if (device.btMac == activity.adapterDevice(i)?.btMac) {
                if (remoteDevice.bondState == BluetoothDevice.BOND_NONE) {
                    activity.setDeviceState(i, 5)
                }
            } else {
                activity.setDeviceState(i, 1)
            }
        }
        activity.handlerView.sendEmptyMessage(1)
    }


    /**
     * 投屏 显示悬浮窗操作view
     */
    override fun onShowSmartControlView(device: Device) {
        // Posts a DeviceTaskRunnable built from the device and activity, using the constructor
        // without an index, to the UI thread.
        activity.runOnUiThread(
            DeviceTaskRunnable(
                device,
                activity
            )
        )
    }


    /**
     * 开始投屏callback
     */
    @SuppressLint("CutPasteId")
    override fun onStartScreen(device: Device) {
        // Encode quality is applied from the saved "tuning_state" and "fps_rate_state" values,
        // with defaults 2 and 1, before any view changes.
        SDKEngine.INSTANCE.setEncodeQuality(
            PreferenceUtils.getInt("tuning_state", 2),
            PreferenceUtils.getInt("fps_rate_state", 1)
        )
        activity.tvStartScreen.setBackgroundResource(R.drawable.btn_next)
        activity.tvStartScreen.setTextColor(
            activity.getColor(R.color.white)
        )
        //投屏中可暂停
        activity.tvStartScreen.text = activity.getString(R.string.txt_stop_screen)
        activity.tvStartScreen.isEnabled = true
        // isStartScreen true marks an active cast; onStopScreen and the overlay-dialog cancel path
        // set it back to false.
        activity.isStartScreen = true
        AnimationUtils.clearAnimation(activity.ivStartScreen)
        activity.ivStartScreen.visibility = View.GONE
        // Only devType 1 swaps the preview image, which is resolved from the theme attribute
        // drawable_main_casting so that the drawable follows the current theme.
        if (device.devType == 1) {
            val typedValue = TypedValue()
            val theme = activity.theme
            theme.resolveAttribute(AttrResources.drawable_main_casting, typedValue, true)
            activity.ivScreenImg.setImageResource(typedValue.resourceId)
        }
        activity.findViewById<LinearLayoutCompat>(R.id.checkTuning).visibility =
            View.GONE

        // With hidStatus 1 the control row is shown but labelled as not open; onEncoderSuccess may
        // later change that label.
        if (device.hidStatus == 1) {
            activity.findViewById<AppCompatTextView>(R.id.tvControlOpen).text =
                activity.getString(R.string.txt_control_no_open)
            activity.findViewById<LinearLayoutCompat>(R.id.openControl).visibility =
                View.VISIBLE
        }
        CollectUtil.getInstance().shareScreenTrack("T1001", device.screenType.toString())
    }


    /**
     * Resets every casting view to the idle state whatever the error code is, then reports success
     * or failure.
     */
    override fun onStopScreen(device: Device, errorCode: Int) {
        L.e(activity.TAG, "结束投屏")
        activity.findViewById<LinearLayoutCompat>(R.id.checkTuning).visibility =
            View.GONE
        activity.findViewById<LinearLayoutCompat>(R.id.openControl).visibility =
            View.GONE

        activity.findViewById<AppCompatTextView>(R.id.tvControlOpen).text =
            activity.getString(R.string.txt_control_no_open)
        activity.tvStartScreen.setBackgroundResource(R.drawable.btn_next)
        activity.tvStartScreen.setTextColor(
            activity.getColor(R.color.white)
        )
        activity.tvStartScreen.isEnabled = true
        AnimationUtils.clearAnimation(activity.ivStartScreen)
        activity.ivStartScreen.visibility = View.GONE

        activity.isStartScreen = false
        //投屏
        activity.tvStartScreen.text = activity.getString(R.string.txt_start_screen)
        if (device.devType == 1) {
            val typedValue = TypedValue()
            val theme = activity.theme
            theme.resolveAttribute(AttrResources.drawable_main_cast_before, typedValue, true)
            activity.ivScreenImg.setImageResource(typedValue.resourceId)
        }

        // A non-zero errorCode counts as failure and gives a toast plus T1003 with the code; zero
        // sends T1004 with no toast.
        if (errorCode != 0) {

            CustomToast.getInstance()
                .showToastShort(R.string.txt_cast_fail)

            CollectUtil.getInstance().shareScreenTrack(
                "T1003",
                device.screenType.toString(),
                errorCode.toString()
            )
        } else {
            CollectUtil.getInstance().shareScreenTrack("T1004", device.screenType.toString())
        }
    }

    /**
     * 断开智能遥控板
     */
    override fun onStopSmartRemoteControl(device: Device) {
        // Posts IndexedMainRunnable with index 1 to the UI thread; the device argument is not
        // passed on.
        activity.runOnUiThread(IndexedMainRunnable(1))
    }


    /**
     * 所有逻辑正常走通至连接成功后
     * @param device 设备详细信息
     */
     @SuppressLint("MissingPermission")
     override fun onSuccess(connectType: Int, device: Device) {
         Constants.isConnected = true
         L.i(activity.TAG, "onSuccess type=$connectType,themeType:${device.themeType}")
         PreferenceUtils.applyString("kill_app_unl1013", "")
         // Search, waiting dialog and code are cleared before the theme check, so they are closed
         // even when the activity restarts.
         activity.closeSearch()
         activity.dismissDialog()
         activity.clearCode()
         val themeManager = ThemeManager
         // When the theme follows the PC and differs, the activity restarts and this returns
         // early. Constants.isConnected and the cleared kill record are already set, but list
         // states, buttons, stopSearch and the saved device_connected are skipped.
         if (themeManager.linkageModelPc) {
             // setDevice is called whenever the theme follows the PC, even when the theme already
             // matches and no restart happens.
             themeManager.setDevice(device)
             if (themeManager.getCurrentTheme() != device.themeType) {
                 themeManager.setTheme(device.themeType)
                 themeManager.restartActivity(activity)
                 return
             }
         }
         activity.ivRefresh.isEnabled = true
         CollectUtil.getInstance().connectedTrack(
             "show",
             "L1002",
             device.connectType.toString(),
             device.devType.toString()
         )
         // Stops device search and saves the whole device as JSON under "device_connected".
         SDKEngine.INSTANCE.stopSearch()
         PreferenceUtils.applyString("device_connected", Gson().toJson(device))

         //文件，文件夹 上传下载
         if (activity.pathListString != null) {
             // Queued paths are sent only when the list exists and is non-empty.
             if (activity.pathListString!!.size > 0) {
                 activity.sendFile(activity.pathListString!!)
             }
         }

         // Uses the same row rule as onFalse but with state 2 for the match: PC and MAC rows by
         // btMac, TV rows by devId, other device types unchanged. The list is then sorted by its
         // elements' natural ordering and the adapter is redrawn in one go.
         for (i in 0 until activity.devicesAdapter?.data?.size!!) {

             if (device.devType == DeviceType.DEV_PC.type ||
                 device.devType == DeviceType.DEV_MAC.type
             ) {
                 if (device.btMac == activity.adapterDevice(i)?.btMac) {
                     activity.setDeviceState(i, 2)
                 } else {
                     activity.setDeviceState(i, 1)
                 }
             } else if (device.devType == DeviceType.DEV_TV.type) {
                 if (device.devId == activity.adapterDevice(i)?.devId) {
                     activity.setDeviceState(i, 2)
                 } else {
                     activity.setDeviceState(i, 1)
                 }
             }
         }
         activity.devicesAdapter?.data?.sort()

         activity.devicesAdapter?.notifyDataSetChanged()
         activity.isConnecting = false
         activity.tvStartScreen.setBackgroundResource(R.drawable.btn_next)
         activity.tvStartScreen.setTextColor(
             activity.getColor(R.color.white)
         )
         //开始投屏
         activity.tvStartScreen.text = activity.getString(R.string.txt_start_screen)
         activity.tvStartScreen.isEnabled = true
         // The connected-device layout replaces the discovery layout and shows btName as the
         // device name.
         activity.layoutDiscoverDevices.visibility = View.GONE
         activity.layoutConnectedDevice.visibility = View.VISIBLE
         activity.findViewById<AppCompatTextView>(R.id.tvDevName).text =
             device.btName
         activity.findViewById<LinearLayoutCompat>(R.id.openControl).visibility =
             View.GONE
         // Clipboard sharing is shown only for PC and MAC; for those the preview image is reset to
         // the before-cast drawable and onSmartClipboardView is called. Every other device type
         // hides the clipboard row.
         if (device.devType != DeviceType.DEV_PC.type && device.devType != DeviceType.DEV_MAC.type) {
             activity.rlSmartClipboard.visibility = View.GONE
         } else {
             val typedValue = TypedValue()
             val theme = activity.theme
             theme.resolveAttribute(AttrResources.drawable_main_cast_before, typedValue, true)
             activity.ivScreenImg.setImageResource(typedValue.resourceId)
             activity.rlSmartClipboard.visibility = View.VISIBLE

             activity.onSmartClipboardView()
         }
         activity.findViewById<LinearLayoutCompat>(R.id.checkTuning).visibility =
             View.GONE
         // In this class the disconnect button, which onLoading disables, is enabled again only
         // here at the end of a successful connection.
         activity.tvDisconnect.isEnabled = true
     }

    companion object {
        /**
         * 获取设备列表中指定位置的设备对象
         */
        fun MainActivity.adapterDevice(position: Int): Device? {
            // Casts the adapter item at position to Device; a null adapter or null data gives
            // null.
            return devicesAdapter?.data?.get(position) as Device?
        }

        /**
         * 设置设备连接状态
         */
        private fun MainActivity.setDeviceState(index: Int, state: Int) {
            // Writes the state straight into the row's Device object and redraws nothing, so each
            // caller in this class follows with a handler message or notifyDataSetChanged. A null
            // row makes this a no-op.
            adapterDevice(index)?.state = state
        }

        /**
         * 关闭智能遥控板
         */
        fun finishSmartRemoteControlActivity() {
            AppManager.get().finishActivity(SmartRemoteControlActivity::class.java)
        }

        /**
         * 进入Wi-Fi界面
         */
        fun goWifiClick(mainActivityClickListener: MainActivity, device: Device, v: View) {
            //打开wifi界面
            L.d(mainActivityClickListener.TAG, "去wifi连接页面")
            // The Wi-Fi dialog is closed and the engine disconnected first, then the hotspot
            // password is copied to the clipboard with the txt_copied_hot_pwd text, then settings
            // are opened.
            mainActivityClickListener.showWifiDialog?.dismiss()
            SDKEngine.INSTANCE.disconnect()

            ClipboardManagerUtil.setClipboard(
                mainActivityClickListener,
                device.pwd,
                mainActivityClickListener.getString(R.string.txt_copied_hot_pwd)
            )

            val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
            // If no activity handles ACTION_WIFI_SETTINGS, it falls back to ACTION_SETTINGS, which
            // is started without its own check.
            if (intent.resolveActivity(mainActivityClickListener.packageManager) != null) {
                mainActivityClickListener.startActivity(intent)
            } else {
                mainActivityClickListener.startActivity(Intent(Settings.ACTION_SETTINGS))
            }
        }

        /**
         * 断开后清空设备列表
         */
        fun disConnectClick(activity: MainActivity) {
            // Clears only the backing data; the adapter is not notified here.
            activity.devicesAdapter?.data?.clear()
        }

        fun startToNotifyClipboard(device: Device, activity: MainActivity) {
            // The notification text is the txt_notification_clipboard format string with the
            // device's btName filled in.
            val showDeviceName = activity.getString(R.string.txt_notification_clipboard)
            NotificationUtil.onCreateNotification(
                activity,
                String.format(showDeviceName, device.btName)
            )
        }

        /**
         * 打开悬浮窗权限设置页
         */
        fun openOverlayPermissionSettings(dialog: CommonDialog, activity: MainActivity, v: View) {
            dialog.dismiss()
            // Opens the overlay settings page for this app's package with request code 1002, so
            // the result returns through the activity's onActivityResult.
            activity.startActivityForResult(
                Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.packageName)
                ),
                1002
            )
        }

        /**
         * 进入投屏设置页，并不再提示保活
         */
        fun toProjectionSettings(dialog: CommonDialog, activity: MainActivity, v: View) {
            dialog.dismiss()
            // Sets "save_screen_alive" before leaving, which stops onEncoderSuccess from showing
            // the keep-alive prompt again.
            PreferenceUtils.applyBoolean("save_screen_alive", true)
            activity.startActivity(Intent(activity, ProjectionSettingsActivity::class.java))
        }

        /**
         * 关闭保活提示，并不再提示
         */
        fun dismissAliveHintDialog(dialog: CommonDialog, v: View) {
            dialog.dismiss()
            // Dismissing also sets "save_screen_alive", so cancelling the prompt suppresses it
            // just as accepting it does.
            PreferenceUtils.applyBoolean("save_screen_alive", true)
        }

        fun cancelWifiDialog(activity: MainActivity, v: View) {
            // Cancel path of the hotspot dialog: the dialog closes and the engine disconnects
            // without copying the password or opening settings.
            activity.showWifiDialog?.dismiss()
            SDKEngine.INSTANCE.disconnect()
            L.d(activity.TAG, "取消连接wifi")
        }

        fun toSmartControlActivity(activity: MainActivity, screenWidth: Int, screenHeight: Int) {
            // Passes the screen size as the "screenWidth" and "screenHeight" extras.
            activity.startActivity(
                Intent(activity, SmartRemoteControlActivity::class.java)
                    .putExtra("screenWidth", screenWidth)
                    .putExtra("screenHeight", screenHeight)
            )
        }

        fun showControl(device: Device, activity: MainActivity) {
            // The smart control view is visible only when isSysPermission is 1; any other value
            // hides it.
            if (device.isSysPermission == 1) {
                activity.smartControlView.visibility = View.VISIBLE
            } else {
                activity.smartControlView.visibility = View.GONE
            }
        }

        fun try_Connect(activity: MainActivity, retryCount: Int) {
            // 30秒倒计时剩余时间
            val downCount = 30 - retryCount
            L.d(activity.TAG, "onConnectingRetry downCount:$downCount")
            if (downCount == 0) {
                activity.cancelCountDown()
                activity.handlerView.sendEmptyMessage(6)
                return
            }
            // While paused nothing is shown, but the zero check above still runs, so the countdown
            // can finish in the background.
            if (activity.isPause) {
                return
            }
            // The dialog is opened and the retry flag set only when the dialog is not showing, so
            // later ticks just update the message; onConnectedRetry clears the flag.
            if (!activity.isShowing) {
                activity.showDialog()
                //开启重连蒙版
                activity.isRetryStartScreen = true
            }
            activity.setDialogMsg(String.format(activity.getString(R.string.txt_toast_hint), downCount))
        }

        fun disconnectOpenControl(activity: MainActivity, v: View) {
            // Closes tcpCancelDialog, clears the file task id and disables views before
            // disconnecting, then stores the time of this disconnect in disconnectOlderTime.
            activity.tcpCancelDialog?.dismiss()
            activity.fileTaskId = ""
            activity.disableChangeView()
            SDKEngine.INSTANCE.disconnect()
            activity.disconnectOlderTime = System.currentTimeMillis()
        }

    }
}
