/*
 * Runs device discovery as an Android service: it starts BLE scans, merges each scan report into
 * the shared EngineConstants.deviceMap keyed by btMac, and tells ConcreteSubject's observers about
 * added, changed and removed devices. Scan starts are spaced through a timestamp read and written
 * with PreferenceUtils, so a request within 15 s of the last start is deferred on scanHandler. A
 * self-reposting 10 s tick on handler restarts the scan at most every 30 s, and only while
 * scanning is on, no device is current and the app is in the foreground. A receiver registered in
 * onCreate tracks the foreground flag, Wi‑Fi connectivity (restarting NSD discovery) and
 * screen-off, and the service stops itself when the app leaves the foreground or the screen goes
 * off. onStartCommand starts scanning, the overlay and the tick; onDestroy unwinds them along with
 * advertising and the receiver.
 */
package com.beltenor.engine.server

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.bluetooth.le.AdvertisingSet
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PixelFormat
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.WindowManager
import android.view.WindowManager.LayoutParams
import android.widget.ImageView
import androidx.core.content.ContextCompat

import com.beltenor.bluetooth.entity.BluetoothData
import com.beltenor.common.AppConfigure
import com.beltenor.common.HexUtil
import com.beltenor.common.L
import com.beltenor.common.PreferenceUtils
import com.beltenor.engine.EngineConstants
import com.beltenor.engine.SDKEngine
import com.beltenor.engine.entity.Device
import com.beltenor.engine.observer.ConcreteSubject
import com.beltenor.engine.util.NSDClient

import app.wifi.p2p.P2pDiscoverHelper

import ble.BleHolder
import bluetooth.ble.BleManager
import bluetooth.ble.BleScanListener

import logging.BleLogTag

import java.util.Locale

import permission.PermissionHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Clients bind through onBind, get this instance from mBinder.getService, and then call
 * startScanBt, stopScan, scanRefresh and the callback setters directly.
 */
class EngineServer : Service() {

    private val TAG = "EngineServer"
    private var notify: Notification? = null
    private var mNManager: NotificationManager? = null
    private var layoutParams: LayoutParams? = null
    private var windowManager: WindowManager? = null
    private var imageView: ImageView? = null
    /**
     * Monitor shared by the four scan callbacks. The add and update paths hold it only while
     * launching their coroutine; the map edits themselves run later on the main thread.
     */
    private var lockMap = Any()
    /**
     * Time of the last periodic restart made by startTicking. It starts at 0, so the first tick
     * already passes the 30 s check. startScanBt never reads this field.
     */
    private var lastScanTime: Long = 0
    /**
     * When scanning was last stopped by stopScan or stopScanBle; startTicking waits until 15 s
     * after it before restarting.
     */
    private var olderStopTime: Long = 0
    /**
     * PreferenceUtils key for the time startScanBt last went past its 15 s gate. The value is read
     * from there on each call rather than kept in a field.
     */
    private val SCAN_DEVICES_TIME = "scan_devices_time"
    private val STOP_SCAN_DEVICES_TIME = "stop_scan_devices_time"
    private val myBinder = mBinder()
    /**
     * Action of the app's own broadcast, which carries the foreground state in the BROADCAST_STATE
     * boolean extra.
     */
    private val BROADCAST_FOREGROUND = "com.beltenor.mechrevo.android.foreground"
    private val BROADCAST_STATE = "isForeground"
    private val SYSTEM_DIALOG_REASON_KEY = "reason"
    private val SYSTEM_DIALOG_REASON_HOME_KEY = "homekey"
    private val HOME_KEY = "recentapps"
    /**
     * Set as the scan helper's uuidPrefix before each scan starts.
     */
    private val searchType: String = "a6cd"
    private val searchTypeAlt: String = "a6cc"
    /**
     * Receiver for onIbenacon matches. Until setOnPassivelyCallBack is called it is null, and
     * matches are dropped.
     */
    private var onPassivelyCallBack: OnPassivelyCallBack? = null
    /**
     * btMac set through setIbeanconMac; onScanRemove keeps this device in the map even when the
     * scanner reports it lost.
     */
    private var onIbenaconMac: String = ""
    private val NOTIFYID_1 = 1

    /**
     * Installed on the scan helper by startScanBt and cleared in onDestroy. Every callback
     * swallows its exceptions, so a malformed report is ignored instead of propagating to the
     * scanner.
     */
    private val scanBleCallback: BleScanListener = object : BleScanListener {
        @SuppressLint("MissingPermission")
        override fun onScanResult(bluetoothData: BluetoothData) {
            // Reports with an empty btMac are ignored.
            try {
                synchronized(lockMap) {
                    if (bluetoothData.btMac.length > 0) {
                        runBlocking {
                            GlobalScope.launch(Dispatchers.Main) {
                                // Unknown btMac: every field is copied into a new Device, stored
                                // and announced with addDevice. The coroutine then returns, so the
                                // change check below is skipped.
                                val device: Device = EngineConstants.deviceMap.get(bluetoothData.btMac) ?: run {
                                    val devInfo = Device()
                                    devInfo.btMac = bluetoothData.btMac
                                    devInfo.devIp = bluetoothData.devIp
                                    devInfo.btName = bluetoothData.btName
                                    devInfo.pwd = bluetoothData.pwd
                                    devInfo.devPort = bluetoothData.devPort
                                    devInfo.bleMac = bluetoothData.bleMac
                                    devInfo.devType = bluetoothData.devType
                                    devInfo.btSDKVer = bluetoothData.btSdkVer
                                    EngineConstants.deviceMap.put(bluetoothData.btMac, devInfo)
                                    ConcreteSubject.getInstance().addDevice(devInfo)
                                    return@launch
                                }
                                // Known device: only a change in pwd, devPort, btName or devIp
                                // triggers a refresh. A report differing only in bleMac, devType
                                // or btSdkVer leaves both the stored device and the observers
                                // untouched. Example: the same btMac reported with a new devIp has
                                // all of its fields copied and is sent to update.
                                if (device.pwd != bluetoothData.pwd || device.devPort != bluetoothData.devPort || device.btName != bluetoothData.btName || device.devIp != bluetoothData.devIp) {
                                    device.btMac = bluetoothData.btMac
                                    device.devIp = bluetoothData.devIp
                                    device.btName = bluetoothData.btName
                                    device.pwd = bluetoothData.pwd
                                    device.devPort = bluetoothData.devPort
                                    device.bleMac = bluetoothData.bleMac
                                    device.devType = bluetoothData.devType
                                    device.btSDKVer = bluetoothData.btSdkVer
                                    // The same instance is stored again here, because it was
                                    // already changed in place above.
                                    EngineConstants.deviceMap.put(bluetoothData.btMac, device)
                                    ConcreteSubject.getInstance().update(device)
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }


        // Same merge as onScanResult, except that a device first seen here is announced with
        // update instead of addDevice.
        override fun onScanUpdate(bluetoothData: BluetoothData) {
            try {
                synchronized(lockMap) {
                    if (bluetoothData.btMac.length > 0) {
                        runBlocking {
                            GlobalScope.launch(Dispatchers.Main) {
                                val device: Device = EngineConstants.deviceMap.get(bluetoothData.btMac) ?: run {
                                    val devInfo = Device()
                                    devInfo.btMac = bluetoothData.btMac
                                    devInfo.devIp = bluetoothData.devIp
                                    devInfo.btName = bluetoothData.btName
                                    devInfo.pwd = bluetoothData.pwd
                                    devInfo.devPort = bluetoothData.devPort
                                    devInfo.bleMac = bluetoothData.bleMac
                                    devInfo.devType = bluetoothData.devType
                                    devInfo.btSDKVer = bluetoothData.btSdkVer
                                    EngineConstants.deviceMap.put(bluetoothData.btMac, devInfo)
                                    ConcreteSubject.getInstance().update(devInfo)
                                    return@launch
                                }
                                if (device.pwd != bluetoothData.pwd || device.devPort != bluetoothData.devPort || device.btName != bluetoothData.btName || device.devIp != bluetoothData.devIp) {
                                    device.btMac = bluetoothData.btMac
                                    device.devIp = bluetoothData.devIp
                                    device.btName = bluetoothData.btName
                                    device.pwd = bluetoothData.pwd
                                    device.devPort = bluetoothData.devPort
                                    device.bleMac = bluetoothData.bleMac
                                    device.devType = bluetoothData.devType
                                    device.btSDKVer = bluetoothData.btSdkVer
                                    EngineConstants.deviceMap.put(bluetoothData.btMac, device)
                                    ConcreteSubject.getInstance().update(device)
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }

        // A device is removed only if it is known, is not the pinned onIbenaconMac, the app is in
        // the foreground and scanning is on. In the background or after stopScan, devices the
        // scanner reports as lost stay in deviceMap.
        override fun onScanRemove(bluetoothData: BluetoothData) {
            try {
                synchronized(lockMap) {
                    val device1 = EngineConstants.deviceMap.get(bluetoothData.btMac)
                    L.d(TAG, "onScanRemove 222 deviceRemove=$device1")
                    if (device1 == null) {
                        return
                    }
                    if (onIbenaconMac == bluetoothData.btMac) {
                        return
                    }
                    if (!isForeground) {
                        return
                    }
                    if (!isScan) {
                        return
                    }
                    L.e(TAG, "onScanRemove 333 bluetoothData=$bluetoothData")
                    EngineConstants.deviceMap.remove(bluetoothData.btMac)
                    ConcreteSubject.getInstance().remove(device1)
                }
            } catch (e: Exception) {
            }
        }

        // mac is a one-character index followed by a MAC tail, e.g. "3AABBCC" gives index "3" and
        // tail "AABBCC". Each device whose btMac ends with the tail, compared case-sensitively, is
        // passed with the index to onPassivelyCallBack, so one beacon can match several devices.
        // An empty mac throws in substring, and the exception is swallowed.
        override fun onIbenacon(mac: String) {
            try {
                synchronized(lockMap) {
                    // first character is the index, the rest is the mac
                    val mac_b = mac.substring(0, 1)
                    val macTail = mac.substring(1)
                    L.d(TAG, "onIbenacon 1111111 macAAA=$mac index:$mac_b")
                    for (device1 in EngineConstants.deviceMap.values) {
                        if (device1.btMac.endsWith(macTail, false)) {
                            L.d(TAG, "onIbenacon 22222222 macBBB=$macTail")
                            onPassivelyCallBack?.onPassively(device1, mac_b)
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    private fun onNotification(i2: Int): Unit {
        try {
            L.e(TAG, "smallIconId=$i2")
            mNManager = this.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            val datChannel =
                NotificationChannel(this.packageName, this.packageName, NotificationManager.IMPORTANCE_LOW)
            datChannel.setShowBadge(false)
            mNManager?.createNotificationChannel(datChannel)
            val exTeamAll = Notification.Builder(this, this.packageName)
            exTeamAll.setContentTitle(AppConfigure.getAppName() + "运行中").setSmallIcon(i2)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
            notify = exTeamAll.build()
            mNManager?.notify(NOTIFYID_1, notify)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Message 1 is the deferred start that startScanBt posts when its 15 s gap has not yet
     * elapsed. Returning false lets the Handler's own handleMessage run as well.
     */
    private val scanHandler = Handler { msg: Message ->
        if (msg.what == 1) {
            startScanBt()
        }
        false
    }

    /**
     * isScan is set first, so onScanRemove and startTicking treat scanning as on even if this call
     * then defers or is refused for missing permissions. Pending retries are dropped, so repeated
     * calls leave at most one deferred start queued.
     */
    @SuppressLint("MissingPermission")
    fun startScanBt() {
        isScan = true

        if (scanHandler != null) {
            scanHandler.removeCallbacksAndMessages(null)
        }
        // A local value that shadows the lastScanTime field; the field is left unchanged here.
        val lastScanTime = PreferenceUtils.getLong(SCAN_DEVICES_TIME, 0)
        val dif = System.currentTimeMillis() - lastScanTime
        L.i(TAG,"->startScan-----start SCAN_DEVICES_TIME dif:$dif${Log.getStackTraceString(Exception("test"))}")
        // Example: a last start 6 s ago gives dif 6000, so a retry is queued 9000 ms later. At 15
        // s or more, the stored time is refreshed and a scan is attempted.
        if (dif >= 15000) {
            // The timestamp is written before the permission check, so a call that is then refused
            // still pushes the next allowed start 15 s out.
            PreferenceUtils.applyLong(SCAN_DEVICES_TIME, System.currentTimeMillis())
            // On API 31 and later, both BLUETOOTH_SCAN and BLUETOOTH_CONNECT must check as 0.
            // Otherwise nothing is scanned and no retry is scheduled.
            if (Build.VERSION.SDK_INT >= 31 && (PermissionHelper.checkPermission(
                    this,
                    "android.permission.BLUETOOTH_SCAN"
                ) != 0 || PermissionHelper.checkPermission(this, "android.permission.BLUETOOTH_CONNECT") != 0)
            ) {
            } else {

                // Any running scan is stopped first, so the new filters and listener apply to a
                // fresh scan.
                BleHolder.getManager().stopBleScan()
                val bleManager = BleHolder.getManager()
                val scanHelper = bleManager.getBleManager()
                // Holds the helper's monitor while its filters, listener and handler are set.
                // onDestroy takes the same lock before clearing that handler.
                synchronized(scanHelper) {
                    scanHelper.uuidPrefix = searchType
                    scanHelper.listener = scanBleCallback
                    L.d(BleLogTag.getTag(), "startBleScan called...")
                    // With the adapter off, no scan starts and no retry is queued; only a later
                    // tick or start call tries again.
                    if (scanHelper.getAdapter().isEnabled) {
                        L.d(BleLogTag.getTag(), "startBleScan called inside...")
                        // The filter list is rebuilt each time: an empty filter, which matches any
                        // advertisement, plus the manufacturer-data filter.
                        scanHelper.scanFilters.clear()
                        scanHelper.scanFilters.add(ScanFilter.Builder().build())
                        val deviceId = AppConfigure.getDeviceId()
                        // Example: a device id of "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF",
                        // which is appended to the fixed prefix before hex conversion.
                        val deviceMac = deviceId.replace(":", "").uppercase(Locale.ROOT)
                        // iBeacon filter (company id 76) carrying this device's id
                        scanHelper.scanFilters.add(
                            ScanFilter.Builder()
                                .setManufacturerData(76, HexUtil.hexStringToBytes("0215E4C8A4FCF68B470D959F" + deviceMac))
                                .build()
                        )
                        // Low latency, every match reported, sticky matching, legacy
                        // advertisements only and no batching delay, so each sighting is delivered
                        // at once.
                        val builder = ScanSettings.Builder()
                        builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                        builder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                        builder.setMatchMode(ScanSettings.MATCH_MODE_STICKY)
                        builder.setLegacy(true)
                        builder.setReportDelay(0L)
                        val settings = builder.build()
                        (scanHelper.scanner.value as BluetoothLeScanner).startScan(scanHelper.scanFilters, settings, scanHelper.scanCallback)
                        // Queues the helper's scanStopTask 15 s after the start; onDestroy clears
                        // that handler's queue.
                        scanHelper.handler.postDelayed(scanHelper.scanStopTask, 15000L)
                    }
                }

            }
        } else if (scanHandler != null) {
            // dif is below 15000 here, so the delay is positive. If the clock has moved back, dif
            // is negative and the delay exceeds 15 s.
            scanHandler.sendEmptyMessageDelayed(1, (15000 - dif));
        }
    }



    private fun startAd() {
    }

    fun isForeground():Boolean =isForeground

    /**
     * Restarts the 10 s tick, asks NSD to discover servers again, and re-announces every known
     * device with update, so observers refresh without waiting for a new scan.
     */
    fun scanRefresh() {
        startTicking()
        NSDClient.getInstance().discoveryNSDServer()
        for(device in EngineConstants.deviceMap.values) {
            ConcreteSubject.getInstance().update(device)
        }
    }

    /**
     * Local binder: clients in the same process cast the IBinder returned by onBind and call
     * getService.
     */
    inner class mBinder() : Binder() {
        fun getService(): EngineServer {
            return this@EngineServer;
        }

    }

    override fun onBind(intent: Intent?): IBinder {
        return myBinder;
    }


    override fun onUnbind(intent: Intent?): Boolean {
        return super.onUnbind(intent)
    }

    fun setIbeanconMac(mac: String) {
        this.onIbenaconMac = mac
    }
    fun setOnPassivelyCallBack(onPassivelyCallBack: OnPassivelyCallBack) {
        this.onPassivelyCallBack = onPassivelyCallBack
    }

    /**
     * Adds a 1x1 pixel overlay ImageView at the top-left, but only when overlay permission is
     * granted and no view has been added yet. onDestroy removes it and clears both fields.
     */
    fun showFloatingWindow() {
        L.i("ScreenRecordService->showFloatingWindow  canDrawOverlays:" + Settings.canDrawOverlays(this))
        if (Settings.canDrawOverlays(this) && imageView == null && windowManager == null) {
            layoutParams = LayoutParams();
            layoutParams!!.type = LayoutParams.TYPE_APPLICATION_OVERLAY
            layoutParams!!.format = PixelFormat.RGBA_8888;
            layoutParams!!.gravity = Gravity.LEFT or Gravity.TOP;
            // Not focusable and not touch-modal, so input goes to whatever lies beneath the view.
            layoutParams!!.flags = LayoutParams.FLAG_NOT_FOCUSABLE or LayoutParams.FLAG_NOT_TOUCH_MODAL ;

            windowManager = getSystemService(WINDOW_SERVICE) as WindowManager;
            val display = windowManager!!.defaultDisplay;
            L.i("ScreenRecordService->showFloatingWindow init width:" + display.width + " height:" + display.height)
            // 设置悬浮窗的长得宽
            imageView = ImageView(this)
            layoutParams!!.width = 1;
            layoutParams!!.height = 1;

            windowManager!!.addView(imageView, layoutParams);
        }
    }

    /**
     * Clears isScan, cancels the tick and any deferred start, records the stop time that
     * startTicking waits 15 s past, and stops BLE scanning and the NSD server. The tick stays off
     * until startTicking runs again through onStartCommand or scanRefresh.
     */
    fun stopScan() {
        isScan = false
        if (handler != null) {
            handler!!.removeCallbacksAndMessages(null)
        }
        if (scanHandler != null) {
            scanHandler.removeCallbacksAndMessages(null)
        }
        olderStopTime = System.currentTimeMillis()

        BleHolder.getManager().stopBleScan()

        NSDClient.getInstance().stopServer()

    }

    /**
     * True until the app's foreground broadcast says otherwise. It gates onScanRemove and the
     * periodic restart.
     */
    private var isForeground: Boolean = true


    private val screenBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            val action = intent.action
            L.e(TAG, "action=$action")
            // Returning to the foreground restarts scanning through the 15 s gate. Leaving it
            // stops P2P discovery only when no device is current, and stops the service in both
            // cases; onDestroy then stops scanning.
            if (BROADCAST_FOREGROUND == action) {
                isForeground = intent.getBooleanExtra(BROADCAST_STATE, false)
                L.e(TAG, "onSwitchApp=$isForeground")
                if (isForeground) {
                    startScanBt()
                } else {

                    //销毁发现设备对象
                    if (SDKEngine.INSTANCE.currentDevice == null) {
                        P2pDiscoverHelper.sharedInstance.stopDiscovery()
                    }
                    stopSelf();
                }
            } else if (WifiManager.WIFI_STATE_CHANGED_ACTION == action) {

            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION == action) {
                // On a Wi‑Fi connect, NSD discovery is restarted from scratch; on a disconnect it
                // is only stopped. Other states change nothing.
                val info = intent.getParcelableExtra<NetworkInfo>(WifiManager.EXTRA_NETWORK_INFO)
                if (info?.getState() == NetworkInfo.State.CONNECTED) {
                    L.i(TAG, "onReceive---------onWifiEnabled")
                    isWIFIEnable = true
                    NSDClient.getInstance().stopServer()
                    NSDClient.getInstance().discoveryNSDServer()
                } else if (info?.state == NetworkInfo.State.DISCONNECTED) {
                    L.i(TAG, "onReceive---------onWifiDisabled")
                    isWIFIEnable = false
                    NSDClient.getInstance().stopServer()
                }
            }

            // Checked separately from the chain above. Screen-off is handled like leaving the
            // foreground, but isForeground is left unchanged.
            if (Intent.ACTION_SCREEN_OFF == action) {
                //销毁发现设备对象

                if (SDKEngine.INSTANCE.currentDevice == null) {
                    P2pDiscoverHelper.sharedInstance.stopDiscovery()
                }
                stopSelf();
            }

        }
    }
    private var isWIFIEnable = false

    /**
     * Registers the receiver and initialises the NSD client with this service; scanning itself
     * starts only in onStartCommand.
     */
    @SuppressLint("MissingPermission")
    override fun onCreate() {
        super.onCreate()
        L.e(TAG, " onCreate")

        val mIntentFilter = IntentFilter()
        mIntentFilter.addAction(BROADCAST_FOREGROUND)
        mIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        mIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        mIntentFilter.addAction("android.intent.action.SCREEN_ON")
        mIntentFilter.addAction(Intent.ACTION_SCREEN_OFF)
        // Not exported on every API level, so only this app's own broadcasts, such as the
        // foreground one, and the system's can reach it.
        ContextCompat.registerReceiver(this, screenBroadcastReceiver, mIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
        NSDClient.getInstance().init(this)
    }

    /**
     * Undoes onCreate and onStartCommand: removes the overlay, cancels the notification,
     * unregisters the receiver, then stops scanning, advertising and the scan helper's pending
     * tasks.
     */
    override fun onDestroy() {
        L.e(TAG, "------onDestroy")
        if (windowManager != null && imageView != null) {
            L.i("ScreenRecordService->onDestroy  windowManager_displayView")
            windowManager!!.removeView(imageView)
            windowManager = null
            imageView = null
        }
        if (mNManager != null) {
            mNManager?.cancel(NOTIFYID_1)
        }
        mNManager = null
        unregisterReceiver(screenBroadcastReceiver)
        stopScan()
        val adHelper = BleHolder.getManager().getBleManager()
        synchronized(adHelper) {
            L.i(BleLogTag.getTag(), "AdService->stopAd hashCode:" + adHelper.hashCode())
            // Turns off any advertising set stored on BleManager and clears it, so later code sees
            // none.
            val advertisingSet: AdvertisingSet? = BleManager.advertisingSet
            if (advertisingSet != null) {
                advertisingSet.enableAdvertising(false, 0, 0)
                BleManager.advertisingSet = null
            }
        }
        val bleManager = BleHolder.getManager()
        val scanHelper = bleManager.getBleManager()
        synchronized(scanHelper) {
            // Drops the helper's queued scanStopTask and other messages. The listener is cleared
            // afterwards, so late results reach no callback of this service.
            scanHelper.handler.removeCallbacksAndMessages(null)
        }
        scanHelper.listener = null
        NSDClient.getInstance().stopServer()
        super.onDestroy()

    }

    /**
     * Each start re-runs the gated scan and the overlay (a no-op once shown) and restarts the
     * tick. START_NOT_STICKY means the system does not recreate the service after killing it.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        L.e(TAG, " onStartCommand")
        L.e(TAG, " onStartCommand mNManager is null " + (mNManager == null))
        startScanBt()
        showFloatingWindow()
        startTicking()
        return START_NOT_STICKY;
    }

    /**
     * Carries the self-reposting tick; it uses the looper of the thread that constructs the
     * service.
     */
    private var handler: Handler = Handler()
    /**
     * True between startScanBt and stopScan or stopScanBle; it gates onScanRemove and the tick's
     * restart.
     */
    private var isScan = false
    /**
     * Every 10 s, checks that 30 s have passed since the last periodic restart and 15 s since the
     * last stop. If scanning is on, no device is current and the app is in the foreground, it
     * restarts the scan and re-announces all devices. The tick always reposts itself until
     * stopScan clears handler.
     */
    private fun startTicking() {
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed(Runnable {
            val dif = (System.currentTimeMillis() - lastScanTime)
            val stopDif = (System.currentTimeMillis() - olderStopTime)
            // Example: a last restart 40 s ago and a last stop 20 s ago lead to a restart. A stop
            // only 10 s ago leaves lastScanTime unchanged, so the next tick checks again.
            // lastScanTime is reset even when the inner conditions fail.
            if (dif > 30000) {
                if (stopDif > 15000) {
                    lastScanTime = System.currentTimeMillis()
                    if (isScan && SDKEngine.INSTANCE.currentDevice == null && isForeground) {
                        // stopScanBle sets olderStopTime to now, and startScanBt then applies its
                        // own 15 s gate, so the restart can still be deferred onto scanHandler.
                        stopScanBle()
                        L.e(TAG, "22222dif = $dif 22222stopDif=$stopDif")

                        startScanBt()

                        for (device in EngineConstants.deviceMap.values) {
                            ConcreteSubject.getInstance().update(device)
                        }
                    }
                }
            }
            startTicking();
        }, 10000)

    }

    /**
     * Stops only the BLE scan and leaves the tick, any deferred start and NSD running, unlike
     * stopScan.
     */
    private fun stopScanBle() {
        isScan = false
        olderStopTime = System.currentTimeMillis()
        BleHolder.getManager().stopBleScan()
    }
}
