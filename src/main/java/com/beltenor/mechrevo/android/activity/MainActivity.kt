/*
 * Drives the main screen: discovers devices through SDKEngine and lists them, connects, starts or
 * stops screen casting, shares the clipboard, and sends or receives files. Bluetooth, Wi-Fi,
 * location and permission changes arrive through p2pManager and onCheckPermissions. These swap
 * between the device list and the permission rows, and start or stop the search. One 30-second
 * countDownTimer serves both the search timeout and a connect countdown, and passes its outcomes
 * to handlerView as numbered messages. startCallBack must run once, on the first onResume after
 * setContentView, because later steps use its dialogs, adapters and receiver.
 */
package com.beltenor.mechrevo.android.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.location.LocationManager
import android.net.NetworkInfo
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Environment
import android.os.Handler
import android.provider.DocumentsContract
import android.provider.Settings
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import update.UpdateManager

import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.beltenor.common.AndroidUtil
import com.beltenor.common.AnimationUtils
import com.beltenor.common.AppConfigure
import com.beltenor.common.ClipboardManagerUtil
import com.beltenor.common.Common
import com.beltenor.common.L
import com.beltenor.common.NetManager
import com.beltenor.common.PreferenceUtils
import com.beltenor.engine.MsgCallBack
import com.beltenor.engine.SDKEngine
import com.beltenor.engine.entity.Device
import com.beltenor.engine.entity.DeviceType
import com.beltenor.engine.observer.ConcreteSubject
import com.beltenor.engine.observer.Observer
import com.beltenor.engine.util.GetFilePathFromUri
import com.beltenor.igrsota.entity.CheckParams
import com.beltenor.mechrevo.android.Constants
import com.beltenor.mechrevo.android.R
import com.beltenor.mechrevo.android.adapter.DevicesAdapter
import com.beltenor.mechrevo.android.adapter.PermissionAdapter
import com.beltenor.mechrevo.android.callBack.TransferFileCallBack
import com.beltenor.mechrevo.android.dialog.CommonDialog
import com.beltenor.mechrevo.android.dialog.TransferFileStateWindow
import com.beltenor.mechrevo.android.dialog.TransferFileWindow
import com.beltenor.mechrevo.android.dialog.TuningWindow
import com.beltenor.mechrevo.android.dialog.VersionDownFailDialog
import com.beltenor.mechrevo.android.entity.BaseRequest
import com.beltenor.mechrevo.android.entity.KillAppNotReportEntity
import com.beltenor.mechrevo.android.entity.PermissionEntity
import com.beltenor.mechrevo.android.entity.RequestVersionInfo
import com.beltenor.mechrevo.android.net.Msg
import com.beltenor.mechrevo.android.net.Req
import com.beltenor.mechrevo.android.server.BaseServer
import com.beltenor.mechrevo.android.utils.AppManager
import com.beltenor.mechrevo.android.utils.CollectUtil
import com.beltenor.mechrevo.android.utils.GlideEngine
import com.beltenor.mechrevo.android.utils.PermissionDataUtil
import com.beltenor.mechrevo.android.utils.PermissionsListUtil
import com.beltenor.mechrevo.android.utils.ThemeManager
import com.beltenor.mechrevo.android.utils.TransferUtil
import com.beltenor.mechrevo.android.viewModel.view.CustomMediumTextView
import com.beltenor.mechrevo.android.viewModel.view.CustomToast
import com.beltenor.mechrevo.android.viewModel.view.ListControlView
import com.beltenor.transferlib.FileTransferUtil
import com.beltenor.transferlib.entity.FileTransferProgress
import com.beltenor.transferlib.entity.FileTransferRequestInfo
import com.beltenor.transferlib.enums.TransferType
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity
import com.luck.picture.lib.config.SelectorConfig
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.style.BottomNavBarStyle
import com.luck.picture.lib.style.PictureSelectorStyle
import com.luck.picture.lib.style.SelectMainStyle
import com.luck.picture.lib.style.TitleBarStyle
import com.luck.picture.lib.utils.DoubleUtils
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnInjectLayoutResourceListener
import com.umeng.analytics.MobclickAgent

import java.io.File
import java.lang.ref.SoftReference
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import org.json.JSONObject
import res.AttrResources
import res.ColorResources

/**
 * Serves as the Observer to which SDKEngine's subject reports devices (add, remove, update), and
 * as the TransferFileCallBack registered with TransferUtil. Both registrations happen in
 * startCallBack, and the observer is removed again in onDestroy.
 */
class MainActivity : BaseActivity(), Observer<Device>, TransferFileCallBack {
    var TAG = "tag_mainActivity"

    /**
     * Only read and cleared by message 6 of handlerView, when the connect-failure dialog appears.
     */
    var isRetryStartScreen = false
    /**
     * True between onPause and onResume. While it is set, countdown ticks show no dialog, and
     * handler messages 4 and 6 disconnect at once instead of asking.
     */
    var isPause = false
    /**
     * Cleared by every broadcast p2pManager receives, and by cancelConnect. While true,
     * addDeviceToList and updateDeviceList leave the saved device's state untouched.
     */
    var isConnecting = false
    /**
     * Guards startCallBack so it runs on the first onResume only.
     */
    private var isFirst = false
    /**
     * Written only by the Wi-Fi enabled and disabled branches of p2pManager. Searching, scanning
     * and typing a connect code all refuse to start while it is false.
     */
    private var isOpenWifi = false//是否打开wifi
    /**
     * True while a search countdown runs. countDownTimer uses it to tell a search timeout (message
     * 0) from a connect timeout (message 6).
     */
    var isSearch = false
    /**
     * Stored by uploadReport and read back by do_fileUpload once the log upload answers.
     */
    private var errorCode = 0
    /**
     * Filled by onShare and both picker results. sendFile sets it to null when it starts.
     */
    var pathListString: MutableList<String>? = null   //选择文件路径集合
    private var isShowPermission = false
    /**
     * Created once in startCallBack and reused by handler message 4.
     */
    var showWifiDialog: CommonDialog? = null
    /**
     * Created once in startCallBack and reused by handler message 6.
     */
    var connectedFailTcpDialog: CommonDialog? = null
    /**
     * When true, onResume closes every activity and finishes this one. A 1001 result whose status
     * is neither OK nor cancelled does the same.
     */
    var isMForce = false
    var tcpCancelDialog: CommonDialog? = null
    var devicesAdapter: DevicesAdapter? = null
    /**
     * The first tap on a permission row narrows this to only the Bluetooth or only the location
     * permissions, so the forced request asks for just those. Any non-forced onCheckPermissions
     * call resets it to the full list.
     */
    private var PERMISSIONS = PermissionsListUtil.getAllPermissions()//需要的权限
    private var permissionAdapter: PermissionAdapter? = null
    /**
     * Read by the 1002 overlay-permission result. A value of 0 or 101 leads to connecting
     * clickDevice, and 102 leads to screen recording. A denial undoes whichever was pending.
     */
    var tempConnectedType = 0
    /**
     * Connected in the 1002 result when overlay permission is granted. Cleared by that result, by
     * cancelConnect and by onClickConnect.
     */
    var clickDevice: Device? = null//点击连接的目标设备
    var versionDialog: VersionDownFailDialog? = null
    var isStartScreen = false
    /**
     * Works with olderExitTime to implement the two-press exit in onBackPressed.
     */
    private var isBackProcessedOnes = false //标识事件是否已经处理
    private var olderExitTime: Long = 0
    /**
     * Set on every disconnect. onClickConnect skips connecting while less than 1000 ms have passed
     * since this time.
     */
    var disconnectOlderTime: Long = 0
    private var snackbar: Snackbar? = null
    var startConnectTime = 0L

    private var isShaerInto = false //是否是外部分享进来的
    private var layoutEmptyView: View? = null
    private lateinit var selectorStyle: PictureSelectorStyle
    private var isNoPermission = false
    /**
     * Chosen in the transfer window: requestStorePermission opens the picture picker for 1 and the
     * document picker for 2. sendFile and addTaskTransfer reset it to 0.
     */
    var actionType = 0
    /**
     * Time of the last device tap; taps less than 1000 ms apart are rejected.
     */
    private var lastConnectTime = 0L
    /**
     * Applies the same 1000 ms debounce to the cast button in onStartScreen.
     */
    private var lastClickScreen = 0L
    /**
     * The device whose failure is being reported. uploadReport keeps it for the feedback text
     * built in do_fileUpload.
     */
    private var reportDevice: Device? = null
    private var isExit = false
    /**
     * Shows the outcome of a cancelled, finished or failed transfer, anchored on tvSendFile.
     * Created in startCallBack.
     */
    private var transferFileStateWindow: TransferFileStateWindow? = null

    /**
     * Each view is looked up on first access and then cached, so none of them may be touched
     * before setContentView in onCreate.
     */
    val ivRefresh by lazy { findViewById<ImageView>(R.id.ivRefresh) }
    private val rlTiTleBar by lazy { findViewById<RelativeLayout>(R.id.rlTiTleBar) }
    private val rlPlaceInfo by lazy { findViewById<RelativeLayout>(R.id.rlPlaceInfo) }
    private val rvPermission by lazy { findViewById<RecyclerView>(R.id.rvPermission) }
    private val rvDevices by lazy { findViewById<RecyclerView>(R.id.rvDevices) }
    val tvStartScreen by lazy { findViewById<AppCompatTextView>(R.id.tvStartScreen) }
    val layoutConnectedDevice by lazy { findViewById<LinearLayoutCompat>(R.id.layoutConnectedDevice) }
    val layoutDiscoverDevices by lazy { findViewById<LinearLayoutCompat>(R.id.layoutDiscoverDevices) }
    val rlSmartClipboard by lazy { findViewById<ListControlView>(R.id.rlSmartClipboard) }
    val smartControlView by lazy { findViewById<ListControlView>(R.id.smartControlView) }
    val tvDisconnect by lazy { findViewById<AppCompatTextView>(R.id.tvDisconnect) }
    val llShareSend by lazy { findViewById<LinearLayoutCompat>(R.id.llShareSend) }
    private val tvShareNum by lazy { findViewById<AppCompatTextView>(R.id.tvShareNum) }
    val ivScreenImg by lazy { findViewById<AppCompatImageView>(R.id.ivScreenImg) }
    val ivStartScreen by lazy { findViewById<AppCompatImageView>(R.id.ivStartScreen) }
    private val tvCode by lazy { findViewById<CustomMediumTextView>(R.id.tvCode) }
    private val tvFlagWifi by lazy { findViewById<AppCompatTextView>(R.id.tvFlagWifi) }
    private val ivFlagWifi by lazy { findViewById<AppCompatImageView>(R.id.ivFlagWifi) }
    private val llFilePermission by lazy { findViewById<LinearLayoutCompat>(R.id.llFilePermission) }
    private val tvSendFile by lazy { findViewById<AppCompatTextView>(R.id.tvSendFile) }

    /**
     * Runs RequestFileTransfer away from the main thread. A cached pool starts threads as needed
     * and reuses idle ones.
     */
    private val sendFilePool: ExecutorService = Executors.newCachedThreadPool()
    /**
     * Non-empty while a transfer is active. sendFile refuses a new send, changeFileView accepts or
     * refuses the pending task, and the cancel paths pass this id to cancelTransferFile.
     */
    var fileTaskId = ""

    private var isShowAdd = true


    /**
     * One receiver serves both registrations in startCallBack. It handles the app's connect-code
     * broadcast and the system Bluetooth, Wi-Fi, network and location changes. Each branch decides
     * again whether the device list or the permission rows are visible, and whether searching may
     * go on.
     */
    private val p2pManager: BroadcastReceiver = object : BroadcastReceiver() {
        @SuppressLint("NewApi")
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action
            // Every broadcast, whichever branch it takes, ends the pending-connection mark.
            isConnecting = false
            // Shows the received connect code in larger medium text; clearCode puts the
            // placeholder back.
            if ("com.beltenor.mechrevo.android.connectCode" == action) {
                val connectCode = intent?.getStringExtra("connect_code")
                tvCode.setMedium(true)
                tvCode.text = connectCode
                val textSize = resources.getDimension(R.dimen.al_wdh_size_20dp)
                // getDimension yields pixels while setTextSize(float) takes sp, so the value is
                // converted first.
                tvCode.setTextSize(Common.px2sp(this@MainActivity, textSize).toFloat())
                tvCode.setTextColor(getColor(R.color.text_color_primary))

                L.e(
                    TAG,
                    "clearCode BROADCAST_CONNECT_CODE tvCode?.textSize=${tvCode?.textSize}"
                )
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED == action) {
                val blueState = intent?.getIntExtra(
                    BluetoothAdapter.EXTRA_STATE,
                    0
                )
                when (blueState) {
                    BluetoothAdapter.STATE_TURNING_ON -> L.i(TAG, "onReceive---------蓝牙正在打开中")
                    BluetoothAdapter.STATE_ON -> {
                        L.i(TAG, "onReceive---------蓝牙已经打开")
                        // The engine is told about the Bluetooth change in both the on branch and
                        // the off branch.
                        SDKEngine.INSTANCE.btSwitch()
                        // If location or Wi-Fi is still off, the permission rows stay in front
                        // even though Bluetooth is now on.
                        if (!AndroidUtil.gpsIsOpen(this@MainActivity) || !isOpenWifi) {
                            rvDevices.visibility = View.GONE
                            rvPermission.visibility = View.VISIBLE
                        } else {
                            val device = SDKEngine.INSTANCE.currentDevice
                            if (device == null) {
                                rvDevices.visibility = View.VISIBLE
                                rvPermission.visibility = View.GONE
                                onCheckPermissions(false)
                            } else {
                                // During screen recording, the control entry is shown when the
                                // current device has devType 1 or hidStatus 1. Because && binds
                                // tighter than ||, the hidStatus test alone is enough.
                                if (SDKEngine.INSTANCE.isScreenRecording
                                ) {
                                    val device1 = SDKEngine.INSTANCE.currentDevice
                                    if (device1 != null && device1.devType == 1 || device1?.hidStatus == 1
                                    ) {
                                        findViewById<LinearLayoutCompat>(R.id.openControl).visibility =
                                            View.VISIBLE
                                    } else {
                                        findViewById<LinearLayoutCompat>(R.id.openControl).visibility =
                                            View.GONE
                                    }
                                }
                            }
                        }
                        // Rebuilds the permission rows in every STATE_ON case, and may restart the
                        // search.
                        onCheckPermissions(false)
                    }

                    BluetoothAdapter.STATE_TURNING_OFF -> L.i(TAG, "onReceive---------蓝牙正在关闭中")
                    BluetoothAdapter.STATE_OFF -> {
                        L.i(TAG, "onReceive---------蓝牙已经关闭")
                        // Bluetooth going off stops the search in both the UI and the engine.
                        closeSearch()
                        SDKEngine.INSTANCE.btSwitch()
                        SDKEngine.INSTANCE.stopSearch()
                        val device = SDKEngine.INSTANCE.currentDevice
                        // With no current device, the permission rows come forward. If the
                        // connected layout is still on screen, message 4 also runs: it asks the
                        // user to acknowledge the lost link, or disconnects at once when paused.
                        if (device == null) {
                            rvDevices.visibility = View.GONE
                            rvPermission.visibility = View.VISIBLE
                            if (layoutConnectedDevice.visibility == View.VISIBLE) {
                                handlerView.sendEmptyMessage(4)
                            }
                        }
                        // While recording, the control entry stays available for devType 1 or
                        // hidStatus 1 even with Bluetooth off.
                        if (SDKEngine.INSTANCE.isScreenRecording
                        ) {
                            if ((device != null && device.devType == 1) || device?.hidStatus == 1
                            ) {
                                findViewById<LinearLayoutCompat>(R.id.openControl).visibility =
                                    View.VISIBLE
                            }
                        }
                        onCheckPermissions(false)
                    }
                }
            } else if (WifiManager.WIFI_STATE_CHANGED_ACTION == action) {
                val state = intent?.getIntExtra(
                    WifiManager.EXTRA_WIFI_STATE,
                    WifiManager.WIFI_STATE_UNKNOWN
                )
                when (state) {
                    // When Wi-Fi goes off, scanning is dimmed to 0.3 alpha and disabled, and the
                    // search stops. The permission rows are rebuilt only when no connection is on
                    // screen.
                    WifiManager.WIFI_STATE_DISABLED -> {
                        L.i(TAG, "onReceive---------wifi 关闭")
                        isOpenWifi = false
                        findViewById<AppCompatImageView>(R.id.ivScan).alpha = 0.3f
                        findViewById<AppCompatImageView>(R.id.ivScan).isEnabled = false
                        tvFlagWifi.text = getString(R.string.txt_no_connection)
                        ivFlagWifi.isActivated = false
                        rvDevices.visibility = View.GONE
                        rvPermission.visibility = View.VISIBLE
                        SDKEngine.INSTANCE.stopSearch()
                        closeSearch()
                        if (layoutConnectedDevice.visibility != View.VISIBLE) {
                            onCheckPermissions(false)
                        }
                    }

                    // When Wi-Fi comes on, the scan icon is enabled only if location is also on.
                    // The device list returns only when location and Bluetooth are both on;
                    // otherwise the search is closed.
                    WifiManager.WIFI_STATE_ENABLED -> {
                        L.i(TAG, "onReceive---------wifi 开启")
                        isOpenWifi = true
                        if (AndroidUtil.gpsIsOpen(this@MainActivity)) {
                            findViewById<AppCompatImageView>(R.id.ivScan).alpha = 1.0f
                        } else {
                            findViewById<AppCompatImageView>(R.id.ivScan).alpha = 0.3f
                        }
                        tvFlagWifi.text = NetManager.getSSID()
                        ivFlagWifi.isActivated = true
                        findViewById<AppCompatImageView>(R.id.ivScan).isEnabled =
                            AndroidUtil.gpsIsOpen(this@MainActivity)
                        if (AndroidUtil.gpsIsOpen(this@MainActivity) && SDKEngine.INSTANCE.isBleEnabled) {
                            rvDevices.visibility = View.VISIBLE
                            rvPermission.visibility = View.GONE
                            onCheckPermissions(false)
                        } else {
                            closeSearch()
                            onCheckPermissions(false)
                        }
                        // Refreshes the rows so the Wi-Fi row shows its new state.
                        permissionAdapter?.notifyDataSetChanged()
                    }
                }
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION == action) {
                // Only CONNECTED and DISCONNECTED change anything; other network states pass
                // without effect.
                val networkInfo = intent?.getParcelableExtra<NetworkInfo>(WifiManager.EXTRA_NETWORK_INFO)

                if (networkInfo?.state == NetworkInfo.State.CONNECTED) {
                    L.i(TAG, "onReceive---------onWifiEnabled")
                    tvFlagWifi.text = NetManager.getSSID()
                    ivFlagWifi.isActivated = true

                } else if (networkInfo?.state == NetworkInfo.State.DISCONNECTED) {
                    L.i(TAG, "onReceive---------onWifiDisabled")
                    closeSearch()
                }
            } else if (LocationManager.PROVIDERS_CHANGED_ACTION == action) {
                // Scanning needs both location and Wi-Fi, and the device list needs Bluetooth as
                // well. If either check fails, the UI drops back to the discover layout with the
                // permission rows, even if the connected layout was showing.
                val gpsOpen = AndroidUtil.gpsIsOpen(this@MainActivity)//定位是否开启
                if (gpsOpen && isOpenWifi) {
                    findViewById<AppCompatImageView>(R.id.ivScan).alpha = 1.0f
                    findViewById<AppCompatImageView>(R.id.ivScan).isEnabled = true
                } else {
                    findViewById<AppCompatImageView>(R.id.ivScan).alpha = 0.3f
                    findViewById<AppCompatImageView>(R.id.ivScan).isEnabled = false
                }
                L.e(TAG, "定位 是否开启$gpsOpen")
                if (gpsOpen && SDKEngine.INSTANCE.isBleEnabled && isOpenWifi) {
                    rvDevices.visibility = View.VISIBLE
                    rvPermission.visibility = View.GONE
                    tvFlagWifi.text = NetManager.getSSID()
                    ivFlagWifi.isActivated = true
                } else {
                    tvFlagWifi.text = getString(R.string.txt_no_connection)
                    ivFlagWifi.isActivated = false
                    closeSearch()
                    rvDevices.visibility = View.GONE
                    rvPermission.visibility = View.VISIBLE
                    layoutConnectedDevice.visibility = View.GONE
                    layoutDiscoverDevices.visibility = View.VISIBLE
                }
                onCheckPermissions(false)
            }
        }
    }

    /**
     * The resetting form: the device list is emptied before the new search starts.
     */
    fun onStartSearch(view: View) {
        onStartSearch(view, true)
    }

    /**
     * Starts only when the Bluetooth and location permissions are granted and Bluetooth, Wi-Fi and
     * location are all on; otherwise it returns silently. onCheckPermissions passes isReset false,
     * which keeps devices already found in the list.
     */
    @SuppressLint("MissingPermission")
    private fun onStartSearch(view: View, isReset: Boolean) {
        if (PermissionsListUtil.onCheckPermissions(
                this@MainActivity,
                PermissionsListUtil.getBtPermissions()
            ) && PermissionsListUtil.onCheckPermissions(
                this@MainActivity, PermissionsListUtil.getLocationPermissions()
            )
        ) {
            if (SDKEngine.INSTANCE.isBleEnabled && isOpenWifi && AndroidUtil.gpsIsOpen(this@MainActivity)) {
                rvDevices.visibility = View.VISIBLE
                rvPermission.visibility = View.GONE
                // The tapped view stays disabled for the whole search. closeSearch re-enables
                // ivRefresh.
                view.isEnabled = false
                findViewById<AppCompatTextView>(R.id.tvLocalBtName).text = AppConfigure.getBtName()
                if (isReset) {
                    devicesAdapter?.data?.clear()//清空列表
                }
                devicesAdapter?.notifyDataSetChanged()
                SDKEngine.INSTANCE.scanRefresh()
                layoutEmptyView?.findViewById<AppCompatTextView>(R.id.tvHint)?.text =
                    getString(R.string.tx_searching_device)
                val imageView: AppCompatImageView? =
                    layoutEmptyView?.findViewById(R.id.ivSearch)
                // The frame animation is set fresh on each search, and closeSearch swaps it back
                // to a still frame.
                imageView?.setImageResource(R.drawable.bg_search)
                val anim = imageView?.drawable as AnimationDrawable
                imageView?.clearAnimation()
                anim.start()
                // Arms the 30-second timeout. Because isSearch is set first, the timer ends with
                // message 0 and closeSearch rather than a connect-failure dialog.
                searchCountDown()
                AnimationUtils.loadingAnim(ivRefresh)
                // Request code 124 has no branch in onRequestPermissionsResult, so nothing here
                // reacts to the answer.
                if (ContextCompat.checkSelfPermission(this@MainActivity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(
                        this@MainActivity,
                        arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                        124
                    )
                }
            }
        }
    }

    /**
     * Posted to the UI thread because each handler below changes the adapter's list and refreshes
     * it.
     */
    override fun add(data: Device) {
        runOnUiThread { addDeviceToList(data) }
    }

    override fun remove(data: Device) {
        runOnUiThread { removeDeviceFromList(data) }
    }

    override fun update(data: Device) {
        runOnUiThread { updateDeviceList(data) }
    }

    /**
     * Merges one discovered device into the list. The device saved as JSON under device_connected
     * is the only PC, MAC or TV entry allowed to keep state 2; other entries with state 2 drop to
     * 1. PC and MAC entries are matched by btMac, TV entries by devId. The incoming device gets
     * state 2 when all of these hold: it is that saved device, no connection is pending, and its
     * state is not 4.
     */
    fun addDeviceToList(device: Device) {
        if (isShowAdd) {
            isShowAdd = false
        }
        val lastDevice = PreferenceUtils.getString("device_connected", "")
        if (lastDevice.isNotEmpty()) {
            val device1 = Gson().fromJson(lastDevice, Device::class.java)
            devicesAdapter?.data!!.forEach {
                val device0 = it as Device
                if (device0.devType == DeviceType.DEV_PC.type || device0.devType == DeviceType.DEV_MAC.type) {
                    if (device0.btMac != device1.btMac) {
                        if (device0.state == 2) {
                            device0.state = 1
                        }
                    }
                } else if (device0.devType == DeviceType.DEV_TV.type) {
                    if (device0.devId != device1.devId) {
                        if (device0.state == 2) {
                            device0.state = 1
                        }
                    }
                }
            }

            // Example: the list holds PC A with state 2, the saved device is PC B, and B arrives
            // with state 1 while isConnecting is false. A drops to 1, B is raised to 2, no
            // duplicate is found, and B is appended, sorted and shown.
            if (device.devType == DeviceType.DEV_PC.type || device.devType == DeviceType.DEV_MAC.type) {

                if (device.btMac == device1.btMac) {
                    if (!isConnecting && device.state != 4) {
                        device.state = 2
                    }
                }
            } else if (device.devType == DeviceType.DEV_TV.type) {
                if (device.devId == device1.devId) {
                    if (!isConnecting && device.state != 4) {
                        device.state = 2
                    }
                }
            }
        }
        // Duplicate check: a PC or MAC entry matches on btMac, and any other entry matches on
        // devId. A match takes the incoming name, port, password, state and IP, and the loop stops
        // at the first match.
        var isDuplicates = false
        val count = devicesAdapter?.data?.size!!
        for (i in 0 until count) {
            val check = (devicesAdapter?.data?.get(i) as Device?)!!
            if (check.devType == DeviceType.DEV_PC.type || check.devType == DeviceType.DEV_MAC.type) {
                if (check.btMac != device.btMac) {
                    continue
                }
            } else if (check.devId != device.devId) {
                continue
            }
            check.btName = device.btName
            check.devPort = device.devPort
            check.pwd = device.pwd
            check.state = device.state
            check.devIp = device.devIp
            isDuplicates = true
            break
        }

        // The adapter is notified, and the list sorted, only when an entry is appended.
        // Field changes made to an existing entry above are not followed by a notify call here.
        if (!isDuplicates) {
            // sort() on the adapter's list relies on Device being Comparable. It re-orders the
            // whole list after each append.
            devicesAdapter?.addData(device)
            devicesAdapter?.data?.sort()
            devicesAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Waits three seconds before uploading the log. Handler() with no argument binds to the
     * calling thread's Looper, so this must be called from a thread that has one.
     */
    fun autoReport(device: Device, errorCode: Int) {
        Handler().postDelayed({
            uploadReport(device, errorCode)
        }, 3000)
    }

    /**
     * Uploads the zipped log; if there is none, it returns without reporting. The device and
     * errorCode are kept in fields because do_fileUpload reads them later, when the upload
     * answers.
     */
    private fun uploadReport(device: Device, errorCode: Int) {
        val file = L.getZipFile()
        if (file == null) {
            return
        }
        L.i(TAG, "fileLength=" + file.length())
        val map: MutableMap<String, Any> = HashMap()
        map["deviceId"] = AppConfigure.getAndroidID()
        map["customOS"] = "android"
        map["customOSVersion"] = Build.VERSION.RELEASE
        map["type"] = 2
        map["file"] = file
        map["description"] = "日志"
        map["deviceManufactor"] = Build.BRAND
        map["deviceModel"] = Build.MODEL
        reportDevice = device
        this.errorCode = errorCode
        Req.reqApiMAp("/file/upload", "fileUpload", this, map, this)
    }

    /**
     * Aborts a connection attempt. The tapped device drops to state 1, and the list entry matching
     * the saved device's btMac is set back to 2. Only btMac is compared here, for TV entries too.
     */
    fun cancelConnect(device: Device) {
        L.d(TAG, "cancelConnect device:$device")
        dismissDialog()
        device.state = 1

        val deviceStr = PreferenceUtils.getString("device_connected", "")
        if (deviceStr.isNotEmpty()) {
            val device0 = Gson().fromJson(deviceStr, Device::class.java)
            devicesAdapter?.data!!.forEach {
                val device0d = it as Device
                if (device0.btMac == device0d.btMac) {
                    device0d.state = 2
                }
            }
        }
        clickDevice = null
        fileTaskId = ""
        isConnecting = false
        // Posted with a 10 ms delay, so on the same looper the engine disconnect runs only after
        // this method and its UI reset return.
        Handler().postDelayed({
            SDKEngine.INSTANCE.disconnect()
        }, 10)
        cancelCountDown()
        disableChangeView()
        // Starts the 1000 ms window in which onClickConnect will not connect again.
        disconnectOlderTime = System.currentTimeMillis()
        CollectUtil.getInstance().connectedTrack(
            "click", "L1012",
            "${device.connectType}", "${device.devType}"
        )

    }

    /**
     * The timer is shared by the search and connect countdowns, so this stops whichever is
     * running, and its onFinish will not fire.
     */
    fun cancelCountDown() {
        dismissDialog()
        countDownTimer.cancel()
    }

    /**
     * 显示选择文件view
     */
    fun changeFileView() {
        // Reflects storage access. With access, the send button is enabled and any transfer
        // waiting under fileTaskId is accepted. Without it, the send button is greyed, a hint
        // appears, and any waiting transfer is refused and cleared.
        if (PermissionsListUtil.onCheckFilePermission(this)) {
            llFilePermission.visibility = View.GONE
            tvSendFile.isEnabled = true
            tvSendFile.setTextColor(
                getColor(
                    ColorResources.btn_text_secondary
                )
            )
            if (!TextUtils.isEmpty(fileTaskId)) {
                TransferUtil.getInstance().acceptFile()
            }
        } else {
            llFilePermission.visibility = View.VISIBLE
            tvSendFile.isEnabled = false
            tvSendFile.setTextColor(
                getColor(
                    ColorResources.text_disable_color
                )
            )
            val string = SpannableStringBuilder()
            val color = getColor(ColorResources.text_brand_red_primary)
            val str1 = getString(R.string.txt_open_file_app_permission_hint)
            string.append(str1)
            // Colours the last three characters of the hint. For a 20-character hint, the span
            // covers indices 17 to 20.
            val i = str1.length - 3
            val i1 = i + 3
            string.setSpan(ForegroundColorSpan(color), i, i1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            findViewById<AppCompatTextView>(R.id.tvFilePermission).text = string

            if (!TextUtils.isEmpty(fileTaskId)) {
                TransferUtil.getInstance().refuseTransferFile()
                llShareSend.visibility = View.GONE
                pathListString?.clear()
                fileTaskId = ""
                transferFileChangeView()
            }

        }
    }

    /**
     * Returns the code label to its 15dp placeholder, undoing the 20dp medium style set when a
     * connect code arrives.
     */
    fun clearCode() {
        //设置连接码为默认状态
        tvCode.setMedium(false)
        val textSize = resources.getDimension(R.dimen.al_wdh_size_15dp)
        tvCode.setTextSize(Common.px2sp(this@MainActivity, textSize).toFloat())
        tvCode.setTextColor(getColor(R.color.text_color_assist))
        tvCode.text = getString(R.string.txt_place_input_connect_code)
    }

    /**
     * Puts the empty view back to the no-device text and a still image. It also stops the refresh
     * animation, re-enables ivRefresh and cancels the shared timer. Any exception is printed and
     * swallowed, so callers such as p2pManager always carry on.
     */
    fun closeSearch() {
        try {
            layoutEmptyView?.findViewById<AppCompatTextView>(R.id.tvHint)?.text =
                getString(R.string.tx_no_search_device) //无设备
            val imageView: AppCompatImageView? = layoutEmptyView?.findViewById(R.id.ivSearch)
            imageView?.clearAnimation()
            imageView?.setImageResource(R.mipmap.ic_search_00001)
            ivRefresh.clearAnimation()
            AnimationUtils.clearAnimation(ivRefresh)
            ivRefresh.isEnabled = true
            countDownTimer.cancel()
            isSearch = false
            L.d(TAG, "closeSearch")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Resets everything to the disconnected state: flags, cast button, list order, transfer views,
     * layouts, the remote-control screen and pending handler messages. It ends by running
     * onCheckPermissions(false), which may restart the search.
     */
    fun disableChangeView() {
        Constants.isConnected = false
        isStartScreen = false
        tvStartScreen.isEnabled = true
        tvStartScreen.text = getString(R.string.txt_start_screen)
        tvDisconnect.isEnabled = false
        AnimationUtils.clearAnimation(ivStartScreen)
        ivStartScreen.visibility = View.GONE
        //断开连接后将手机投屏图片清掉
        val currentDevice = SDKEngine.INSTANCE.currentDevice
        // The cast placeholder is restored only when a current device of devType 1 is still known
        // at this point.
        if (currentDevice != null && currentDevice.devType == 1) {
            val typedValue = TypedValue()
            theme.resolveAttribute(
                AttrResources.drawable_main_cast_before,
                typedValue,
                true
            )  // 通过属性值设置背景
            ivScreenImg.setImageResource(typedValue.resourceId)
        }
        SDKEngine.INSTANCE.onStopScreenRecord()
        devicesAdapter?.data?.sort()
        devicesAdapter?.notifyDataSetChanged()
        transferFileChangeView()

        layoutDiscoverDevices.visibility = View.VISIBLE
        layoutConnectedDevice.visibility = View.GONE
        findViewById<LinearLayoutCompat>(R.id.checkTuning).visibility = View.GONE//隐藏调优检测选项

        findViewById<AppCompatImageView>(R.id.ivScan).isEnabled = true
        AppManager.get().finishActivity(SmartRemoteControlActivity::class.java)

        //清空Handler
        handlerView.removeCallbacksAndMessages(null)
        // Runs after the handler queue is emptied, so a countdown that could otherwise post
        // message 0 or 6 is stopped as well.
        cancelCountDown()
        smartControlView.visibility = View.GONE

        onCheckPermissions(false)
        //没连接上时将跟随系统主题恢复
        if (ThemeManager.linkageModelPc) {

            // When the theme followed the connected PC, the theme device is cleared and the
            // activity restarts to apply the theme again.
            ThemeManager.setDevice(null)
            L.e(TAG, "tempLastTheme:${ThemeManager.getCurrentTheme()}")
            ThemeManager.restartActivity(this)
        }
    }

    /**
     * Applies an engine update with exactly the same state and duplicate rules as addDeviceToList,
     * so a device not yet listed is appended.
     */
    fun updateDeviceList(device: Device) {
        val lastDevice = PreferenceUtils.getString("device_connected", "")

        if (lastDevice.isNotEmpty()) {
            val device1 = Gson().fromJson(lastDevice, Device::class.java)
            devicesAdapter?.data!!.forEach {
                val device0 = it as Device
                if (device0.devType == DeviceType.DEV_PC.type || device0.devType == DeviceType.DEV_MAC.type) {
                    if (device0.btMac != device1.btMac) {
                        if (device0.state == 2) {
                            device0.state = 1
                        }
                    }
                } else if (device0.devType == DeviceType.DEV_TV.type) {
                    if (device0.devId != device1.devId) {
                        if (device0.state == 2) {
                            device0.state = 1
                        }
                    }
                }
            }

            if (device.devType == DeviceType.DEV_PC.type || device.devType == DeviceType.DEV_MAC.type) {

                if (device.btMac == device1.btMac) {
                    if (!isConnecting && device.state != 4) {
                        device.state = 2
                    }
                }
            } else if (device.devType == DeviceType.DEV_TV.type) {
                if (device.devId == device1.devId) {
                    if (!isConnecting && device.state != 4) {
                        device.state = 2
                    }
                }
            }
        }
        var isDuplicates = false
        val count = devicesAdapter?.data?.size!!
        for (i in 0 until count) {
            val check = (devicesAdapter?.data?.get(i) as Device?)!!
            if (check.devType == DeviceType.DEV_PC.type || check.devType == DeviceType.DEV_MAC.type) {
                if (check.btMac != device.btMac) {
                    continue
                }
            } else if (check.devId != device.devId) {
                continue
            }
            check.btName = device.btName
            check.devPort = device.devPort
            check.pwd = device.pwd
            check.state = device.state
            check.devIp = device.devIp
            isDuplicates = true
            break
        }

        if (!isDuplicates) {
            devicesAdapter?.addData(device)
            devicesAdapter?.data?.sort()
            devicesAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * 初始化相册参数
     */
    private fun initSelectorStyle() {
        // Builds the picker style that selectPicture hands to the library. selectorStyle is
        // lateinit, so this must run (startCallBack calls it) before any picture selection. Pixel
        // sizes come from dp: 44dp at density 3 gives 132 px.
        this.selectorStyle = PictureSelectorStyle()

        val numberBarStyle = BottomNavBarStyle()
        numberBarStyle.bottomNarBarBackgroundColor = ContextCompat.getColor(this, R.color.white)
        numberBarStyle.isCompleteCountTips = true
        numberBarStyle.bottomSelectNumTextSize = 15
        numberBarStyle.bottomNarBarHeight = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            44f,
            resources.displayMetrics
        ).toInt()

        val selectMainStyle = SelectMainStyle()
        selectMainStyle.mainListBackgroundColor = ContextCompat.getColor(this, R.color.white)
        selectMainStyle.selectTextSize = 15
        selectMainStyle.selectTextColor = ContextCompat.getColor(this, R.color.color_335EFF)
        selectMainStyle.isSelectNumberStyle = true
        selectMainStyle.selectNumberSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            47f,
            resources.displayMetrics
        ).toInt()

        val titleBarStyle = TitleBarStyle()
        titleBarStyle.titleBackgroundColor = ContextCompat.getColor(this, R.color.white)
        titleBarStyle.isHideCancelButton = true
        titleBarStyle.completeTextColor = getColor(R.color.color_335EFF)
        titleBarStyle.completeText = getString(R.string.txt_send)
        titleBarStyle.titleTextSize = 15
        titleBarStyle.completeTextSize = 15
        titleBarStyle.titleTextColor = ContextCompat.getColor(
            this,
            R.color.white
        )

        this.selectorStyle.bottomBarStyle = numberBarStyle
        this.selectorStyle.selectMainStyle = selectMainStyle
        this.selectorStyle.titleBarStyle = titleBarStyle
    }

    /**
     * Opens the system document picker for any file type, with multiple selection, starting at
     * primary storage. The result arrives in the selector launcher.
     */
    private fun noWriterPermission() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.type = "*/*"
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        intent.putExtra(
            DocumentsContract.EXTRA_INITIAL_URI,
            Uri.parse("content://com.android.externalstorage.documents/document/primary:")
        )
        selector.launch(intent)
    }

    /**
     * 取消发送文件
     * @param view View
     */
    fun onCancelSend(view: View) {
        // The dialog title follows tvCancelSend's text, which addTaskTransfer sets for sending or
        // receiving. Confirming cancels the task by its id and resets the transfer views;
        // declining changes nothing.
        val cancelDialog = CommonDialog(this@MainActivity)
        cancelDialog.show()
        if (findViewById<AppCompatTextView>(R.id.tvCancelSend).text == getString(R.string.txt_cancel_send)) {
            cancelDialog.setTitle(getString(R.string.txt_is_cancel_send_file))
        } else {
            cancelDialog.setTitle(getString(R.string.txt_is_cancel_receive_file))
        }
        cancelDialog.setCancelClickListener(getString(R.string.txt_no)) {
            cancelDialog.dismiss()
        }
        cancelDialog.setConfirmingClickListener(getString(R.string.txt_yes)) {
            cancelDialog.dismiss()
            llShareSend.visibility = View.GONE
            pathListString?.clear()
            TransferUtil.getInstance().cancelTransferFile(fileTaskId)
            fileTaskId = ""
            transferFileChangeView()
        }
    }

    /**
     * Handles a tap on a permission row: row "1" is Bluetooth, "2" is Wi-Fi and "3" is location.
     * Rows already open do nothing. isPer marks a missing runtime permission, as opposed to a
     * feature that is switched off.
     */
    @SuppressLint("MissingPermission")
    fun onCheckOrOpenPermission(permissionEntity: PermissionEntity) {
        L.e(
            TAG,
            "onCheckOrOpenPermission permissionEntity perType=${permissionEntity.perType},isOpen=${permissionEntity.isOpen}"
        )
        when (permissionEntity.perType) {
            "1" -> if (!permissionEntity.isOpen) {
                // The first tap asks for just the Bluetooth permissions. Once isBtClicked is set,
                // later taps open the app details settings, and its 104 result runs
                // onCheckPermissions(false) again.
                if (permissionEntity.isPer) {
                    if (PermissionsListUtil.isBtClicked) {//说明之前拒绝过一次 直接跳转配置
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        val uri = Uri.fromParts("package", packageName, null)
                        intent.data = uri
                        try {
                            startActivityIfNeeded(intent, 104)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        PermissionsListUtil.isBtClicked = true
                        PERMISSIONS = PermissionsListUtil.getBtPermissions()
                        onCheckPermissions(true)
                    }
                } else {
                    // Bluetooth itself is off: the system enable dialog opens with request code
                    // 100, and the STATE_ON broadcast takes over if it succeeds.
                    val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                    try {
                        startActivityIfNeeded(enableBtIntent, 100)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            "2" -> if (!permissionEntity.isOpen) {
                val wifiManager: WifiManager? = getSystemService(Context.WIFI_SERVICE) as WifiManager?
                var result: Boolean? = null
                if (wifiManager != null) {
                    // setWifiEnabled returns false for apps targeting Android 10 or later; in that
                    // case the Wi-Fi settings panel opens instead.
                    result = wifiManager.setWifiEnabled(true)
                }
                L.i("StateView setWifiEnabled ->result:$result")
                if (!result!!) {
                    startActivityIfNeeded(
                        Intent(Settings.Panel.ACTION_WIFI),
                        1234
                    )
                }
            }

            "3" -> if (!permissionEntity.isOpen) {
                // Same pattern as the Bluetooth row, using isLocationClicked and the location
                // permissions.
                if (permissionEntity.isPer) {
                    if (PermissionsListUtil.isLocationClicked) {//说明之前拒绝过一次 直接跳转配置
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        val uri = Uri.fromParts(
                            "package",
                            packageName, null
                        )
                        intent.data = uri
                        try {
                            startActivityIfNeeded(intent, 104)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        PermissionsListUtil.isLocationClicked = true
                        PERMISSIONS = PermissionsListUtil.getLocationPermissions()
                        onCheckPermissions(true)
                    }
                } else {
                    // Location is off: the location settings screen opens with 104, so returning
                    // from it checks everything again.
                    val locationIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    locationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivityIfNeeded(locationIntent, 104)
                }
            }
        }
    }

    /**
     * onCheckPermissions
     * @param forcedRequest    true 强行申请权限
     */
    private fun onCheckPermissions(forcedRequest: Boolean) {
        // Collects every permission in PERMISSIONS that is not granted. In permissionData, index 0
        // stands for BLUETOOTH_CONNECT and index 1 for ACCESS_FINE_LOCATION; isAdd records that
        // either one is missing.
        val perList = ArrayList<String>()
        val permissionData = PermissionDataUtil.getPermissionData(2, true)
        if (!forcedRequest) {
            PERMISSIONS = PermissionsListUtil.getAllPermissions()
        }
        var isAdd = false
        for (perm in PERMISSIONS) {
            ContextCompat.checkSelfPermission(this@MainActivity, perm)
            if (ContextCompat.checkSelfPermission(this@MainActivity, perm) != PackageManager.PERMISSION_GRANTED) {
                L.e(TAG, "onCheckPermissions perm=$perm")
                perList.add(perm)
                if (Manifest.permission.ACCESS_FINE_LOCATION == perm) {
                    permissionData[1].isOpen = false
                    permissionData[1].isPer = true
                    isAdd = true
                }
                if (Manifest.permission.BLUETOOTH_CONNECT == perm) {
                    permissionData[0].isOpen = false
                    permissionData[0].isPer = true
                    isAdd = true
                }
            }
        }
        val perArr = arrayOfNulls<String>(perList.size)
        // Without forcing, missing permissions only refresh the rows, and only when one of those
        // two is missing; nothing is requested. Forcing requests them with code 123. Its result
        // dismisses the snackbar and checks again without forcing.
        if (perList.size != 0) {
            isNoPermission = true
            if (!forcedRequest) {
                if (isAdd) {
                    rvPermission.visibility = View.VISIBLE
                    rvDevices.visibility = View.GONE
                    permissionAdapter?.setNewInstance(permissionData)
                    permissionAdapter?.notifyDataSetChanged()
                }
                return
            }
            isShowPermission = true
            ActivityCompat.requestPermissions(
                this@MainActivity,
                perList.toArray(perArr),
                123
            )
            onShowSnackBar()
        } else {
            L.e(TAG, "onCheckPermissions 开关")
            // When everything is granted, rows 0, 1 and 2 show the Bluetooth, Wi-Fi and location
            // switches. Example: with Wi-Fi off, row 1 has isOpen false, the search is closed and
            // the rows replace the list.
            isNoPermission = false
            val permissionData1 = PermissionDataUtil.getPermissionData(3, false)
            permissionData1[0].isOpen = SDKEngine.INSTANCE.isBleEnabled
            permissionData1[1].isOpen = isOpenWifi
            permissionData1[2].isOpen = AndroidUtil.gpsIsOpen(this@MainActivity)
            if (SDKEngine.INSTANCE.isBleEnabled && isOpenWifi && AndroidUtil.gpsIsOpen(
                    this@MainActivity
                )
            ) {
                if (Common.isNetConnection(this@MainActivity)) {
                    tvFlagWifi.text = NetManager.getSSID()
                    ivFlagWifi.isActivated = true
                } else {
                    tvFlagWifi.text = getString(R.string.txt_no_connection)
                    ivFlagWifi.isActivated = false
                }
                // With all three switches on, the search restarts without clearing the devices
                // already found, unless the base dialog is showing.
                if (!isShowing()) onStartSearch(ivRefresh, false)
            } else {
                closeSearch()
                rvDevices.visibility = View.GONE
                rvPermission.visibility = View.VISIBLE
                permissionAdapter?.setNewInstance(permissionData1)
                permissionAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Reads and clears kill_app_unl1013 before parsing it, so a saved entry is reported at most
     * once even if parsing throws.
     */
    private fun onNotReport() {
        val killAppUnReport = PreferenceUtils.getString("kill_app_unl1013", "")
        PreferenceUtils.applyString("kill_app_unl1013", "")
        if (!TextUtils.isEmpty(killAppUnReport) && killAppUnReport != "") {
            val killAppNotReportEntity = Gson().fromJson(killAppUnReport, KillAppNotReportEntity::class.java)
            CollectUtil.getInstance().connectedTrack("show", "L1013", killAppNotReportEntity.devType)
        }
    }

    /**
     * Turns a share intent into file paths. Each URI is resolved to a path; unresolvable ones are
     * skipped, and only existing files are kept. With a current device, the files go out at once.
     * Otherwise the share bar shows their count and the list waits in pathListString.
     */
    @SuppressLint("StringFormatMatches")
    private fun onShare(intent: Intent?) {
        isShaerInto = false
        if (intent?.action == Intent.ACTION_SEND_MULTIPLE) {
            isShaerInto = true
            val uris = intent.getParcelableArrayListExtra<Uri?>(Intent.EXTRA_STREAM)
            L.e(TAG, "外部分享uri uris= $uris")
            pathListString = ArrayList()
            if (uris != null) {
                for (uri in uris) {
                    val path: String = GetFilePathFromUri.getPath(this@MainActivity, uri) ?: continue
                    try {
                        val file = File(path)
                        if (file.exists()) {
                            L.e(
                                TAG,
                                "uri=$uri\npath=$path\nfile=$file"
                            )
                            // Files under that gallery app's data folder are copied into
                            // externalCacheDir under the same name, and the copy's path is sent.
                            if (path.contains("Android/data/com.miui.gallery")) {//小米相册图片
                                val npath =
                                    (this.externalCacheDir?.absolutePath.toString() + File.separator + file.name)
                                GetFilePathFromUri.copyFile(this, uri, File(npath))
                                pathListString?.add(npath)
                            } else {
                                pathListString?.add(path)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                if (pathListString!!.isNotEmpty()) {
                    if (SDKEngine.INSTANCE.currentDevice != null) {
                        sendFile(pathListString!!)
                    } else {
                        runOnUiThread { showShareSendView() }
                    }
                } else {
                    // A toast appears when none of the shared items gave a usable path.
                    CustomToast.getInstance().showToastShort(R.string.txt_file_path_error)
                }
            }
        } else if (intent?.action == Intent.ACTION_SEND) {
            isShaerInto = true
            val uri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
            L.e(TAG, "外部分享uri  uri= $uri")
            pathListString = ArrayList()
            if (uri != null) {
                // For a single item, an unresolvable URI ends the method without a toast, unlike
                // the multiple-item case.
                val path: String = GetFilePathFromUri.getPath(this@MainActivity, uri) ?: return
                try {
                    val file = File(path)
                    if (file.exists()) {
                        L.e(
                            TAG,
                            "uri=$uri\npath=$path\nfile=$file"
                        )
                        if (path.contains("Android/data/com.miui.gallery")) {//小米相册图片
                            val npath =
                                (this.externalCacheDir?.absolutePath.toString() + File.separator + file.name)
                            GetFilePathFromUri.copyFile(this, uri, File(npath))
                            pathListString?.add(npath)
                        } else {
                            pathListString?.add(path)
                        }
                    }

                    if (pathListString!!.isNotEmpty()) {
                        if (SDKEngine.INSTANCE.currentDevice != null) {
                            sendFile(pathListString!!)
                        } else {
                            runOnUiThread { showShareSendView() }
                        }
                    } else {
                        CustomToast.getInstance().showToastShort(R.string.txt_file_path_error)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun showShareSendView() {
        llShareSend.visibility = View.VISIBLE
        // The count comes from pathListString, so this must be called after that list is filled.
        tvShareNum.text = String.format(getString(R.string.txt_checked_files), pathListString?.size)
    }

    /**
     * Shows an indefinite snackbar with the app's icon and name, explaining the permission
     * request. It is pinned to the top below the status bar, with a transparent background.
     * onRequestPermissionsResult dismisses it for code 123.
     */
    @SuppressLint("MissingInflatedId", "RestrictedApi")
    private fun onShowSnackBar() {
        val name: String = getString(this.applicationInfo.labelRes)
        val icon: Int = this.applicationInfo.icon

        val layoutInflater = LayoutInflater.from(this)
        val snackView = layoutInflater.inflate(com.beltenor.common.R.layout.layout_snack_bar, null)
        val ivAppIcon = snackView.findViewById<AppCompatImageView>(com.beltenor.common.R.id.ivAppIcon)
        ivAppIcon.setImageResource(icon)
        val title = snackView.findViewById<AppCompatTextView>(com.beltenor.common.R.id.title)
        title.text = String.format(
            getString(com.beltenor.common.R.string.txt_app_need_location_permission_title),
            name
        )
        val tvMsg = snackView.findViewById<AppCompatTextView>(com.beltenor.common.R.id.tvMsg)
        tvMsg.text = getString(com.beltenor.common.R.string.txt_app_need_location_permission_hint)

        snackbar =
            Snackbar.make(layoutDiscoverDevices, "", BaseTransientBottomBar.LENGTH_INDEFINITE)

        // The custom view is inserted at index 0 of the snackbar's own layout, ahead of its
        // default text.
        val snackbarLayout = snackbar!!.view as Snackbar.SnackbarLayout

        //将自定义的布局XML添加到SnackbarLayout中
        snackbarLayout.addView(snackView, 0)

        snackbarLayout.setBackgroundColor(Color.TRANSPARENT) // 设置Snackbar背景色为透明
        val params: LinearLayout.LayoutParams = LinearLayoutCompat.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        //set the margins for snackbar
        params.topMargin = AndroidUtil.getStatusBarHeight(this)
        params.gravity = Gravity.TOP
        snackbarLayout.layoutParams = params
        snackbar?.show()

    }

    /**
     * 智能剪切板状态
     */
    fun onSmartClipboardView() {
        // Called from onResume, so the label picks up changes made on the clipboard screen.
        val isSaveClipboard: Boolean = PreferenceUtils.getBoolean("save_smart_clipboard", false)
        rlSmartClipboard.setControlType(if (isSaveClipboard) getString(R.string.txt_control_opened_cases) else getString(
            R.string.txt_to_open
        ))
    }

    private fun onClipboardShareConfirm(dialog: CommonDialog, clipDataContent: String, view: View) {
        dialog.dismiss()
        // Content over 7500 characters is refused with a toast; the automatic path in
        // onWindowFocusChanged uses the same cap.
        if (clipDataContent.length > 7500) {
            CustomToast.getInstance().showToastShort(R.string.txt_share_content_length_error)
            return
        }
        SDKEngine.INSTANCE.onSendClipboardContent(clipDataContent)

    }

    /**
     * Entries without a btMac are matched by devId, others by btMac. Breaking straight after
     * remove means the iterator is never advanced over the changed list.
     */
    fun removeDeviceFromList(device: Device) {
        for (check in devicesAdapter?.data!!) {
            if (TextUtils.isEmpty(check.btMac)) {
                if (check.devId != device.devId) {
                    continue
                }
                devicesAdapter?.remove(check)
            } else {
                if (check.btMac != device.btMac) {
                    continue
                }
                devicesAdapter?.remove(check)
            }
            break
        }
    }

    /**
     * Dispatches straight to a picker by actionType. No permission is requested here, and other
     * values do nothing.
     */
    private fun requestStorePermission() {
        when (actionType) {
            1 -> selectPicture()//选择图片
            2 -> selectFile()//选择文件
        }
    }

    /**
     * Cancelling first gives the search a full 30 seconds. isSearch is set before start, so the
     * ticks show no connect dialog.
     */
    private fun searchCountDown() {
        countDownTimer.cancel()
        isSearch = true
        countDownTimer.start()
    }

    /**
     * 选择文件
     */
    fun selectFile() {
        noWriterPermission()
    }

    /**
     * 选择图片
     */
    fun selectPicture() {
        // Configures and launches the library's picture picker. The SelectorConfig is queued with
        // SelectorProviders before PictureSelectorSupporterActivity starts. The result returns to
        // pictureSelector because isActivityResultBack is set.
        val activity = SoftReference<Activity>(this)

        val selector = SelectorConfig()
        SelectorProviders.getInstance().addSelectorConfigQueue(selector)
        selector.chooseMode = 0
        selector.imageEngine = GlideEngine.createGlideEngine() //图片加载引擎
        selector.selectionMode = 2
        selector.selectorStyle = selectorStyle

        // With chooseMode 0, this sets isWithVideoImage to true, and the check below gives
        // maxVideoSelectNum Integer.MAX_VALUE.
        selector.isWithVideoImage = selector.chooseMode == 0
        selector.isGif = false
        selector.isDisplayCamera = false
        selector.isPreviewImage = false
        selector.isPreviewVideo = false
        selector.isPreviewAudio = false
        selector.isOpenClickSound = false
        selector.isMaxSelectEnabledMask = true
        selector.maxSelectNum = Integer.MAX_VALUE
        selector.maxVideoSelectNum =
            if (selector.chooseMode == 2) 0 else Integer.MAX_VALUE
        selector.isInjectLayoutResource = true
        // Source 1 gets the custom fragment layout; any other source gets 0.
        selector.onLayoutResourceListener = OnInjectLayoutResourceListener { _, resourceSource ->
            if (resourceSource == 1) R.layout.ps_custom_fragment_selector else 0
        }

        val activityResultLauncher = pictureSelector
        // A fast repeated tap returns here, after the config has already been queued.
        if (DoubleUtils.isFastDoubleClick()) return
        val context = activity.get()
            ?: throw NullPointerException("Activity cannot be null")

        selector.isResultListenerBack = false

        selector.isActivityResultBack = true
        if (selector.imageEngine == null && selector.chooseMode != 3) {
            throw NullPointerException("imageEngine is null,Please implement ImageEngine")
        }
        activityResultLauncher.launch(Intent(context, PictureSelectorSupporterActivity::class.java))

        // context is this activity, so the call reaches the override at the end of the class,
        // which always passes 0, 0 and so drops this enter animation.
        context.overridePendingTransition(selector.selectorStyle.windowAnimationStyle.activityEnterAnimation, 0)

    }

    /**
     * Sends files to the current device, one transfer at a time. Setting pathListString to null
     * only drops the field's reference, so the list passed in stays intact even when it is that
     * same list. Nothing is sent without a device or without files.
     */
    fun sendFile(list: List<String>) {
        L.e(TAG, "sendFile " + Log.getStackTraceString(Throwable("sendFile")))
        pathListString = null
        val currentDevice = SDKEngine.INSTANCE.currentDevice
        if (currentDevice == null) {
            L.e("sendFile selectDevice is null break")
            return
        }
        if (list.isEmpty()) {
            return
        }
        L.e(TAG, "filePathString.size=${list.size}")
        // A running transfer blocks a new one; the dialog only informs the user.
        if (!TextUtils.isEmpty(fileTaskId)) {
            val sendingDialog = CommonDialog(this)
            sendingDialog.show()
            sendingDialog.setTitle(getString(R.string.txt_transfer_file_sending), getString(R.string.txt_see), true)
            return
        }
        actionType = 0
        L.e(
            TAG,
            "selectDevice devIp=${SDKEngine.remoteIp} ,fileControlPort= ${currentDevice.fileControlPort} ,fileDataPort= ${currentDevice.fileDataPort}"
        )
        // Sending needs a remote IP; without one the call does nothing. The request runs on
        // sendFilePool, and addTaskTransfer sets fileTaskId later.
        if (!TextUtils.isEmpty(SDKEngine.remoteIp)) {
            L.e(TAG, "sendFilePool  device is null <$currentDevice> filePathString.size=${list.size}")
            sendFilePool.execute {
                val taskId = FileTransferUtil.getInstance().RequestFileTransfer(
                    SDKEngine.remoteIp,
                    currentDevice.fileControlPort,
                    currentDevice.fileDataPort,
                    TransferType.File,
                    list.toTypedArray()
                )
                L.e(TAG, "sendFilePool  taskId is null <$taskId>")
                // An empty task id shows a send-failure toast; otherwise TransferUtil follows the
                // task by its id.
                if (TextUtils.isEmpty(taskId)) {
                    CustomToast.getInstance().showToastShort(R.string.send_fail)
                } else {
                    TransferUtil.getInstance().sendFile(taskId)
                }
            }
        }
    }

    /**
     * Colours the name inside the formatted sentence. Example: the format "Sending %s" with name
     * "a.txt" gives start 8 and end 13.
     */
    private fun setCurrentFileName(isRev: Boolean, name: String) {
        val builder = SpannableStringBuilder()
        val color = getColor(ColorResources.text_primary)
        val format = if (isRev) {
            getString(R.string.txt_received_files_hint)
        } else {
            getString(R.string.txt_send_files_hint)
        }
        val text = String.format(format, name)
        builder.append(text)
        val start = text.indexOf(name)
        val end = name.length + start
        builder.setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        findViewById<AppCompatTextView>(R.id.tvCurrentFileName).text = builder
    }

    private fun showTransferFileWindow(view: View) {
        // The chosen item is stored in actionType and routed through toFilePick to the matching
        // picker.
        val window = TransferFileWindow(this)
        window.setTitle(getString(R.string.txt_trans_file))
        window.show(view)
        window.setOnOkListener(object : TransferFileWindow.OnItemListener {
            override fun onItemListener(type: Int) {
                L.e(TAG, "type $type")
                actionType = type
                toFilePick()
            }
        })
    }


    /**
     * 注册需要用到的权限
     */
    private val storePermission = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
        StorePermissionCallback(this)
    )

    /**
     * 相册返回
     */
    private val pictureSelector =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // Reads the picked media from "extra_result_media". Each realPath that names an
                // existing file is kept, and if any file is kept, sendFile runs.
                try {
                    val selectList = result.data?.getParcelableArrayListExtra<LocalMedia>("extra_result_media")
                        ?: ArrayList<LocalMedia>()
                    val fileList: MutableList<File> = ArrayList()
                    pathListString = ArrayList()
                    for (media in selectList) {
                        val npath = media.realPath
                        L.e(
                            "pictureSelector",
                            "realPath= $npath"
                        )
                        try {
                            val file = File(npath)
                            if (file.exists()) {
                                L.e(
                                    "StartActivityForResult StartActivityForResult  npath=$npath\nfile=$file"
                                )
                                fileList.add(file)
                                pathListString?.add(npath)

                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    if (fileList.isNotEmpty()) {
                        sendFile(pathListString!!)
                    } else {
                        CustomToast.getInstance().showToastShort(R.string.txt_file_path_error)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    /**
     * Result of the document picker opened by noWriterPermission. Multiple picks arrive in
     * clipData and a single pick in data. Each URI that resolves to an existing file is kept, and
     * if any are kept they are all sent together.
     */
    private val selector =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                try {
                    val fileList: MutableList<File> = ArrayList()
                    pathListString = ArrayList()

                    val uris = result.data?.clipData
                    if (uris != null) {
                        val count = uris.itemCount
                        for (i in 0 until count) {
                            val uri = uris.getItemAt(i).uri
                            if (uri != null) {
                                L.e(TAG,
                                    "StartActivityForResult 1 uri=$uri"
                                )
                                val path = GetFilePathFromUri.getPath(this@MainActivity, uri)
                                if (path != null) {
                                    try {
                                        val file = File(path)
                                        if (file.exists()) {
                                            L.e(
                                                TAG,
                                                "StartActivityForResult StartActivityForResult uri=$uri\npath=$path\nfile=$file"
                                            )
                                            fileList.add(file)
                                            pathListString?.add(path)

                                        }
                                    } catch (e: java.lang.Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                        }
                    } else {
                        // No data at all ends the callback without a toast.
                        val uri = result.data?.data ?: return@registerForActivityResult
                        L.e(
                            "StartActivityForResult 2 uri=$uri"
                        )
                        val path = GetFilePathFromUri.getPath(this@MainActivity, uri)
                        if (path != null) {
                            try {
                                val file = File(path)
                                if (file.exists()) {
                                    Log.e(
                                        "TransferDiscoverActivity 单个",
                                        "uri=$uri\npath=$path\nfile=$file"
                                    )
                                    fileList += file
                                    pathListString?.add(path)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }

                    if (fileList.isNotEmpty()) {
                        pathListString?.let { pathList ->
                            sendFile(pathList)
                        }
                    } else {
                        CustomToast.getInstance().showToastShort(R.string.txt_file_path_error)
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        }


    // 在当前线程（MainThread）对其发送的消息进行处理
    val handlerView = Handler { msg ->
        when (msg.what) {
            // Created during construction on the main thread with no Looper argument, so every
            // message runs there. Message 0 comes from a search timeout.
            0 -> closeSearch()
            1 -> {
                devicesAdapter?.data?.sort()
                devicesAdapter?.notifyDataSetChanged()
            }

            // Messages 2 and 3 are handled alike: the dialog closes and the UI resets to
            // disconnected.
            2 -> {
                dismissDialog()
                disableChangeView()
            }

            3 -> {
                dismissDialog()
                disableChangeView()
            }

            // Network lost while connected. When paused, the link drops at once with no dialog;
            // otherwise the dialog asks first, and confirming drops the link.
            4 -> {
                if (isPause) {
                    fileTaskId = ""
                    disableChangeView()
                    SDKEngine.INSTANCE.disconnect()
                    disconnectOlderTime = System.currentTimeMillis()
                    return@Handler false
                }
                // The isShowing check keeps repeated messages from reopening the same dialog.
                if (!showWifiDialog?.isShowing!!) {
                    showWifiDialog?.show()
                    showWifiDialog?.setTitle(
                        getString(R.string.txt_network_disable1),
                        getString(R.string.txt_sure),
                        true
                    )
                    showWifiDialog?.setConfirmingClickListener {
                        showWifiDialog?.dismiss()
                        fileTaskId = ""
                        disableChangeView()
                        SDKEngine.INSTANCE.disconnect()
                        disconnectOlderTime = System.currentTimeMillis()
                    }
                }
            }

            5 -> versionDialog?.show()

            // The connect countdown expired (onFinish while not searching). Handled like message
            // 4, but the device list is also emptied.
            6 -> {
                if (isPause) {
                    fileTaskId = ""
                    devicesAdapter?.data?.clear()
                    disableChangeView()
                    SDKEngine.INSTANCE.disconnect()
                    disconnectOlderTime = System.currentTimeMillis()
                    return@Handler false
                }
                if (!connectedFailTcpDialog?.isShowing!!) {
                    connectedFailTcpDialog?.show()
                    connectedFailTcpDialog?.setTitle(
                        getString(R.string.txt_network_disable),
                        getString(R.string.txt_see),
                        true
                    )
                    connectedFailTcpDialog?.setConfirmingClickListener {
                        connectedFailTcpDialog?.dismiss()
                        fileTaskId = ""
                        devicesAdapter?.data?.clear()
                        disableChangeView()
                        SDKEngine.INSTANCE.disconnect()
                        disconnectOlderTime = System.currentTimeMillis()
                    }
                    if (isRetryStartScreen) {
                        isRetryStartScreen = false
                        L.e(TAG, "投屏重连失败断开")
                    }
                }
            }
        }
        // Returning false lets Handler's own handleMessage run after this callback.
        false
    }

    /**
     * Registered with SDKEngine in startCallBack. onResume also calls it directly to redraw the
     * connected state.
     */
    private val msgCallBack: MsgCallBack = MainActivityMsgCallBack(this)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        L.e(
            TAG,
            "onActivityResult requestCode=$requestCode resultCode=$resultCode  data=$data"
        )
        // 1005 comes back from onScan and onInputCode, and the scan icon is enabled again.
        // errorCode 1 and 2 open a failure dialog with different messages, and 3 shows a toast.
        if (requestCode == 1005) {
            //扫码连接 、、  输入连接码连接
            findViewById<AppCompatImageView>(R.id.ivScan).isEnabled = true
            if (data != null) {
                val connectCode = data.getStringExtra("connectCode")
                if (TextUtils.isEmpty(connectCode)) {
                    clearCode()//都是输入方式进行的连接
                }
                val intExtra = data.getIntExtra("errorCode", 0)
                val commonDialog = CommonDialog(this@MainActivity)
                if (intExtra == 1) {
                    commonDialog.show()
                    commonDialog.setIvType(R.drawable.svg_hover)
                    commonDialog.setTitle(getString(R.string.txt_connection_fail), getString(R.string.txt_sure), true)
                    commonDialog.setMsg(getString(R.string.txt_connect_code_error))
                } else if (intExtra == 2) {
                    commonDialog.show()
                    commonDialog.setIvType(R.drawable.svg_hover)
                    commonDialog.setTitle(getString(R.string.txt_connection_fail), getString(R.string.txt_sure), true)
                    commonDialog.setMsg(getString(R.string.txt_separate_network))
                } else if (intExtra == 3) {
                    CustomToast.getInstance().showToastLong(R.string.txt_connect_fila)
                }
            } else {
                clearCode()
            }
        } else if (requestCode == 1004) {
            // 1004 comes from onOpenControl. isPair 1 marks control as opened, which later
            // onResume calls read from Constants.
            if (data != null) {
                val isPair = data.getIntExtra("isPair", 0)
                if (isPair == 1) {
                    Constants.isOpenControl = true
                    findViewById<AppCompatTextView>(R.id.tvControlOpen).text =
                        getString(R.string.txt_control_opened_cases)
                } else {
                    Constants.isOpenControl = false
                    findViewById<AppCompatTextView>(R.id.tvControlOpen).text =
                        getString(R.string.txt_control_no_open)
                }
            }
        }
        //start ap 权限回调
        else if (requestCode == 1002) {
            // 1002 is the overlay-permission screen. If granted, type 0 or 101 connects
            // clickDevice and 102 starts recording. If denied, 102 resets the cast button and 101
            // calls disconnectAP. clickDevice is cleared either way.
            L.e(
                TAG,
                "onActivityResult tempConnectedType=${tempConnectedType} clickDevice=${clickDevice}"
            )
            if (Settings.canDrawOverlays(this)) {
                if (tempConnectedType == 101 || tempConnectedType == 0) {
                    tempConnectedType = 0
                    if (clickDevice != null) SDKEngine.INSTANCE.connect(clickDevice!!)
                } else if (tempConnectedType == 102) {
                    SDKEngine.INSTANCE.onStartScreenRecord(true)
                }
            } else {
                if (tempConnectedType == 102) {
                    tempConnectedType = 0
                    SDKEngine.INSTANCE.onStopScreenRecord()
                    isStartScreen = false
                    tvStartScreen.setBackgroundResource(R.drawable.btn_next)
                    tvStartScreen.setTextColor(getColor(R.color.white))
                    tvStartScreen.text = getString(R.string.txt_start_screen)
                    tvStartScreen.isEnabled = true
                    val currentDevice = SDKEngine.INSTANCE.currentDevice
                    if (currentDevice != null && currentDevice.devType == 1) {
                        val typedValue = TypedValue()
                        theme.resolveAttribute(
                            AttrResources.drawable_main_cast_before,
                            typedValue,
                            true
                        )  // 通过属性值设置背景
                        ivScreenImg.setImageResource(typedValue.resourceId)
                    }
                    AnimationUtils.clearAnimation(ivStartScreen)
                    ivStartScreen.visibility = View.GONE
                } else if (tempConnectedType == 101) {
                    SDKEngine.INSTANCE.disconnectAP()
                }
            }
            clickDevice = null
        } else if (requestCode == 104) {//权限开启设置
            onCheckPermissions(false)
            L.e(TAG, "onActivityResult requestCode=$requestCode resultCode=$resultCode  ")
        } else if (resultCode != Activity.RESULT_OK && resultCode != Activity.RESULT_CANCELED) {
            if (requestCode == 1001 && isMForce) {
                AppManager.getInstance()?.finishAllActivity()
                finish()
            }
        } else if (requestCode == 122 || requestCode == 1003) {//存储权限设置
            // 122 and 1003 return from the storage-access flows started in onFilePermission.
            changeFileView()
        }
    }

    val countDownInterval = 1000L

    /**
     * Runs 30 seconds in 1-second ticks. During a connect countdown (isSearch false), each tick
     * shows or updates the dialog with whole seconds left; 29,400 ms shows 29.
     */
    val countDownTimer: CountDownTimer = object : CountDownTimer(
        30000, countDownInterval
    ) {
        override fun onTick(millisUntilFinished: Long) {
            val second = millisUntilFinished / 1000
            if (!isSearch && !isPause) {
                if (!isShowing()) {
                    showDialog()
                }
                val msg = String.format(getString(R.string.txt_toast_hint), second)
                setDialogMsg(msg)
            }
        }

        // A search ends through message 0. A connect countdown cancels itself and posts message 6.
        override fun onFinish() {
            if (isSearch) {
                isSearch = false
                handlerView.sendEmptyMessage(0)
            } else {
                cancelCountDown()
                handlerView.sendEmptyMessage(6)
            }
        }
    }

    /**
     * Two presses within 2000 ms leave. Example: a press at 0 s shows a toast. A press at 1.5 s
     * goes home while casting; otherwise it disconnects, stops BaseServer and finishes every
     * activity. A press at 2.5 s only clears the flag, so the next press starts over. super is
     * never called, so the default finish never happens.
     */
    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        if (!this.isBackProcessedOnes) { //第一次点击事件
            olderExitTime = System.currentTimeMillis()
            this.isBackProcessedOnes = true
            if (isStartScreen) {
                CustomToast.getInstance().showToastShort(R.string.txt_back_to_home) //再次连续点击两次退出
            } else {
                CustomToast.getInstance().showToastShort(R.string.txt_exit) //再次连续点击两次退出
            }
        } else {
            if ((System.currentTimeMillis() - olderExitTime) <= 2 * 1000) {
                this.isBackProcessedOnes = false
                if (isStartScreen) {
                    val intent = Intent(Intent.ACTION_MAIN)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.addCategory(Intent.CATEGORY_HOME)
                    startActivity(intent)
                } else {
                    SDKEngine.INSTANCE.disconnect()
                    stopService(Intent(this@MainActivity, BaseServer::class.java))
                    cancelCountDown()
                    disableChangeView()
                    disconnectOlderTime = System.currentTimeMillis()
                    val appManager = AppManager.getInstance()
                    appManager?.finishAllActivity()
                    finish()
                }
            } else {
                this.isBackProcessedOnes = false
            }
        }
    }

    /**
     * 调优状态检测
     */
    fun onCheckTuning(view: View) {
        // The tuning level defaults to 1; the chosen level is saved and applied at once.
        val currentTuning = PreferenceUtils.getInt("tuning_state", 1)
        val window = TuningWindow(this)
        window.show(view)
        window.setCurrentTuning(currentTuning)
        window.setOnOkListener(object : TuningWindow.OnItemListener {
            override fun onItemListener(type: Int) {
                PreferenceUtils.applyInt("tuning_state", type)
                showTuningState(type)
            }

        })
    }

    private fun showTuningState(state: Int) {
        val tuningState = findViewById<AppCompatTextView>(R.id.tuningState)
        // Only 1, 2 and 3 change the label, but any value reaches setEncodeQuality.
        when (state) {
            1 -> {
                tuningState.text = getString(R.string.txt_hd_tuning)
            }

            2 -> {
                tuningState.text = getString(R.string.txt_medium_tuning)
            }

            3 -> {
                tuningState.text = getString(R.string.txt_low_tuning)
            }
        }
        SDKEngine.INSTANCE.setEncodeQuality(state, 1)
    }

    /**
     * One-time setup from the first onResume. The dialogs, adapters and observer registration come
     * before the receivers, so any broadcast delivered on registration finds its views and
     * adapters ready.
     */
    private fun startCallBack() {
        TransferUtil.getInstance().setTransferFileCallBack(this)
        showWifiDialog = CommonDialog(this@MainActivity)
        connectedFailTcpDialog = CommonDialog(this@MainActivity)
        tcpCancelDialog = CommonDialog(this@MainActivity)
        ConcreteSubject.getInstance().registerObserver(this)
        clearCode()
        val statusBarHeight: Int = AndroidUtil.getStatusBarHeight(this)
        val layoutParams = rlTiTleBar.layoutParams
        val lp = layoutParams as RelativeLayout.LayoutParams
        lp.topMargin = statusBarHeight
        rlTiTleBar.layoutParams = lp
        versionDialog = VersionDownFailDialog(this)
        // This empty view is handed to the adapter, and onStartSearch and closeSearch edit it.
        layoutEmptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty_view, null)
        devicesAdapter = DevicesAdapter(this)
        val layoutManagerPermission = LinearLayoutManager(this)
        layoutManagerPermission.orientation = LinearLayoutManager.VERTICAL
        rvPermission.layoutManager = layoutManagerPermission
        permissionAdapter = PermissionAdapter(this)
        rvPermission.adapter = permissionAdapter
        permissionAdapter?.setNewInstance(java.util.ArrayList())

        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        rvDevices.layoutManager = layoutManager
        rvDevices.adapter = devicesAdapter
        devicesAdapter?.setNewInstance(java.util.ArrayList())
        layoutEmptyView?.let {
            // The search image is drawn at full alpha in mode 0, and at 0.1 otherwise.
            if (ThemeManager.getCurrentMode(this@MainActivity) == 0) {
                it.findViewById<AppCompatImageView>(R.id.ivSearch).alpha = 1f
            } else {
                it.findViewById<AppCompatImageView>(R.id.ivSearch).alpha = 0.1f
            }
            devicesAdapter?.setEmptyView(it)
        }

        devicesAdapter?.setOnClickCancel(object : DevicesAdapter.OnClickCancel {
            override fun onClickCancel(device: Device) {
                cancelConnect(device)
            }

            // A tap while already connected does nothing, and taps less than 1000 ms apart show a
            // toast. A tap within 1000 ms after a disconnect is dropped silently but still counts
            // as the last tap. Example: disconnect at 0 s, then taps at 0.6 s (dropped), 1.2 s
            // (toast) and 1.8 s (connects).
            override fun onClickConnect(device: Device) {
                device.connectType = 1
                device.isScan = false
                if (SDKEngine.INSTANCE.currentDevice != null) {
                    return
                }
                if ((System.currentTimeMillis() - lastConnectTime) < 1000) {
                    CustomToast.getInstance().showToastShort(R.string.txt_click_screen)
                    return
                }
                L.i(TAG, "item device=${device.connectType}  isConnecting=${isConnecting}")
                val disconnectTime = System.currentTimeMillis() - disconnectOlderTime
                if (SDKEngine.INSTANCE.currentDevice == null && disconnectTime > 1000) {
                    SDKEngine.INSTANCE.connect(device)
                    clickDevice = null
                }
                lastConnectTime = System.currentTimeMillis()
            }
        })
        permissionAdapter?.setOnItemClickListener { adapter, _, position ->
            onCheckOrOpenPermission(adapter.getItem(position) as PermissionEntity)
        }
        SDKEngine.INSTANCE.setMsgCallBack(msgCallBack)

        val intentFilter = IntentFilter()
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION)
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)

        if (Build.VERSION.SDK_INT >= 34) {
            registerReceiver(p2pManager, intentFilter, Context.RECEIVER_EXPORTED) //解决安卓 14 后台动态广播接收器 问题
        } else {
            registerReceiver(p2pManager, intentFilter)
        }
        // The connect-code broadcast is registered separately as not exported, so only this app
        // can deliver it.
        ContextCompat.registerReceiver(
            this,
            p2pManager,
            IntentFilter("com.beltenor.mechrevo.android.connectCode"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )

        initSelectorStyle()
        transferFileStateWindow = TransferFileStateWindow(this)

        updateVersion()
        //智能剪切板
        rlSmartClipboard.setTitle(getString(R.string.txt_smart_clipboard))
        rlSmartClipboard.setContent(getString(R.string.txt_smart_clipboard_slogan))
        rlSmartClipboard.setControlType(getString(R.string.txt_control_no_open))
        smartControlView.setTitle(getString(R.string.txt_smart_remote_control_title))
        smartControlView.setContent(getString(R.string.txt_smart_remote_control_hint))
        smartControlView.setControlType("")
    }

    private fun toFilePick() {
        requestStorePermission()
    }

    /**
     * 状态还原
     */
    fun transferFileChangeView() {
        // Returns the transfer area to idle: the send button is visible, and the progress is
        // hidden and reset to 0%.
        findViewById<AppCompatTextView>(R.id.tvSendFile).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.tvCancelSend).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rlProgress).visibility = View.GONE
        findViewById<AppCompatImageView>(R.id.ivTransferFileImg).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.tvProgress).text = "0%"
        findViewById<ProgressBar>(R.id.fileProgressBar).progress = 0
    }

    /**
     * Starts the update check with channel "public" in the request body, passing whether the theme
     * mode is 0. Any Throwable is swallowed, so a failed check does not stop startup.
     */
    private fun updateVersion() {
        try {
            L.i("versionCallback", " code= 33 name= 1.0.9")
            val baseRequest = BaseRequest<Any>()
            val versionInfo = RequestVersionInfo()
            versionInfo.setChannelId("public")
            baseRequest.setData(versionInfo)
            val checkParams = CheckParams()
            UpdateManager(
                this,
                Gson().toJson(baseRequest),
                checkParams,
                true,
                ThemeManager.getCurrentMode(this@MainActivity) == 0,
                VersionCallbackListener(this)
            )
        } catch (e: Throwable) {
        }
    }

    /**
     * Called when a transfer starts in either direction. Storing taskId blocks further sends and
     * lets the cancel paths target it. The area switches to the progress view, and the cancel
     * button is labelled for the direction.
     */
    @SuppressLint("CutPasteId")
    override fun addTaskTransfer(transferTask: FileTransferRequestInfo, isReceiver: Boolean) {
        L.e(TAG, "tvCurrentFileName taskId=${getTaskId()}  isReceiver=$isReceiver")
        fileTaskId = transferTask.taskId
        L.e(TAG, "tvCurrentFileName " + " transferTask=$transferTask")
        llShareSend.visibility = View.GONE
        llFilePermission.visibility = View.GONE
        findViewById<AppCompatTextView>(R.id.tvSendFile).visibility = View.GONE
        findViewById<AppCompatTextView>(R.id.tvCancelSend).visibility = View.VISIBLE
        findViewById<AppCompatImageView>(R.id.ivTransferFileImg).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rlProgress).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.tvProgress).text = "0%"
        findViewById<ProgressBar>(R.id.fileProgressBar).progress = 0

        if (isReceiver) {
            findViewById<AppCompatTextView>(R.id.tvCancelSend).text = getString(R.string.txt_cancel_receive)
        } else {
            findViewById<AppCompatTextView>(R.id.tvCancelSend).text = getString(R.string.txt_cancel_send)
        }
        // The label names the first file, or the count when there are several: three files give
        // "3" followed by txt_file_num.
        var name: String
        var size = 0
        if (isReceiver) {
            size = transferTask.fileList.size
            name = transferTask.fileList[0].name + transferTask.fileList[0].extensionName
        } else {
            size = transferTask.nameList.size
            name = transferTask.nameList[0]
            val file = File(name)
            name = file.name
        }
        if (size > 0) {
            if (isReceiver) {
                L.e("tvCurrentFileName name=$name  size=$size")
                if (size > 1) {
                    val mName = size.toString() + getString(R.string.txt_file_num)
                    setCurrentFileName(isReceiver, mName)
                } else {
                    setCurrentFileName(isReceiver, name)
                }
            } else {
                L.e("tvCurrentFileName name=$name  size=$size")

                if (size > 1) {
                    val mName = size.toString() + getString(R.string.txt_file_num)
                    setCurrentFileName(isReceiver, mName)
                } else {
                    setCurrentFileName(isReceiver, name)
                }
            }
        }
        // Resets the picker choice and prompts for storage access when it is missing.
        actionType = 0
        onFilePermission(tvSendFile)
    }

    fun do_feedback(msg: Msg) {}
    /**
     * Handles the log-upload answer. On success, it reads url, builds a feedback text and posts it
     * to /device/feedback. The device's errorCode is appended after "——" when non-zero: errorCode
     * 5 with device code 3 gives "5——3", and with 0 just "5". An empty deviceId falls back to
     * btMac.
     */
    fun do_fileUpload(msg: Msg) {
        L.i(TAG, "fileUpload-msg:$msg")
        if (msg.isOk) {
            // msg.data is serialised back to JSON so the url field can be read with JSONObject.
            val data = Gson().toJson(msg.data)
            val url = JSONObject(data).getString("url")
            val content = "自动上报" +
                    "\n连接错误码:$errorCode" +
                    (if (reportDevice?.errorCode == 0) "" else "——${reportDevice?.errorCode}") +
                    "\n本机ID:" + AppConfigure.getDeviceId() +
                    "\n对端设备类型:" + reportDevice?.devType +
                    "\n对端设备ID:" + (if (reportDevice?.deviceId == "") {
                reportDevice?.btMac
            } else {
                reportDevice?.deviceId
            }) +
                    "\n对端的version:" + reportDevice?.verCode +
                    "\n日志:" +
                    url
            L.i(TAG, "content:$content")
            val map: MutableMap<String, Any> = HashMap()
            map["type"] = 2
            map["errCode"] = "$errorCode" +
                    (if (reportDevice?.errorCode == 0) "" else "——${reportDevice?.errorCode}")
            map["content"] = content
            val baseRequest = BaseRequest<Any?>()
            baseRequest.setData(map)
            val json = Gson().toJson(baseRequest)
            L.i(TAG, "json:$json")
            Req.reqApi("/device/feedback", "feedback", this, json, this)
        }
    }

    /**
     * When isMForce is set, everything is finished, but the rest of this method still runs.
     */
    @SuppressLint("MissingPermission")
    override fun onResume() {
        super.onResume()
        L.d(TAG, "onResume")
        if (isMForce) {
            AppManager.getInstance()?.finishAllActivity()
            finish()
        }
        // Clearing isPause lets countdown ticks show dialogs again, and makes messages 4 and 6 ask
        // before disconnecting.
        isPause = false
        if (!isFirst) {
            isFirst = true
            startCallBack()
        }
        val isNetConnection = Common.isNetConnection(this@MainActivity)
        if (isNetConnection) {
            tvFlagWifi.text = NetManager.getSSID()
            ivFlagWifi.isActivated = true
        } else {
            tvFlagWifi.text = getString(R.string.txt_no_connection)
            ivFlagWifi.isActivated = false
        }
        findViewById<AppCompatTextView>(R.id.tvLocalBtName).text = AppConfigure.getBtName()

        // When connected, the discover layout hides and msgCallBack.onSuccess(1, device) redraws
        // the connected view. While recording, the cast button shows stop and the control entry is
        // visible, with its label taken from Constants.isOpenControl.
        if (Constants.isConnected) {
            layoutDiscoverDevices.visibility = View.GONE
            //connected state
            val device = SDKEngine.INSTANCE.currentDevice
            if (device != null) {
                msgCallBack.onSuccess(1, device)
                if (SDKEngine.INSTANCE.isScreenRecording) {
                    tvStartScreen.setBackgroundResource(R.drawable.btn_next)
                    tvStartScreen.setTextColor(getColor(R.color.white))
                    tvStartScreen.text = getString(R.string.txt_stop_screen)
                    tvStartScreen.isEnabled = true
                    isStartScreen = true
                    if (Constants.isOpenControl) {
                        findViewById<AppCompatTextView>(R.id.tvControlOpen).text =
                            getString(R.string.txt_control_opened_cases)
                        findViewById<LinearLayoutCompat>(R.id.openControl).visibility = View.VISIBLE
                    } else {
                        findViewById<AppCompatTextView>(R.id.tvControlOpen).text = getString(R.string.txt_control_no_open)
                        findViewById<LinearLayoutCompat>(R.id.openControl).visibility = View.VISIBLE
                    }
                }
            }

        } else {
            layoutConnectedDevice?.visibility = View.GONE
            layoutDiscoverDevices.visibility = View.VISIBLE
            SDKEngine.INSTANCE.updateDeviceName()
        }
        /**
         * 智能剪切板状态同步
         */
        onSmartClipboardView()
    }
    /**
     * 启动扫码
     */
    fun onScan(view: View) {
        // Opens the scan screen (type 1). It requires Wi-Fi on and location permission, and sends
        // the on-screen y of rlPlaceInfo as height. ivScan stays disabled until the 1005 result
        // enables it.
        if (!isOpenWifi) {
            CustomToast.getInstance().showToastShort(R.string.txt_wlan_disable)
            return
        }
        if (!PermissionsListUtil.onCheckPermissions(this, PermissionsListUtil.getLocationPermissions())) {
            CustomToast.getInstance().showToastShort(R.string.txt_please_open_permission)
            return
        }
        val location = IntArray(2)
        rlPlaceInfo.getLocationOnScreen(location)
        val xx = location[0]
        val yy = location[1]
        L.d(TAG, "onInputCodem--x:$xx,y:$yy")
        clearCode() //主要提示用保证提示字处于中间
        findViewById<AppCompatImageView>(R.id.ivScan).isEnabled = false
        val intent = Intent(this, ScanOrInputCodeActivity::class.java)
        intent.putExtra("type", 1)
        intent.putExtra("height", yy)
        startActivityIfNeeded(intent, 1005)
    }

    fun onSendFile(view: View) {
        showTransferFileWindow(view)
    }

    /**
     * 发送网络检测命令
     */
    fun onSendFlowDetection(view: View) {
        SDKEngine.INSTANCE.sendFlowDetection()
    }

    fun onSetClick(view: View) {
        startActivity(Intent(this, SettingActivity::class.java))
    }

    /**
     * 打开剪贴板界面
     */
    fun onSmartClipboardOpen(view: View) {
        startActivity(Intent(this, SmartClipboardActivity::class.java))
    }

    /**
     * 打开遥控器
     * @param view View
     */
    fun onSmartRemoteControlClick(view: View) {
        SDKEngine.INSTANCE.onSendSmartRemoteControl(1)
    }

    /**
     * Toggles casting with a 1000 ms debounce. Starting disables the button and shows a spinner
     * while the engine starts recording. Stopping restores the button, stops recording, and hides
     * the control and tuning entries.
     */
    fun onStartScreen(view: View) {
        if ((System.currentTimeMillis() - lastClickScreen) < 1000) {
            CustomToast.getInstance().showToastShort(R.string.txt_click_screen)
            return
        }
        lastClickScreen = System.currentTimeMillis()
        isStartScreen = !isStartScreen
        if (isStartScreen) {
            view.isEnabled = false
            ivStartScreen.visibility = View.VISIBLE
            tvStartScreen.text = ""
            AnimationUtils.loadingAnim(ivStartScreen)
            tvStartScreen.setBackgroundResource(R.drawable.btn_light_red)
            tvStartScreen.setTextColor(getColor(R.color.text_color_secondary))
            SDKEngine.INSTANCE.onStartScreenRecord(false)
        } else {
            AnimationUtils.clearAnimation(ivStartScreen)
            ivStartScreen.visibility = View.GONE
            tvStartScreen.text = getString(R.string.txt_start_screen)
            val currentDevice = SDKEngine.INSTANCE.currentDevice
            if (currentDevice != null && currentDevice.devType == 1) {
                val typedValue = TypedValue()
                theme.resolveAttribute(
                    AttrResources.drawable_main_cast_before,
                    typedValue,
                    true
                )  // 通过属性值设置背景
                ivScreenImg?.setImageResource(typedValue.resourceId)
            }
            SDKEngine.INSTANCE.onStopScreenRecord()
            findViewById<LinearLayoutCompat>(R.id.openControl).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.tvControlOpen).text = getString(R.string.txt_control_no_open)
            findViewById<LinearLayoutCompat>(R.id.checkTuning).visibility = View.GONE//隐藏调优检测选项
            CollectUtil.getInstance().shareScreenTrack("T1004", "1")
        }
    }

    /**
     * Each transfer end clears fileTaskId and resets the area. A cancel shows the failure state
     * over tvSendFile.
     */
    override fun onTransferCancel(taskId: String, isReceiver: Boolean) {
        fileTaskId = ""
        transferFileChangeView()
        if (transferFileStateWindow != null) {
            transferFileStateWindow?.setFailViewValue(isReceiver)
            transferFileStateWindow?.show(findViewById<AppCompatTextView>(R.id.tvSendFile))
        }
    }

    /**
     * Received files open ReceivedFileActivity only when TransferUtil reports the app in the
     * foreground. A finished send shows the success state.
     */
    override fun onTransferDone(taskId: String, isReceiver: Boolean) {
        fileTaskId = ""
        transferFileChangeView()
        if (isReceiver) {
            //检测activity是否在前台 ,文件接受成功
            if (TransferUtil.getInstance().isForeground()) {
                val intent = Intent(this, ReceivedFileActivity::class.java)
                startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        } else {
            if (transferFileStateWindow != null) {
                transferFileStateWindow?.setViewValue(false, true)
                transferFileStateWindow?.show(findViewById<AppCompatTextView>(R.id.tvSendFile))
            }
        }
    }

    /**
     * The task is fetched by id for its errorCode: only 8 shows a toast, and 1 is only logged.
     */
    override fun onTransferError(taskId: String, isReceiver: Boolean) {
        fileTaskId = ""
        val transferTask = FileTransferUtil.getInstance().getTask(taskId)
        transferFileChangeView()
        if (transferFileStateWindow != null) {
            transferFileStateWindow?.setViewValue(isReceiver, false)
            transferFileStateWindow?.show(findViewById<AppCompatTextView>(R.id.tvSendFile))
        }
        if (transferTask.errorCode == 1) {
            L.e(TAG, "文件传输网络断开")
        } else if (transferTask.errorCode == 8) {
            CustomToast.getInstance().showToastShort(R.string.txt_read_file_size_error)
        }
    }

    override fun onTransferProgressChange(transferProgress: FileTransferProgress, isReceiver: Boolean) {
        // The same integer drives both the percent label and the bar.
        findViewById<AppCompatTextView>(R.id.tvProgress).text = transferProgress.progress.toString() + "%"
        findViewById<ProgressBar>(R.id.fileProgressBar).progress = transferProgress.progress
    }

    /**
     * 智能剪切板
     * @param hasFocus Boolean
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // Sharing on focus gain needs three things: the smart clipboard setting, a current device
        // whose devType is not 2, and non-empty content. Android 10 and later let only the focused
        // app read the clipboard, which this moment provides. With auto_open_clipboard, content
        // goes out directly under the 7500-character cap; otherwise a dialog asks first.
        super.onWindowFocusChanged(hasFocus)
        val isSaveClipboard: Boolean = PreferenceUtils.getBoolean("save_smart_clipboard", false)
        if (hasFocus && isSaveClipboard && SDKEngine.INSTANCE.currentDevice != null) {
            val currentDevice = SDKEngine.INSTANCE.currentDevice
            if (currentDevice?.devType != 2) {
                val clipDataContent = ClipboardManagerUtil.getClipContent(this)
                if (TextUtils.isEmpty(clipDataContent)) {
                    L.e(TAG, "onWindowFocusChanged 剪贴板里没有内容")
                    return
                }
                L.e(TAG, "onWindowFocusChanged clipDataContent length=${clipDataContent.length}")
                val isAuto = PreferenceUtils.getBoolean("auto_open_clipboard", false)
                if (isAuto) {
                    if (clipDataContent.length > 7500) {
                        CustomToast.getInstance().showToastShort(R.string.txt_share_content_length_error)
                        return
                    }
                    SDKEngine.INSTANCE.onSendClipboardContent(clipDataContent)
                } else {
                    val cancelDialog = CommonDialog(this@MainActivity)
                    cancelDialog.show()
                    cancelDialog.setTitle(getString(R.string.txt_is_shar_clipboard_content_title))
                    cancelDialog.setMatchMsg(clipDataContent)
                    cancelDialog.setConfirmingClickListener(getString(R.string.txt_share)) { view ->
                        onClipboardShareConfirm(cancelDialog, clipDataContent, view)
                    }
                }
            }
        }
    }


    @SuppressLint("MissingPermission")
    override fun onCreate(savedInstanceState: Bundle?) {
        // setContentView comes before anything that touches the lazy views. The launch intent then
        // goes through onShare, so an app opened by a share handles its files at once.
        super.onCreate(savedInstanceState)
        L.e(TAG, "onCreate no setContentView")
        onImBar(false)
        setContentView(R.layout.activity_main)
        L.e(TAG, "onCreate has setContentView")
        ClipboardManagerUtil.getClipContent(this)
        onNewIntent(intent)
        changeFileView()
        // BaseServer runs from here until the exit in onBackPressed or the teardown in onDestroy
        // stops it.
        startService(Intent(this@MainActivity, BaseServer::class.java))
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        L.e(TAG, "onNewIntent")
        // Later intents, such as further shares, also go through onShare.
        onShare(intent!!)
    }

    override fun onDestroy() {
        L.d(TAG, "onDestroy")
        // While a theme change is under way, the teardown is skipped, leaving the observer,
        // service and dialogs in place.
        if (!ThemeManager.isChangeTheme()) {
            dismissDialog()
            handlerView.removeCallbacksAndMessages(null)
            closeSearch()
            ConcreteSubject.getInstance().removeObserver(this)
            versionDialog = null
            //友盟结束
            MobclickAgent.onKillProcess(this)
            stopService(Intent(this@MainActivity, BaseServer::class.java))
        }
        super.onDestroy()
    }

    /**
     * Manual disconnect: cancels any transfer, reports the click, disconnects, empties the list
     * and resets the UI. Any exception is swallowed.
     */
    fun onDisconnect(view: View) {
        L.d(TAG, "onDisconnect click view is null false")
        try {
            TransferUtil.getInstance().cancelTransferFile(fileTaskId)
            fileTaskId = ""
            CollectUtil.getInstance().connectedTrack("click", "L1003", SDKEngine.INSTANCE.currentDevice?.connectType.toString())
            SDKEngine.INSTANCE.disconnect()
            cancelCountDown()
            devicesAdapter?.data?.clear()
            disableChangeView()
            disconnectOlderTime = System.currentTimeMillis()
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * From Android 11, the all-files-access setting is needed; its 1003 result and a cancel both
     * lead to changeFileView. Older versions request read and write storage with 122, which
     * onRequestPermissionsResult answers.
     */
    fun onFilePermission(view: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                val cancelDialog = CommonDialog(this@MainActivity)
                cancelDialog.show()
                cancelDialog.setTitle(getString(R.string.txt_reminder))
                cancelDialog.setMsg(getString(R.string.txt_open_file_access_permission))
                cancelDialog.setConfirmingClickListener(getString(R.string.txt_to_set)) {
                    cancelDialog.dismiss()
                    val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
                    intent.data = Uri.parse("package:$packageName")
                    startActivityForResult(intent, 1003)
                }
                cancelDialog.setCancelClickListener(getString(R.string.txt_cancel)) {
                    cancelDialog.dismiss()
                    changeFileView()
                }
            }
        } else {
            if (ContextCompat.checkSelfPermission(
                    this,
                    "android.permission.WRITE_EXTERNAL_STORAGE"
                ) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(
                    this,
                    "android.permission.READ_EXTERNAL_STORAGE"
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    this, arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ), 122
                )
            }
        }
    }

    fun onHelp(view: View) {
        startActivity(
            Intent(this@MainActivity, WebViewFullActivity::class.java)
                .putExtra("title", getString(R.string.txt_sub_tool))
                .putExtra("url", "https://help.example/helpcenter.html")
        )
    }

    /**
     * Same as onScan but in input mode (type 0), without the location check and without disabling
     * ivScan.
     */
    fun onInputCode(view: View) {
        if (!isOpenWifi) {
            CustomToast.getInstance().showToastShort(R.string.txt_wlan_disable)
            return
        }
        val location = IntArray(2)
        rlPlaceInfo.getLocationOnScreen(location)
        val xx = location[0]
        val yy = location[1]
        L.d(TAG, "onInputCodem--x:$xx,y:$yy")
        clearCode() //主要提示用保证提示字处于中间
        val intent = Intent(this@MainActivity, ScanOrInputCodeActivity::class.java)
        intent.putExtra("type", 0)
        intent.putExtra("height", yy)
        startActivityIfNeeded(intent, 1005)
    }

    fun onOpenControl(view: View) {
        val device = SDKEngine.INSTANCE.currentDevice
        // isPC is true for devType 1. The 1004 result records whether control was paired.
        if (device != null) {
            startActivityIfNeeded(
                Intent(this@MainActivity, SmartControlActivity::class.java)
                    .putExtra("isOpenControl", Constants.isOpenControl)
                    .putExtra("isPC", device.devType == 1),
                1004
            )
        }
    }


    override fun onPause() {
        super.onPause()
        // Marks the screen as hidden for the countdown and the handler messages.
        isPause = true
    }


    /**
     * 接收文件
     * @param view View
     */
    fun onReceivedFile(view: View) {
        startActivity(
            Intent(
                this,
                ReceivedFileActivity::class.java
            ).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    @SuppressLint("InlinedApi")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        L.e(TAG, "onRequestPermissionsResult->requestCode:$requestCode ${grantResults.size}")
        // 122 evaluates storage access again. 123 dismisses the permission snackbar and checks
        // again without forcing. Code 124 from onStartSearch has no branch.
        if (requestCode == 122) {
            changeFileView()
        } else if (requestCode == 123) {
            snackbar?.dismiss()
            onCheckPermissions(false)
        }
    }

    /**
     * Every transition this activity asks for, including the one in selectPicture, is replaced by
     * none.
     */
    override fun overridePendingTransition(enterAnim: Int, exitAnim: Int) {
        super.overridePendingTransition(0, 0)
    }

}
