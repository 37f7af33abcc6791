/*
 * Drives one screen-casting session between this phone and a single peer. It finds or accepts the
 * peer, connects over bluetooth, P2P or TCP, exchanges JSON control messages, and streams screen
 * video, audio and touch input. Bluetooth, transport and screen-capture callbacks rarely act
 * directly: they set reason and a few flags, then post a numbered message to exitHandler, whose
 * branches notify the registered callbacks and usually end in disconnectAll. The shared state is
 * the single device, the isConnected/isTryTcp flags and reason, which must be written before the
 * message that reads it is posted. init must run first; connect then posts 13 (countdown plus
 * tcpConnect), TCP STATE_CONNECTED sends a device check, and its status-0 response sets
 * isConnected and posts 1.
 */
package com.beltenor.engine

import android.annotation.SuppressLint
import android.app.KeyguardManager
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.media.MediaCodecList
import android.net.wifi.p2p.WifiP2pManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.PowerManager
import android.text.TextUtils
import android.util.Log
import android.util.Size
import ble.BleHolder
import bluetooth.link.BluetoothConnectThread
import bluetooth.link.BluetoothPair
import bluetooth.link.BtConnectListener
import bluetooth.link.BtMacFetchThread
import com.google.gson.Gson
import com.beltenor.common.AndroidUtil
import com.beltenor.common.AppConfigure
import com.beltenor.common.CheckUtils
import com.beltenor.common.HexUtil
import com.beltenor.common.L
import com.beltenor.common.NetManager
import com.beltenor.common.SameLAN
import com.beltenor.engine.entity.BaseCustomEntity
import com.beltenor.engine.entity.BizTypeEnum
import com.beltenor.engine.entity.CMDBuilder
import com.beltenor.engine.entity.ControlMode
import com.beltenor.engine.entity.ControlState
import com.beltenor.engine.entity.CustomBizManager
import com.beltenor.engine.entity.Device
import com.beltenor.engine.entity.DeviceType
import com.beltenor.engine.entity.MirrorCastEntity
import com.beltenor.engine.entity.MirrorCastStateEntity
import com.beltenor.engine.entity.MsgTypeEnum
import com.beltenor.engine.entity.ParameterType
import com.beltenor.engine.observer.ConcreteSubject
import com.beltenor.engine.observer.Observer
import com.beltenor.engine.server.EngineServer
import com.beltenor.engine.server.OnPassivelyCallBack
import com.beltenor.medialib.`ScreenRecordManager$ScreenRecordCallback$StateEnum` as StateEnum
import com.beltenor.transport.TcpStateCallback.StateEnum as TcpStateEnum
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.wifi.p2p.P2pDiscoverHelper
import app.wifi.p2p.P2pServiceHelper
import app.screen.ScreenRecordCallback
import app.screen.ScreenRecordManager
import app.transport.TransportCallback
import app.transport.TransportManager
import app.transport.UdpSocketManager
import app.util.ServiceUtils
import wifi.ApConnectListener
import callback.GroupActionListener
import callback.RemoveGroupListener
import java.io.IOException
import java.net.DatagramSocket
import java.net.InetAddress
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets
import java.util.UUID

/**
 * The add, remove and update overrides of Observer are empty, so notifications from
 * ConcreteSubject, which init subscribes to, change nothing here. The real control flow runs
 * through btSocketCallBack, stateCallback, screenRecordCallback, onPassivelyCallBack and
 * exitHandler. All of them read and write the same mutable fields without locking, so their
 * ordering relies on exitHandler messages being processed one at a time on a single looper.
 */
class SDKEngineImpl : SDKEngine(), Observer<Device> {
    internal val TAG = "SDKEngine"

    /**
     * Bound to the looper of the thread that constructs this object; the !! makes construction on
     * a thread without a looper fail with a NullPointerException. It carries only the one-second
     * countdown ticks, and closeConnectTime clears it wholesale with
     * removeCallbacksAndMessages(null), so nothing else should be posted to it.
     */
    private var handler: Handler = Handler(Looper.myLooper()!!)
    private var btPairMsgCallBack: BtPairMsgCallBack? = null
    private var onThemeChangeCallBack: IThemeChangeCallBack? = null
    private var smartControlCallBack: ISmartControlCallBack? = null

    private var engineServer: EngineServer? = null
    private var mContext: Context? = null
    private var isBindServer = false

    internal var msgCallBack: MsgCallBack? = null
    /**
     * The one active peer. connect replaces it with a fresh copy of the caller's Device;
     * disconnectAll and sendSuccess set it to null. Almost every send path and exitHandler branch
     * is wrapped in device?.let, so after a reset those paths silently do nothing instead of
     * failing.
     */
    internal var device: Device? = null
    /**
     * createGroupListener overwrites this with the P2P group's network name; deviceAddress below
     * receives the group passphrase, not a hardware address.
     */
    internal var deviceName: String = "OPPO N2"
    internal var deviceAddress: String = "02:00:00:00:00:00"
    /**
     * Number of one-second ticks connectCountDown allows before it declares a timeout; reset to 30
     * before every countdown start.
     */
    internal var timeOut = 30
    /**
     * Packet counter for sendFlowDetectionData. When it reaches 3072, the UDP manager is stopped,
     * a flag-1 flow-detection request is sent and the counter restarts at 0. A flow-detection
     * result from the peer also resets it.
     */
    private var flowDetectionCount = 0
    private val bufLen = 10200
    /**
     * Zero-filled filler for probe packets. Its size is chosen so that the header and filler
     * exactly fill byteBuffer: 1 type byte + 4-byte length + 4-byte counter + 1015 = 1024.
     */
    private val byteArray: ByteArray = ByteArray(1015)
    /**
     * Reused for every probe packet. sendFlowDetectionData sends byteBuffer.array(), which is the
     * whole 1024-byte backing array, so each packet is exactly 1024 bytes.
     */
    private val byteBuffer: ByteBuffer = ByteBuffer.allocate(1024)

    /**
     * Becomes true only when the status-0 device-check response is handled. Until then the
     * bluetooth error branches and the countdown treat the session as still connecting. The
     * connected branches of disconnect and stateChange rely on it to choose the graceful path.
     */
    internal var isConnected = false
    private var isTryTcp = false //是否重连状态
    /**
     * Set by exitHandler 13 when the TCP phase starts; from then on btSocketCallBack.onSuccess
     * returns immediately, so a late bluetooth result cannot restart TCP.
     */
    internal var isGoTcConnect = false
    /**
     * Marks that the address came from the bluetooth socket's onSuccess. If the countdown then
     * expires, connectCountDown reports reason 23 instead of 13.
     */
    internal var isP2PConnect = false

    /**
     * Copied from the server flag of every TCP stateChange.
     */
    private var isServer = false //手机是否是服务端
    private var isSendTouchData = false //是否发送触屏信息
    /**
     * Controls the tcpConnect retry thread. disconnect, disconnectAll and exitHandler 13 clear it,
     * which stops both the retry loop and its between-attempt sleeps.
     */
    private var isLoop = false //是否继续tcp连接循环
    private var startConnectTime: Long = 0 //去连接时间

    /**
     * Error code that exitHandler branches 2, 3, 10 and 30 hand to msgCallBack. Callers set it
     * just before posting the message that reads it. Branch 2 resets it to 0 after reporting, but
     * only when a device is present.
     */
    private var reason = 0
    /**
     * Seconds elapsed in the current countdown. connectCountDown increments it and
     * closeConnectTime zeroes it. The TCP state callback declares its own count, which shadows
     * this one.
     */
    private var count = 0

    private var isPairing = false
    /**
     * Set to 1 when btSocketCallBack.onPairSuccess reports that the peer bonded; also copied onto
     * device.pcIsPair.
     */
    private var pcIsPair = 0 //1 代表pc已配对
    private var isSameLAN = false

    /**
     * Gates audio for PC peers: audio_change drops every audio frame for a DEV_PC peer unless the
     * peer has asked for audio with an audio-play-status request whose playState is 1.
     */
    private var isNeedAudio = false

    /**
     * Timestamps of the last video and audio frames. Audio uses it to log at most once every 3 s;
     * video only records it.
     */
    private var lastVideoTime: Long = 0
    private var lastAudioTime: Long = 0
    private var isFlowDetection2k = false
    /**
     * Zeroed when apConnectListener reports a successful access-point connection.
     */
    private var retryApConnectCount = 0
    private var myPort = 0

    /**
     * EngineServer calls this (after onServiceConnected registers it) when a peer announces itself
     * for an inbound connection. The request is accepted only when no device is active, nothing is
     * connected, the MAC differs from the last passively accepted one, and the index differs from
     * the one stored for that MAC. onPassivelyCount only counts rejected calls for the log.
     */
    private val onPassivelyCallBack: OnPassivelyCallBack = object : OnPassivelyCallBack {

        var onPassivelyCount = 0
        override fun onPassively(passivelyDevice: Device, index: String) {
            var tempIndex = indexMap[passivelyDevice.btMac]
            L.e(
                TAG,
                "onPassively 被动连接接收 device=$passivelyDevice \n index:$index tempIndex:$tempIndex"
            )
            // A repeated index is forgiven after 30 s. Example: the same MAC sends index "7" again
            // 31000 ms after oldIndexTime, so tempIndex is blanked and no longer blocks; at 10000
            // ms the repeat is rejected. oldIndexTime is global, not per MAC.
            if (tempIndex == index) {
                if (System.currentTimeMillis() - oldIndexTime > 30000) {
                    L.e(
                        TAG,
                        "onPassively tempIndex == index"
                    )
                    tempIndex = ""
                }
            }
            // passivelyOlderMac and currentDevice are cleared by disconnect, disconnectAll and the
            // failure paths, which is what allows the same peer to connect passively again.
            if (passivelyOlderMac != passivelyDevice.btMac &&
                currentDevice == null &&
                !isConnected &&
                tempIndex != index
            ) {
                // Only peers reporting btSDKVer 3 or higher have their index recorded, so older
                // peers are never filtered by index.
                if (passivelyDevice.btSDKVer >= 3) {
                    indexMap[passivelyDevice.btMac] = index
                    oldIndexTime = System.currentTimeMillis()
                }
                stopSearch()
                onPassivelyCount = 0
                L.e(
                    TAG,
                    "onPassively 被动连接 device=$passivelyDevice"
                )
                engineServer?.setIbeanconMac(passivelyDevice.btMac)
                isConnected = false
                // Recording the MAC before connect matters: connect passes
                // passivelyOlderMac.isEmpty() to onLoading, so a passive attempt is reported with
                // false.
                passivelyOlderMac = passivelyDevice.btMac
                passivelyDevice.isScan = false
                // connectType 1 is copied into the session device by connect and later sent as
                // connect_type in the bluetooth cancel frame built by disconnect.
                passivelyDevice.connectType = 1
                connect(passivelyDevice)
                engineServer?.showFloatingWindow()
            } else L.e(
                TAG,
                "onPassively 被动连接次数:" + onPassivelyCount++
            )
        }
    }
    /**
     * MAC of the peer accepted through onPassively; blocks a second passive connect from the same
     * MAC until a reset clears it.
     */
    private var passivelyOlderMac = ""
    /**
     * Last accepted announcement index per bluetooth MAC, filled only for btSDKVer 3+ peers.
     * oldIndexTime is zeroed by disconnectAll, which lets a stored index expire at once.
     */
    private val indexMap: MutableMap<String, String> = LinkedHashMap()
    private var oldIndexTime: Long = 0
    /**
     * Task id of the latest exchange. Outgoing requests overwrite it with a new UUID, and
     * custom_request_msg overwrites it with the incoming request's id, so onSendMirror replies and
     * onResponse calls carry the id the peer expects.
     */
    private var taskId = ""


    /**
     * One step of the bandwidth probe. Flag 0 opens it; the peer's flag-0 response posts
     * exitHandler 32, which runs the UDP send loop for 3 s and then calls this with flag 1. The
     * flag-1 response carries MBps, which becomes bitValue. Sending is skipped when device is
     * null.
     */
    private fun sendFlowDetection(flag: Int) {
        val payloadData = HashMap<Any, Any>()
        taskId = UUID.randomUUID().toString()
        payloadData["flag"] = flag
        onSendCustomMessage(
            taskId,
            MsgTypeEnum.MSG_REQUEST.code,
            BizTypeEnum.BIZ_FLOW_DETECTION.code,
            payloadData
        )
    }

    override fun sendFlowDetection() {
        sendFlowDetection(0)
    }

    private var send203 = false

    /**
     * Receives results from the bluetooth link layer: the connect thread, pairing and MAC
     * fetching. Failure flags become reason codes plus exitHandler messages. Most branches fire
     * only while not yet connected, so bluetooth errors arriving after the device check do not
     * tear down an established session.
     */
    internal val btSocketCallBack: BtConnectListener = object : BtConnectListener {

        // Flag mapping: 0 → reason 1003 with message 3 (needs device, records version); 2 →
        // message 17; 3 → reason 12 with message 2 (needs device); 4 → 1009 with message 2; 5 →
        // 1008 with message 30; 6 → 21 with message 2. Any other flag is ignored.
        override fun onDisconnect(btMac: String, flag: Int, version: Int) {
            L.e(TAG, "bt socket onDisconnect state=" + flag)
            when (flag) {
                0 -> device?.let {
                    it.verCode = version
                    if (!isConnected) {
                        reason = 1003
                        exitHandler.sendEmptyMessage(3)
                    }
                }

                2 -> if (!isConnected) {
                    exitHandler.sendEmptyMessage(17)
                }

                3 -> if (!isConnected) {
                    device?.let {
                        it.verCode = version
                        reason = 12
                        exitHandler.sendEmptyMessage(2)
                    }
                }

                4 -> if (!isConnected) {
                    reason = 1009
                    exitHandler.sendEmptyMessage(2)
                }

                5 -> if (!isConnected) {
                    reason = 1008
                    exitHandler.sendEmptyMessage(30)
                }

                6 -> if (!isConnected) {
                    reason = 21
                    exitHandler.sendEmptyMessage(2)
                }

                // Flag 7 is the only branch that runs even when connected, and it uses the version
                // argument as the reason code.
                7 -> {
                    reason = version
                    exitHandler.sendEmptyMessage(31)
                }
            }
        }

        // Tells the peer over the TCP command channel that pairing ended with result 0, then
        // reports code 5 to btPairMsgCallBack when flag is true and 14 otherwise. The Exception is
        // built only to capture a stack trace for the log.
        override fun onFail(flag: Boolean, btMac: String) {
            L.e(
                TAG,
                "onFail 蓝牙连接失败 " + Log.getStackTraceString(Exception("test"))
            )
            device?.let {
                sendCMDMessage(it.deviceId, CMDBuilder.INSTANCE.getBtPairResult(0))
                if (flag) {
                    btPairMsgCallBack?.onFalse(5, it)
                } else btPairMsgCallBack?.onFalse(14, it)
            }
        }

        // Local bluetooth MAC is now available, so the pairing check that earlier queued a MAC
        // fetch is run again.
        override fun onGetMyBtMac(myMac: String) {
            checkBtPair()
        }

        // The peer offered hotspot credentials. P2P is dropped and the countdown stopped, then the
        // SSID, password, band (stored in errorCode) and version are saved before message 29
        // reports code 1006 to the caller.
        override fun onHotConnect(ssid: String, pwd: String, band: Int, verCode: Int) {
            P2pDiscoverHelper.sharedInstance.disconnect()
            closeConnectTime()
            device?.let {
                it.devSsid = ssid
                it.pwd = pwd
                it.errorCode = band
                it.verCode = verCode
                exitHandler.sendEmptyMessage(29)
            }
        }

        // Stores the peer's IP, port and version from the bluetooth handshake. If not yet
        // connected, it marks the P2P path, cleans up the bluetooth connect thread and posts 13 to
        // start TCP.
        override fun onSuccess(btMac: String, ip: String, port: Int, ver: Int) {
            if (isGoTcConnect) return
            L.d(TAG, "P2P 连接 ip:$ip,port:$port,本机Ip:" + AppConfigure.getLocalIp())
            device?.let {
                it.devIp = ip
                it.devPort = port
                it.verCode = ver
                if (!isConnected) {
                    isP2PConnect = true
                    BluetoothConnectThread.getInstance().cleanup()
                    exitHandler.sendEmptyMessage(13)
                }
            }
        }

        // Peer reports bonding done: the pair flags are set, the pairing check is re-run so the
        // phone can move on to HID control, and code 6 goes to btPairMsgCallBack.
        override fun onPairSuccess(btMac: String) {
            pcIsPair = 1
            device?.let {
                it.pcIsPair = 1
                checkBtPair()
                btPairMsgCallBack?.onPairSuccess(6, it)
            }
        }
    }

    /**
     * Empty: device additions from ConcreteSubject are not acted on.
     */
    override fun add(data: Device) {
    }

    override fun remove(data: Device) {
    }

    override fun update(data: Device) {
    }

    /**
     * Must run before any other call. It starts and binds EngineServer, hands TransportManager the
     * device id and stateCallback, connects screenRecordCallback, and registers the P2P broadcast
     * receiver. engineServer stays null until onServiceConnected, so startSearch, stopSearch and
     * passive connects do nothing before the bind completes.
     */
    @SuppressLint("HardwareIds")
    override fun init(context: Context, smallIcon: Int) {
        this.mContext = context
        ScreenRecordManager.getInstance()
        ConcreteSubject.getInstance().registerObserver(this)
        val myDeviceId = AppConfigure.getDeviceId()
        L.e(
            TAG,
            "myDeviceId=$myDeviceId,厂商：" + Build.MANUFACTURER + " ,OS:" + System.getProperty(
                "os.name"
            ) + ", ver:" + Build.VERSION.SDK_INT
        )

        // smallIcon travels to the service only as an intent extra on the start intent; the bind
        // intent below carries no extras.
        val intent = Intent(context, EngineServer::class.java).putExtra("smallIcon", smallIcon)
        context.startService(intent)
        context.bindService(
            Intent(context, EngineServer::class.java),
            this.connection,
            Context.BIND_NOT_FOREGROUND
        )
        // Ties TCP state changes to stateCallback, so this must be set before the first connect or
        // STATE_CONNECTED would never trigger the device check.
        val transportManager = TransportManager.getInstance()
        L.i("TransportSDK->init->my_dev_id:" + myDeviceId + "  hashCode:" + transportManager.hashCode())
        transportManager.deviceId = myDeviceId
        transportManager.callback = this.stateCallback
        TransportManager.getInstance()
        ScreenRecordManager.getInstance().callback = this.screenRecordCallback

        //      热点的广播
        val filter = IntentFilter()
        filter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
        filter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION)
        filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
        filter.addAction(WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION)
        filter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION)
        filter.addAction("android.net.wifi.p2p.action.WIFI_P2P_REQUEST_RESPONSE_CHANGED")
        // From API 34 the three-argument registerReceiver with an explicit flags value is used,
        // because Android requires runtime receivers to declare their exported state there.
        if (Build.VERSION.SDK_INT >= 34) {
            AppConfigure.getContext()
                .registerReceiver(P2pDiscoverHelper.sharedInstance.broadcastReceiver, filter, 2)
        } else {
            AppConfigure.getContext()
                .registerReceiver(P2pDiscoverHelper.sharedInstance.broadcastReceiver, filter)
        }
    }


    override fun setOnSmartControlCallBack(callBack: ISmartControlCallBack?) {
        smartControlCallBack = callBack
    }

    /**
     * No-op until EngineServer is bound; the null check and the safe call are redundant with each
     * other.
     */
    override fun startSearch() {
        if (engineServer != null) {
            engineServer?.startScanBt()
        }
    }

    override fun stopSearch() {
        if (engineServer != null) {
            engineServer?.stopScan()
        }
    }

    override fun setBtPairMsgCallBack(msgCallBack: BtPairMsgCallBack) {
        btPairMsgCallBack = msgCallBack
    }

    /**
     * Does nothing before the first bind. Otherwise, if the service is no longer running, it
     * starts and rebinds it; the new onServiceConnected reinstalls the passive callback. If the
     * service is still running, it only restarts bluetooth scanning.
     */
    override fun updateDeviceName() {
        if (engineServer != null) {
            if (!AndroidUtil.isServiceExisted(mContext!!, EngineServer::class.java.name)) {
                mContext?.startService(Intent(mContext, EngineServer::class.java))
                mContext?.bindService(
                    Intent(mContext, EngineServer::class.java),
                    this.connection,
                    Context.BIND_NOT_FOREGROUND
                )
            } else engineServer?.startScanBt()
        }
    }


    /**
     * Starts an outbound connection. The caller's Device is copied field by field into a new
     * instance, so later changes to tempDevice do not reach the session. Per-attempt flags are
     * reset, existing TCP and P2P links are dropped, and message 13 starts the TCP phase: at once
     * for non-PC peers, and after waiting for a local IP for PC peers.
     */
    @SuppressLint("MissingPermission")
    override fun connect(tempDevice: Device) {
        // Clears any stored local IP so deviceStateCheck falls back to NetManager's address unless
        // something sets it again during this attempt.
        AppConfigure.setLocalIp("")
        device = Device()
        device?.btMac = tempDevice.btMac
        device?.devIp = tempDevice.devIp
        device?.devId = tempDevice.devId
        device?.btName = tempDevice.btName
        device?.pwd = tempDevice.pwd
        device?.devPort = tempDevice.devPort
        device?.bleMac = tempDevice.bleMac
        device?.devType = tempDevice.devType
        device?.connectType = tempDevice.connectType
        device?.isConnected = false
        device?.isScan = tempDevice.isScan

        isP2PConnect = false
        isPairing = false
        isNeedAudio = false
        startConnectTime = System.currentTimeMillis()
        // device!! is safe here because it was just assigned. The second argument is true for
        // user-initiated connects and false for passive ones, because onPassively sets
        // passivelyOlderMac first.
        msgCallBack?.onLoading(this.device!!, passivelyOlderMac.isEmpty())
        isSameLAN = false

        // Only PC peers are treated as being on the same LAN; isSameLAN is cleared on every
        // connect.
        if (this.device?.devType == DeviceType.DEV_PC.type) {
            isSameLAN = true
        }
        L.d(
            TAG,
            "去链接 device mac=" + device?.btMac + " ,devIp：" + device?.devIp + ", port=" + device?.devPort + " myIP=" + NetManager.getLocalIpAddress()
        )
        // Both links are torn down before the new attempt so stale sockets from a previous peer
        // cannot deliver state changes for this one.
        TransportManager.getInstance().disconnect()
        P2pDiscoverHelper.sharedInstance.disconnect()

        if (this.device?.devType == DeviceType.DEV_PC.type) {
            // wait up to about three seconds for a usable local IP before starting the TCP connection
            Thread {
                var pingCount = 0
                var isIpEnable = false
                while (true) {
                    pingCount++
                    val mWifiIp = NetManager.getLocalIpAddress()
                    val mP2PIp = NetManager.getP2pIp()
                    L.d(TAG, "mWifiIp=$mWifiIp, mP2PIp=$mP2PIp")
                    if (!TextUtils.isEmpty(mWifiIp) && mWifiIp != "0.0.0.0") {
                        if (mWifiIp.startsWith("192.168.137")) {
                            val devIp = device?.devIp
                            if (devIp != null && !devIp.startsWith("192.168.137")) {
                                device?.devIp = "192.168.137.1"
                            }
                        }
                        isIpEnable = true
                    }
                    // Trace without a usable IP: checks 1 to 3 each sleep 1 s, and check 4 gives
                    // up. Either way the exitHandler queue is cleared before 13, so TCP starts
                    // without pending messages from the previous attempt.
                    if (isIpEnable || pingCount > 3) {
                        L.d(TAG, "isIpEnable:$isIpEnable")
                        exitHandler.removeCallbacksAndMessages(null)
                        exitHandler.sendEmptyMessage(13)
                        return@Thread
                    }
                    try {
                        Thread.sleep(1000L)
                    } catch (e: Exception) {
                    }
                    L.d(TAG, "pingCount:$pingCount")
                }
            }.start()
        } else {
            exitHandler.sendEmptyMessage(13)
        }
    }

    /**
     * Overload for state messages that carry no value; sends 0 as the value.
     */
    private fun sendMirrorCastState(msgType: Int, parameterType: String) {
        this.sendMirrorCastState(msgType, parameterType, 0)
    }

    /**
     * Sends a state-control request or response with bizType 4. The payload always has
     * parameterType; the value goes under controlState for video, audio and control status, under
     * controlMode for enable_control, and under brightness, angle or state for the matching types.
     * Any other type, such as bt_paired_devices, carries only parameterType.
     */
    private fun sendMirrorCastState(msgType: Int, parameterType: String, value: Int) {
        this.taskId = UUID.randomUUID().toString()
        val payloadData = HashMap<Any, Any>()

        payloadData["parameterType"] = parameterType
        var isPlayState = false
        // The three play and control status types share the controlState key; every other
        // parameter falls through to the key chosen below.
        isPlayState = if (parameterType == ParameterType.oecast_video_play_status.name) {
            true
        } else if (parameterType == ParameterType.oecast_audio_play_status.name) {
            true
        } else parameterType == ParameterType.oecast_control_status.name
        if (isPlayState) {
            payloadData["controlState"] = value
        } else {
            if (parameterType == ParameterType.oecast_enable_control.name) {
                payloadData["controlMode"] = value
            } else if (parameterType == ParameterType.oecast_brightness.name) {
                payloadData["brightness"] = value
            } else if (parameterType == ParameterType.oecast_rotation.name) {
                payloadData["angle"] = value
            } else if (parameterType == ParameterType.oecast_screen_state.name) {
                payloadData["state"] = value
            } else if (parameterType == ParameterType.oecast_check_bt_pair_state.name || parameterType == ParameterType.oecast_screen_visible.name) {
                payloadData["state"] = value
            }
        }
        val entity = MirrorCastStateEntity()
        entity.parameterType = parameterType
        onSendCustomMessage(taskId, msgType, 4, payloadData)
    }

    /**
     * Used only by exitHandler 26. GlobalScope.launch is not a child of runBlocking, so
     * runBlocking returns as soon as the job is queued on the main dispatcher; connectP2p runs
     * later. The countdown counter and start time are reset inside that job.
     */
    @SuppressLint("MissingPermission")
    private fun connect(b: Boolean, connectDevice: Device) {
        runBlocking {
            GlobalScope.launch(Dispatchers.Main) {
                count = 0
                startConnectTime = System.currentTimeMillis()
                connectP2p(this@SDKEngineImpl, connectDevice)
            }
        }
    }

    /**
     * Acts only while the screen is being recorded. It tells the peer whether BLE is ready (1 or
     * 0) and, when it is, continues to hidConnect to enable bluetooth touch control.
     */
    override fun btSwitch() {
        L.d(TAG, "btSwitch isOpen=" + isBleEnabled)
        if (ScreenRecordManager.getInstance().isScreenRecording.get()) {
            this.device?.let {
                val info = CMDBuilder.INSTANCE.getBtSwitch(if (isBleEnabled) 1 else 0)
                sendCMDMessage(it.deviceId, info)
                if (isBleEnabled) {
                    hidConnect()
                }
            }
        }

    }

    /**
     * Stops the countdown. Because it clears every callback on handler, anything else posted there
     * is dropped too.
     */
    internal fun closeConnectTime() {
        this.count = 0
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Asks the P2P manager for the current group and, if one exists, passes its network name and
     * passphrase to createGroupListener. That listener stores them in deviceName and deviceAddress
     * and drops P2P discovery. Nothing happens when the manager or the group is null.
     */
    private fun connectAp() {
        P2pServiceHelper.instance.let { helper ->
            val groupListener = this.createGroupListener
            helper.groupListener = groupListener
            val manager = helper.manager
            L.e("WifiP2PServiceHelp", "createGroup mManager is null ${manager == null}")
            manager?.requestGroupInfo(helper.channel) { group ->
                if (group != null) {
                    groupListener.createGroupSuccess(group.networkName, group.passphrase)
                }
            }
        }
    }


    //倒计时
    internal fun connectCountDown() {
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({
            // On timeout during reconnection it posts 12, a silent disconnectAll. Otherwise it
            // posts 2 with reason 23 after a bluetooth-supplied address or 13 otherwise, and that
            // branch reports onFalse.
            if (count >= timeOut) {
                if (isTryTcp) exitHandler.sendEmptyMessage(12)
                else {
                    reason = if (isP2PConnect) 23 else 13
                    exitHandler.sendEmptyMessage(2)
                }
            } else {
                count++
                L.e(TAG, "connecting time=$count")
                if (isTryTcp) msgCallBack?.onConnectingRetry(count)
            }
            connectCountDown()
        }, 1000)
    }

    /**
     * Pings tempIp up to 5 times with 300 ms pauses and stops at the first success; setIp must be
     * called before start or it pings an empty string.
     */
    inner class PingThread : Thread() {
        private var tempIp: String = ""
        private var pingCount = 0

        override fun run() {
            super.run()
            while (pingCount < 5) {
                val pingInfo: Boolean = NetManager.ping(this.tempIp)
                L.e(
                    TAG,
                    "pingInfo=$pingInfo"
                )
                if (pingInfo) break
                sleep(300L)
                this.pingCount++
            }
        }

        fun setIp(ip: String) {
            this.tempIp = ip
        }
    }

    /**
     * Sends a BIZ_DEVICE_DISCONNECT request with disconnectReason 0. onSendCustomMessage drops it
     * when device is null, so it must run before any reset. When the transport reports this
     * message as sent, sendSuccess clears the session.
     */
    private fun quit() {
        val payloadData = HashMap<Any, Any>()
        this.taskId = UUID.randomUUID().toString()
        payloadData["disconnectReason"] = 0
        onSendCustomMessage(
            this.taskId,
            MsgTypeEnum.MSG_REQUEST.code,
            BizTypeEnum.BIZ_DEVICE_DISCONNECT.code,
            payloadData
        )
    }


    /**
     * Handles requests from the peer. taskId is taken from the request so onResponse and mirror
     * replies carry the same id. A missing field throws JSONException; rev_custom_msg catches it
     * and answers with status 100.
     */
    private fun custom_request_msg(obj: JSONObject) {
        val payload: JSONObject
        taskId = obj.getString("taskId")
        val bizType = obj.getInt("bizType")
        payload = obj.getJSONObject("payload")
        if (bizType == BizTypeEnum.BIZ_DEVICE_CHECK.code) {
            //1 设备检查

        } else if (bizType == BizTypeEnum.BIZ_CLIPBOARD.code) {
            //剪切板
            val clipboardContent = payload.getString("clipboardData")
            L.i(TAG, "clipboardContent:$clipboardContent")
            // An empty clipboard is answered with status 100 and nothing is copied. Otherwise the
            // text goes through exitHandler 25 when the app is in the foreground or directly to
            // AndroidUtil when it is not, and onOpenDrawOverlays(26) is raised in both cases.
            var status = 0
            if (clipboardContent == "") status = 100
            else {
                if (AndroidUtil.isForeground) {
                    val mBuilder = Message()
                    mBuilder.obj = clipboardContent
                    mBuilder.what = 25
                    exitHandler.sendMessage(mBuilder)
                } else {
                    AndroidUtil.setClipboardContent(clipboardContent)
                }
                device?.let {
                    msgCallBack?.onOpenDrawOverlays(26, it)
                }
            }

            onResponse(taskId, bizType, status)
        } else if (bizType == BizTypeEnum.BIZ_REMOTE_CONTROL.code) {
            //远程控制
            val type = payload.getInt("type")
            // Only type 0 (stop) triggers a callback; every type is acknowledged with status 0.
            if (type == 0) {
                device?.let {
                    msgCallBack?.onStopSmartRemoteControl(it)
                }
            }
            onResponse(taskId, bizType, 0)
        } else if (bizType == BizTypeEnum.BIZ_MIRROR_CAST.code) {
            //投屏
            val mirrorCastEntity = Gson().fromJson(
                payload.toString(),
                MirrorCastEntity::class.java
            )
            L.d(
                TAG, "mirrorCastEntity:" + mirrorCastEntity
            )
            // The peer's mirror-cast request type selects the action; types other than 0, 1 and 2
            // are neither handled nor answered.
            when (mirrorCastEntity.type) {
                // Peer stopped the cast: the countdown and recording end, onStopScreen goes to
                // btPairMsgCallBack, and message 10 reports reason 0 to msgCallBack.
                0 -> {
                    closeConnectTime()
                    ScreenRecordManager.getInstance().stopRecording()
                    btPairMsgCallBack?.onStopScreen()
                    reason = 0
                    device?.screenType = 2
                    exitHandler.sendEmptyMessage(10)
                    smartControlCallBack?.onStop()
                }

                // Peer asks the phone to cast. onStartScreenRecord(false) sends the phone's own
                // mirror-cast request, and the peer's response to that request starts capture.
                2 -> {
                    device?.screenType = 2
                    onStartScreenRecord(false)
                }

                // Peer opens remote control. The phone replies as a response (msgType 2, bizType
                // 3) with type 1 and opens the control view sized to the peer's screen.
                1 -> {
                    val mirrorCastEntity2 = MirrorCastEntity()
                    mirrorCastEntity2.type = 1
                    onSendMirrorMessage(
                        taskId,
                        2,
                        3,
                        mirrorCastEntity2
                    )
                    device?.let {
                        msgCallBack?.onOpenSmartRemoteControl(
                            it,
                            mirrorCastEntity.screenWidth,
                            mirrorCastEntity.screenHeight,
                            mirrorCastEntity.type
                        )
                    }

                }
            }
        } else if (bizType == BizTypeEnum.BIZ_CAST_STATE_CONTROL.code) {
            val entity = Gson().fromJson(
                payload.toString(),
                MirrorCastStateEntity::class.java
            )
            val parameterType = entity.parameterType
            // playState 1 enables audio forwarding (audio_change checks isNeedAudio for PC peers)
            // and marks the recording service as started; any other value disables both.
            if (parameterType == ParameterType.oecast_audio_play_status.name) {
                isNeedAudio = entity.playState == 1
                val screenRecordManager = ScreenRecordManager.getInstance()
                screenRecordManager.serviceStarted = isNeedAudio
                ServiceUtils.setServiceRunning(
                    AppConfigure.getApplicationContext(),
                    screenRecordManager.serviceStarted
                )
            } else if (parameterType == ParameterType.oecast_idr_request.name) {
                val screenRecordManager = ScreenRecordManager.getInstance()
                L.e("ScreenRecordManager", "ScreenRecordManager->requestKey")
                screenRecordManager.encodeThread?.requestKeyFrame()
            }
        } else if (bizType == BizTypeEnum.BIZ_DEVICE_DISCONNECT.code) {
            // The transport is dropped before the reason is mapped. disconnectReason 0 → message 4
            // (onDisconnect with errorCode 4), 1 → reason 17 via message 2, 2 → reason 15 via
            // message 17.
            TransportManager.getInstance().setOperateDevId("")
            TransportManager.getInstance().disconnect()
            passivelyOlderMac = ""
            btPairMsgCallBack?.onStopScreen()
            val disconnectType = payload.getInt("disconnectReason")
            // Message 17 reports onFalse(15) itself, so the reason 15 set just before it is only
            // kept in the field.
            when (disconnectType) {
                0 ->
                    exitHandler.sendEmptyMessage(4)

                1 -> {
                    reason = 17
                    exitHandler.sendEmptyMessage(2)
                }

                2 -> {
                    reason = 15
                    exitHandler.sendEmptyMessage(17)
                }
            }
        } else if (bizType == BizTypeEnum.BIZ_THEME.code) {
            //主题
            device?.let {
                // A missing themeType falls back to 0 rather than failing the whole request.
                var theme = 0
                try {
                    theme = payload.getInt("themeType")
                } catch (e: Exception) {
                }
                it.themeType = theme
                onThemeChangeCallBack?.onThemeChange(it.themeType)
            }
        }
    }

    /**
     * Starts local capture. On API 34+ and on one manufacturer, the stored projection intent is
     * cleared before prepareScreenStart. As in connect(Boolean, Device), runBlocking returns right
     * after the job is queued.
     */
    private fun onStartScreen() {
        if (Build.VERSION.SDK_INT >= 34 ||
            Build.MANUFACTURER.equals("HUAWEI", ignoreCase = true)
        ) {
            ScreenRecordManager.getInstance().setProjectionIntent(null)
        }
        runBlocking {
            GlobalScope.launch(Dispatchers.Main) {
                prepareScreenStart(this@SDKEngineImpl)
            }
        }
    }

    /**
     * Answers a peer request with msgType 2 and the given status, plus the description
     * CustomBizManager maps to that status.
     */
    private fun onResponse(taskId: String, bizType: Int, status: Int) {
        val payloadData = HashMap<Any, Any>()
        payloadData["status"] = status
        payloadData["desc"] = CustomBizManager.INSTANCE.onErrorCode(status)
        onSendCustomMessage(taskId, 2, bizType, payloadData)
    }


    /**
     * Common envelope for outgoing JSON: taskId, devType (pad or phone by CheckUtils.isTablet),
     * msgType, bizType, payload and devOS 0, serialized with Gson and sent as UTF-8 through
     * sendXpCmd to device.deviceId. The message is dropped without notice when no device is set.
     */
    private fun onSendCustomMessage(
        taskId: String,
        msgType: Int,
        bizType: Int,
        payloadData: HashMap<Any, Any>
    ) {
        device?.let {
            val entity = BaseCustomEntity<Any>()
            entity.taskId = taskId
            entity.devType =
                if (CheckUtils.isTablet()) DeviceType.DEV_ANDROID_PAD.type else DeviceType.DEV_ANDROID_PHONE.type
            entity.msgType = msgType
            entity.bizType = bizType
            entity.payload = payloadData
            entity.devOS = 0
            val message = Gson().toJson(entity)
            L.d(
                TAG,
                "[" + AppConfigure.getAppName() + "][" + BizTypeEnum.Companion.getBizType(bizType) + "][本端" + MsgTypeEnum.Companion.getMsgType(
                    msgType
                ) + "]:" + message
            )
            TransportManager.getInstance()
                .sendXpCmd(it.deviceId, message.toByteArray(StandardCharsets.UTF_8))
        }
    }

    /**
     * Marks the entity as status 0 and sends it as a request (msgType 1, bizType 3) under the
     * current taskId; callers set taskId first.
     */
    private fun onSendMirror(entity: MirrorCastEntity) {
        device?.let {
            entity.status = 0
            entity.desc = CustomBizManager.INSTANCE.onErrorCode(0)
            onSendMirrorMessage(
                taskId,
                1,
                3,
                entity
            )
        }
    }

    private fun onSendMirrorMessage(
        taskId: String,
        msgType: Int,
        bizType: Int,
        entity: MirrorCastEntity
    ) {
        device?.let {
            val baseEntity = BaseCustomEntity<Any>()
            baseEntity.taskId = taskId
            baseEntity.devType = if (CheckUtils.isTablet()) 6 else 4
            baseEntity.msgType = msgType
            baseEntity.bizType = bizType
            baseEntity.payload = entity
            baseEntity.devOS = 0
            val message = Gson().toJson(baseEntity)
            L.d(
                TAG,
                "[" + AppConfigure.getAppName() + "][" + BizTypeEnum.Companion.getBizType(bizType) + "][本端" + MsgTypeEnum.Companion.getMsgType(
                    msgType
                ) + "]:" + message
            )
            TransportManager.getInstance()
                .sendXpCmd(it.deviceId, message.toByteArray(StandardCharsets.UTF_8))
        }
    }

    /**
     * flag false sends type 0 (stop) with no configuration. flag true sends sourceType with the
     * display size, the current SCREEN_RECORD_MAX_SIZE and SCREEN_RECORD_MAX_FPS, and an encode
     * size equal to the full display. Changes made by setEncodeQuality therefore apply from the
     * next call.
     */
    private fun setMirrorCast(flag: Boolean, sourceType: Int) {
        val entity = MirrorCastEntity()
        entity.type = if (flag) sourceType else 0
        if (flag) {
            val dm = AppConfigure.getContext().resources.displayMetrics
            entity.screenWidth = dm.widthPixels
            entity.screenHeight = dm.heightPixels
            val videoConfig = MirrorCastEntity().VideoConfigEntity()
            videoConfig.videoSize = SCREEN_RECORD_MAX_SIZE
            videoConfig.videoFps = SCREEN_RECORD_MAX_FPS
            val cutWidth = dm.widthPixels
            val cutHeight = dm.heightPixels
            videoConfig.encodeWidth = cutWidth
            videoConfig.encodeHeight = cutHeight
            // Codec 2 is chosen only for TV peers with verCode above 70 when any encoder's name
            // contains HEVC; every other case gets 1. verCode!! assumes the device field is set.
            if (device?.devType == DeviceType.DEV_TV.type) {
                if (device?.verCode!! > 70) {
                    var isHevcSupported = false
                    for (info in MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos) {
                        L.d("MediaUtil", "isEncodeSupport name=" + info.name)
                        if (info.isEncoder && info.name.uppercase().contains("HEVC")) {
                            isHevcSupported = true
                            break
                        }
                    }
                    videoConfig.videoCodec = if (isHevcSupported) 2 else 1
                } else videoConfig.videoCodec = 1
            } else videoConfig.videoCodec = 1
            // Bitrate is pixels × 1.8. Example: 1080 × 2400 = 2,592,000 pixels gives 4,665,600.
            videoConfig.videoBitrate =
                (dm.widthPixels * dm.heightPixels * 1.8f).toInt()
            entity.videoConfig = videoConfig
            entity.audioCaptureMode = 2
            entity.audioConfig = MirrorCastEntity().AudioConfigEntity()
        }
        onSendMirror(entity)
    }

    /**
     * Handles peer responses to the phone's requests. A non-zero status maps as follows: 102 →
     * reason 2 via message 3; 201 or 202 → reason = status via message 10 (cast stopped); any
     * other → onFalse(25, status). With status 0, bizType selects the branch. The taskId and
     * devMac reads only make a missing field throw.
     */
    private fun custom_response_msg(obj: JSONObject) {
        val payload: JSONObject
        obj.getString("taskId")
        val bizType = obj.getInt("bizType")
        payload = obj.getJSONObject("payload")
        val status = payload.getInt("status")
        obj.getString("devMac")
        if (status == 0) {
            // This branch completes the connection. It stops P2P discovery, copies the peer's
            // name, type, version, permission flag, HID status and business ports into device,
            // sets isConnected and posts 1, which reports onSuccess.
            if (bizType == BizTypeEnum.BIZ_DEVICE_CHECK.code) {
                //响应 1 设备检查(获取远端机器可配置信息)
                P2pDiscoverHelper.sharedInstance.stopDiscovery()
                val bleStatus = payload.getInt("bleStatus")
                val hidStatus = payload.getInt("hidStatus")
                val a2dpStatus = payload.getInt("a2dpStatus")
                val sysPermission = payload.getInt("isSysPermission")
                val bizPorts: JSONArray = payload.getJSONArray("bizPorts")
                val devIp = payload.getString("devIp")

                val devType = obj.getString("devName")
                val deviceType = obj.getInt("devType")
                var themeType = 0
                try {
                    themeType = payload.getInt("themeType")
                } catch (e: Exception) {

                }
                var trafficMon = 0
                try {
                    trafficMon = payload.getInt("trafficMonitor")
                } catch (e: Exception) {
                }
                // trafficMonitor 0 or absent turns network checking on without a probe; 1 opens a
                // UDP socket to the peer and starts the probe below. bitValue is reset to 1.0,
                // meaning no known slowdown, until a probe result arrives.
                isCheckNetWork = trafficMon == 0

                bitValue = 1.0
                try {
                    obj.getInt("devOS")
                } catch (e: Exception) {
                    L.e(TAG, "devOS is null.")
                }
                val verCode = obj.getInt("verCode")
                device?.let {
                    it.themeType = themeType
                    it.devType = deviceType
                    it.btName = devType
                    it.verCode = verCode
                    it.isSysPermission = sysPermission
                    // bizPorts must hold at least two Int entries or the cast throws and the whole
                    // response ends up in the status-100 handler. A missing third entry leaves
                    // udpPort at 0.
                    it.fileDataPort = bizPorts.get(0) as Int
                    it.fileControlPort = bizPorts.get(1) as Int
                    var _udpPort = 0
                    try {
                        _udpPort = bizPorts.get(2) as Int
                    } catch (e: Exception) {

                    }
                    it.udpPort = _udpPort
                    it.hidStatus = hidStatus
                    isConnected = true


                    exitHandler.sendEmptyMessage(1)
                    msgCallBack?.onShowSmartControlView(it)
                    // The UDP target is the devIp from the payload plus the third business port.
                    // started = false is set before sendLoop is launched later by message 32; a
                    // socket error is only printed and the probe still starts.
                    if (trafficMon == 1) {
                        val udpSocketManager = UdpSocketManager.getInstance()
                        val udpPort = it.udpPort
                        try {
                            udpSocketManager.started = false
                            val socket = DatagramSocket()
                            udpSocketManager.socket = socket
                            socket.sendBufferSize = 65536
                            udpSocketManager.address = InetAddress.getByName(devIp)
                            udpSocketManager.port = udpPort
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                        sendFlowDetection(0)
                    }
                }
            } else if (bizType == BizTypeEnum.BIZ_REMOTE_CONTROL.code) {
                //响应 远程控制
                try {
                    val type = payload.getInt("type")
                    if (type == 1) {
                        val screenWidth = payload.getInt("screenWidth")
                        val screenHeight = payload.getInt("screenHeight")
                        device?.let {
                            msgCallBack?.onOpenSmartRemoteControl(it, screenWidth, screenHeight, type)
                        }
                    } else {
                        device?.let {
                            msgCallBack?.onStopSmartRemoteControl(it)
                        }
                    }
                } catch (e: Exception) {

                }

            } else if (bizType == BizTypeEnum.BIZ_MIRROR_CAST.code) {
                //响应 开启投屏
                val mirrorCastEntity = Gson().fromJson(
                    payload.toString(),
                    MirrorCastEntity::class.java
                )
                L.d(
                    TAG,
                    "mirrorCastEntity:$mirrorCastEntity"
                )
                // Peer accepted the phone's cast request. The encode size and orientation are
                // applied before message 5 starts capture; any other type, or no device, leaves
                // capture off.
                if (mirrorCastEntity.type == 1 && device != null) {
                    try {
                        // If the peer's encode width or height is 0, the peer screen size is used.
                        // If videoConfig is null, the comparison is false and the !! in the else
                        // branch throws, so the catch also falls back to the screen size.
                        if (mirrorCastEntity.videoConfig?.encodeWidth == 0 || mirrorCastEntity.videoConfig?.encodeHeight == 0) {
                            ScreenRecordManager.getInstance().setEncodeSize(
                                Size(mirrorCastEntity.screenWidth, mirrorCastEntity.screenHeight)
                            )
                        } else {
                            ScreenRecordManager.getInstance().setEncodeSize(
                                Size(
                                    mirrorCastEntity.videoConfig?.encodeWidth!!,
                                    mirrorCastEntity.videoConfig?.encodeHeight!!
                                )
                            )
                        }
                    } catch (e: Exception) {
                        ScreenRecordManager.getInstance().setEncodeSize(
                            Size(
                                mirrorCastEntity.screenWidth,
                                mirrorCastEntity.screenHeight
                            )
                        )
                    }

                    // orientation receives the peer's videoCodec value, or 1 when videoConfig is
                    // missing.
                    try {
                        ScreenRecordManager.getInstance().orientation =
                            mirrorCastEntity.videoConfig?.videoCodec!!

                    } catch (e: Exception) {
                        ScreenRecordManager.getInstance().orientation = 1
                    }
                    // Pending messages are cleared so an older transition cannot run after capture
                    // starts.
                    exitHandler.removeCallbacksAndMessages(null)
                    exitHandler.sendEmptyMessage(5)
                }
            } else if (bizType == BizTypeEnum.BIZ_CAST_STATE_CONTROL.code) {
                val entity = Gson().fromJson(
                    payload.toString(),
                    MirrorCastStateEntity::class.java
                )

                val parameterType = entity.parameterType
                // Reply to the phone's bond check. state 1 with isPair 1 → hidConnect; state 1
                // with isPair 0 → message 16 (pairing failure 9 to btPairMsgCallBack); otherwise
                // the phone starts bonding via sendBtBound, and message 11 sets isPairing and
                // signals onPairType 3.
                if (parameterType == ParameterType.oecast_check_bt_pair_state.name) {
                    device?.let {
                        if (entity.state == 1 && it.isPair == 1) {
                            hidConnect()
                        } else if (entity.state == 1 && it.isPair == 0) {
                            L.e("SDKEngine 458 TODO dev 抛出异常引导用户手动删除PC配对")
                            exitHandler.sendEmptyMessage(16)
                        } else {
                            sendBtBound()
                            exitHandler.sendEmptyMessage(11)
                        }
                    }
                } else if (parameterType == ParameterType.oecast_bt_paired_devices.name) {
                    // PC 蓝牙配对列表
                    L.e(TAG, "btPairEntities size=" + entity.deviceList?.size)

                    device?.let {
                        btPairMsgCallBack?.onBtPairList(
                            Gson().toJson(entity.deviceList),
                            it
                        )
                    }
                } else if (parameterType == ParameterType.oecast_control_status.name) {
                    // Outcome of the enable-control request sent by hidConnect: success reports
                    // onPairSuccess(1), failure reports onPairSuccess(0) and then message 24
                    // (onBTHidType 20).
                    if (entity.controlState == ControlState.CONTROL_START_SUCCESS.type) {
                        // 蓝牙控制成功
                        L.d(TAG, "蓝牙控制")
                        device?.let {
                            btPairMsgCallBack?.onPairSuccess(
                                1,
                                it
                            )
                        }
                    } else if (entity.controlState == ControlState.CONTROL_START_FAIL.type) {
                        L.d(TAG, "开启控制失败")
                        device?.let {
                            btPairMsgCallBack?.onPairSuccess(0, it)
                            exitHandler.sendEmptyMessage(24)
                        }
                    }
                } else if (parameterType == ParameterType.oecast_allow_control_result.name) {
                    // Decides who carries touch input. SYS_CONTROL lets onSendTouchMessage send
                    // touch data over TCP; BT_TOUCH_CONTROL stops that, leaving input to the
                    // bluetooth HID path. A failed result leaves the flag unchanged.
                    if (entity.controlResult == ControlState.CONTROL_START_SUCCESS.type) {
                        val controlMode = entity.controlMode
                        if (controlMode == ControlMode.SYS_CONTROL.type) {
                            L.d(TAG, "系统控制")
                            isSendTouchData = true
                        } else if (controlMode == ControlMode.BT_TOUCH_CONTROL.type) {
                            L.d(TAG, "蓝牙控制")
                            isSendTouchData = false
                        }
                    }
                }
            } else if (bizType == BizTypeEnum.BIZ_FLOW_DETECTION.code) {
                // Flag 0 answers the opening request, and message 32 starts the 3 s UDP burst. Any
                // other flag carries the measured rate, which is stored in bitValue and drives
                // setEncodeQuality and message 21.
                val flag = payload.getInt("flag")
                if (flag == 0) {
                    exitHandler.sendEmptyMessage(32)
                } else {
                    val startTimestamp = payload.getLong("startTimestamp")
                    val stoptimestamp = payload.getLong("stopTimestamp")
                    val totalPackage = payload.getInt("totalPackage")
                    val MBps = payload.getDouble("MBps")

                    bitValue = MBps
                    flowDetectionCount = 0
                    L.d(
                        TAG,
                        "useTime:${(stoptimestamp - startTimestamp) * 1.0 / 1000},bitValue:$bitValue,MBps:$MBps"
                    )

                    isCheckNetWork = true
                    // Only lowers the encoder while recording. Example: MBps 0.4 →
                    // requestBitrate(5); 0.8 → requestBitrate(4); 1.0 or more → no change.
                    if (bitValue < 1 && ScreenRecordManager.getInstance().isScreenRecording.get()) {
                        if (bitValue < 0.5) {
                            ScreenRecordManager.getInstance().requestBitrate(5)
                        } else if (bitValue < 1) {
                            ScreenRecordManager.getInstance().requestBitrate(4)
                        }
                    }
                }
            }
        } else {
            // Error statuses are not tied to bizType; the same status maps to the same outcome
            // whatever was requested.
            if (status == 102) {
                reason = 2
                exitHandler.sendEmptyMessage(3)
            } else if (status == 201) {
                reason = status
                exitHandler.sendEmptyMessage(10)
            } else if (status == 202) {
                reason = status
                exitHandler.sendEmptyMessage(10)
            } else {
                device?.let {
                    msgCallBack?.onFalse(25, it, status)
                }
            }
        }
    }

    /**
     * User-initiated teardown. While still connecting, it sends a cancel frame over the bluetooth
     * socket and posts 0 at once. Once connected, it stops casting, sends the disconnect request
     * and posts 0 after 800 ms, so quit's message is queued before disconnectAll closes the
     * transport.
     */
    override fun disconnect() {
        L.d(
            TAG,
            "disconnect send exit" + Log.getStackTraceString(Exception("disconnect"))
        )
        isLoop = false
        passivelyOlderMac = ""
        engineServer?.setIbeanconMac("")
        device?.let {
            if (!isConnected) {
                // tell the peer over the bluetooth socket that the pending connection is cancelled
                val connectThread = BluetoothConnectThread.getInstance()
                val connectType = it.connectType
                connectThread.isConnecting = false
                val deviceId = AppConfigure.getDeviceId()
                // The id falls back to the fake bluetooth MAC when the device id is empty, and
                // colons are stripped; for example AA:BB:CC becomes AABBCC.
                val devId =
                    (if (TextUtils.isEmpty(deviceId)) AppConfigure.getFakeBtMac() else deviceId).replace(":", "")
                try {
                    val json = JSONObject()
                    try {
                        json.put("cmd", 1)
                        json.put("dev_id", devId)
                        json.put("state", 2)
                        json.put("connect_type", connectType)
                        // index is read and then incremented on the shared connect thread, so each
                        // cancel frame carries the next sequence value.
                        json.put("index", connectThread.index++)
                    } catch (e: JSONException) {
                    }
                    L.e(connectThread.tag, "取消data=" + json.toString())
                    val bytes = json.toString().toByteArray(StandardCharsets.UTF_8)
                    L.e(connectThread.tag, "取消data.length=" + bytes.size)
                    val sendBuffer = connectThread.buffer
                    // Frame layout: type byte 17, a 4-byte big-endian length (ByteBuffer's default
                    // order), then the JSON bytes. A 60-byte JSON gives a 65-byte frame. The
                    // connect thread's shared buffer is cleared before and after use.
                    sendBuffer.clear()
                    sendBuffer.put(17.toByte())
                    sendBuffer.putInt(bytes.size)
                    sendBuffer.put(bytes)
                    sendBuffer.flip()
                    val dataSend = ByteArray(sendBuffer.limit())
                    connectThread.sendData = dataSend
                    sendBuffer.get(dataSend)
                    sendBuffer.clear()
                    val socket = connectThread.socket
                    // Written only while the bluetooth socket is connected; any write error is
                    // swallowed because the disconnect proceeds either way.
                    if (socket != null && socket.isConnected) {
                        L.d(
                            connectThread.tag,
                            "取消发送前，组数据dataSend=" + HexUtil.formatHexString(connectThread.sendData)
                        )
                        connectThread.outputStream.write(connectThread.sendData)
                        connectThread.outputStream.flush()
                    }
                } catch (e: Exception) {
                }
            }
            // The recording flag is cleared before setMirrorCast so that onStopScreenRecord, if
            // called afterwards, does not send a second stop.
            if (isConnected) {
                if (ScreenRecordManager.getInstance().isScreenRecording.get()) {
                    ScreenRecordManager.getInstance().isScreenRecording.set(false)
                    setMirrorCast(false, 0)
                }
                quit()
                TransportManager.getInstance().setOperateDevId("")
                exitHandler.removeCallbacksAndMessages(null)
                exitHandler.sendEmptyMessageDelayed(0, 800)
            } else {
                exitHandler.removeCallbacksAndMessages(null)
                exitHandler.sendEmptyMessage(0)
            }
        }
        if (!isConnected) disconnectAll()
        isConnected = false
    }

    /**
     * Posts message 2 with whatever reason is currently set, giving onFalse and a full reset.
     */
    override fun disconnectAP() {
        exitHandler.sendEmptyMessage(2)
    }

    /**
     * Asks the peer to disable bluetooth touch control; skipped when no device is set.
     */
    override fun disconnectHid() {
        if (device != null) {
            sendMirrorCastState(
                MsgTypeEnum.MSG_REQUEST.code, ParameterType.oecast_disable_control.name,
                ControlMode.BT_TOUCH_CONTROL.type
            )
        }
    }

    /**
     * Requests enable or disable control with value 0; the peer's allow_control_result response
     * then sets isSendTouchData.
     */
    override fun setAllowControl(isControl: Boolean) {
        if (this.device != null) {
            val state: String = if (isControl) ParameterType.oecast_request_enable_control.name
            else ParameterType.oecast_request_disable_control.name
            sendMirrorCastState(MsgTypeEnum.MSG_REQUEST.code, state, 0)
        }
    }

    /**
     * Ends any running cast first (message 10 with reason 0), then sends a fresh task: a type 2
     * mirror-cast request when sourceType is 1, or a stop (type 0) otherwise.
     */
    override fun onSendSmartRemoteControl(sourceType: Int) {
        if (device != null) {
            if (ScreenRecordManager.getInstance().isScreenRecording.get()) {
                onStopScreenRecord()
                reason = 0
                exitHandler.sendEmptyMessage(10)
            }
            taskId = UUID.randomUUID().toString()
            setMirrorCast(sourceType == 1, 2)
        }
    }

    /**
     * startNow true begins local capture directly. false first sends a type 1 mirror-cast request
     * and stops the countdown; the peer's response posts message 5, which starts capture.
     */
    override fun onStartScreenRecord(startNow: Boolean) {
        L.e(TAG, "点击投屏 onStartScreenRecode device=" + this.device)
        if (startNow) {
            onStartScreen()
        } else {
            send203 = true
            closeConnectTime()
            device?.let {
                it.screenType = 1
                taskId = UUID.randomUUID().toString()
                setMirrorCast(true, 1)
                timeOut = 30
            }
        }
    }

    /**
     * The check-and-clear of the recording flag makes repeated calls no-ops; screen_state_change
     * sets the flag back to true before calling this so the stop is sent.
     */
    override fun onStopScreenRecord() {
        if (ScreenRecordManager.getInstance().isScreenRecording.get()) {
            ScreenRecordManager.getInstance().isScreenRecording.set(false)

            device?.let {
                setMirrorCast(false, 0)
            }
            ScreenRecordManager.getInstance().stopRecording()
        }
    }

    override fun onStopScreenRecordWindow() {
        if (device != null) {
            setMirrorCast(false, 0)
        }
    }

    /**
     * Full reset of session state and every link: countdown, remote IP, passive MAC, device, flags
     * and bandwidth estimate. It stops recording, TCP, P2P and the bluetooth connect thread, and
     * restarts bluetooth scanning so discovery resumes. Every failure branch of exitHandler ends
     * here.
     */
    private fun disconnectAll() {
        isLoop = false
        closeConnectTime()
        SDKEngine.remoteIp = ""
        passivelyOlderMac = ""
        engineServer?.setIbeanconMac("")
        L.e(TAG, "5  disconnectAll device=$device")
        device = null
        isTryTcp = false
        isConnected = false
        isCheckNetWork = false
        bitValue = 1.0
        AppConfigure.setLocalIp("")

        TransportManager.getInstance().setOperateDevId("")
        ScreenRecordManager.getInstance().stopRecording()
        TransportManager.getInstance().disconnect()
        L.e("TransportSDK->stopService  hashCode:" + TransportManager.getInstance().hashCode())
        P2pDiscoverHelper.sharedInstance.disconnect()
        engineServer?.startScanBt()
        BluetoothConnectThread.getInstance().cleanup()
        oldIndexTime = 0
        val udpSocketManager = UdpSocketManager.getInstance()
        L.d("UdpClient", "close()")
        // started = true is the same assignment message 32 uses to end a UDP send loop, so any
        // probe in progress stops.
        udpSocketManager.started = true
    }

    /**
     * Bonds the phone with the peer's bluetooth MAC through the BluetoothPair singleton, which is
     * created with double-checked locking. An existing bond is removed and 1.5 s is allowed before
     * createBond. Results come back through btSocketCallBack.
     */
    @SuppressLint("MissingPermission")
    private fun sendBtBound() {
        device?.let { d ->
            if (BluetoothPair.instance == null) {
                synchronized(BluetoothPair::class.java) {
                    if (BluetoothPair.instance == null) {
                        BluetoothPair.instance = BluetoothPair()
                    }
                }
            }
            BluetoothPair.instance?.let { pair ->
                val context = mContext!!
                val pcMac = d.btMac
                pair.pairing = true
                pair.mac = pcMac
                pair.context = context
                pair.listener = btSocketCallBack
                val remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(pcMac)
                pair.device = remoteDevice
                // Removing an existing bond first forces a fresh pairing; failures are ignored and
                // the bond state is only logged.
                if (remoteDevice != null && remoteDevice.bondState == BluetoothDevice.BOND_BONDED) {
                    // drop the old bond before pairing again
                    try {
                        AppConfigure.removeBond(pair.device)
                        Thread.sleep(1500L)
                    } catch (e: Exception) {
                    } finally {
                        L.i("BluetoothPair", "removeBond getBondState:" + pair.device?.bondState)
                    }
                }
                AppConfigure.createBond(pair.device)
                val filter = IntentFilter()
                pair.pairing = true
                filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST)
                val receiver = pair.btReceiver
                if (Build.VERSION.SDK_INT >= 34) {
                    if (receiver != null) {
                        pair.context?.registerReceiver(receiver, filter, 1)
                    }
                } else if (receiver != null) {
                    pair.context?.registerReceiver(receiver, filter)
                }
                L.d("BluetoothPair registerNetworkConnectChangeReceiver")
                // The 1 s bond-state check is scheduled only once per BluetoothPair instance;
                // later calls reuse the existing handler and task.
                if (pair.handler == null || pair.timeoutTask == null) {
                    val pairHandler = Handler(Looper.getMainLooper())
                    val runnable = Runnable { pair.checkBondState(pairHandler) }
                    pair.timeoutTask = runnable
                    pairHandler.postDelayed(runnable, 1000L)
                    pair.handler = pairHandler
                }
            }
        }
    }

    /**
     * For PC peers with an unknown local bluetooth MAC, it signals onPairType 2000 and queues the
     * peer MAC to BtMacFetchThread, whose listener is btSocketCallBack. With a known MAC, it
     * reports whether the peer is bonded as check_bt_pair_state 1 or 0; custom_response_msg
     * handles the reply. Non-PC peers go straight to hidConnect.
     */
    @SuppressLint("MissingPermission")
    override fun checkBtPair() {
        if (device != null) {
            if (device!!.devType == DeviceType.DEV_PC.type) {
                if (TextUtils.isEmpty(AppConfigure.getBtMac())) {
                    btPairMsgCallBack?.onPairType(2000, device!!)
                    if (BtMacFetchThread.instance == null) {
                        synchronized(BtMacFetchThread::class.java) {
                            if (BtMacFetchThread.instance == null) {
                                BtMacFetchThread.instance = BtMacFetchThread()
                            }
                        }
                    }
                    val fetchThread = BtMacFetchThread.instance!!
                    val btMac = device!!.btMac
                    L.d(fetchThread.tag, "addDeviceMac:$btMac")
                    try {
                        fetchThread.listener = btSocketCallBack
                        fetchThread.macQueue.put(btMac)
                    } catch (e: Exception) {
                    }
                    return
                }
                val bluetoothDevice =
                    BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device!!.btMac)
                val pair = bluetoothDevice.bondState == BluetoothDevice.BOND_BONDED
                sendMirrorCastState(
                    MsgTypeEnum.MSG_REQUEST.code,
                    ParameterType.oecast_check_bt_pair_state.name,
                    if (pair) 1 else 0
                )
                return
            }
            hidConnect()
        }
    }

    /**
     * PC peers: the same MAC-fetch guard as checkBtPair, then onPairType 3 and a request to enable
     * bluetooth touch control. Other peers act only when hidStatus is 1.
     */
    private fun hidConnect() {
        this.device?.let {
            L.e(TAG, "hidConnect pcIsPair=$pcIsPair ，myIsPair=${it.isPair}")
            if (it.devType == DeviceType.DEV_PC.type) {
                if (TextUtils.isEmpty(AppConfigure.getBtMac())) {
                    btPairMsgCallBack?.onPairType(2000, it)
                    if (BtMacFetchThread.instance == null) {
                        synchronized(BtMacFetchThread::class.java) {
                            if (BtMacFetchThread.instance == null) {
                                BtMacFetchThread.instance = BtMacFetchThread()
                            }
                        }
                    }
                    val fetchThread = BtMacFetchThread.instance!!
                    val btMac = it.btMac
                    L.d(fetchThread.tag, "addDeviceMac:$btMac")
                    try {
                        fetchThread.listener = btSocketCallBack
                        fetchThread.macQueue.put(btMac)
                    } catch (e: Exception) {
                    }
                    return
                }
                btPairMsgCallBack?.onPairType(3, it)
                sendMirrorCastState(
                    MsgTypeEnum.MSG_REQUEST.code,
                    ParameterType.oecast_enable_control.name,
                    ControlMode.BT_TOUCH_CONTROL.type
                )
            } else {
                if (it.hidStatus == 1) {
                    val btMac = AppConfigure.getBtMac()
                    // Colons are removed before the empty check, so a MAC made only of separators
                    // counts as unknown; the peer is then asked for its paired-device list
                    // instead.
                    if (TextUtils.isEmpty(Regex("\\:").replace(btMac, ""))) {
                        sendMirrorCastState(
                            MsgTypeEnum.MSG_REQUEST.code,
                            ParameterType.oecast_bt_paired_devices.name
                        )
                    } else {
                        btPairMsgCallBack?.onPairType(
                            3,
                            it
                        )
                        sendMirrorCastState(
                            MsgTypeEnum.MSG_REQUEST.code,
                            ParameterType.oecast_enable_control.name,
                            ControlMode.BT_TOUCH_CONTROL.type
                        )
                    }
                }
            }
        }
    }

    override fun pairedDevices() {
        device?.let {
            sendMirrorCastState(
                MsgTypeEnum.MSG_REQUEST.code, ParameterType.oecast_bt_paired_devices.name
            )
        }
    }


    /**
     * Sends encoded audio as TCP message type 34 on the current tcpClient; nothing is sent when no
     * client exists.
     */
    private fun sendAudioMessage(deviceId: String?, data: ByteArray) {
        val connect = TransportManager.getInstance().tcpClient
        connect?.sendMessage(34.toByte(), data)
        TextUtils.isEmpty(deviceId)
    }

    /**
     * The binder is cast to EngineServer.mBinder, so the bound service must run in the same
     * process. engineServer is null, and search and passive connects do nothing, until this
     * callback runs.
     */
    private val connection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            myBinder = binder as EngineServer.mBinder
            isBindServer = true
            engineServer = myBinder.getService()
            engineServer?.setOnPassivelyCallBack(onPassivelyCallBack)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
        }
    }

    /**
     * Acts only after a successful bind. It unbinds, drops P2P and unregisters the receiver from
     * init, ignoring errors from either, resets everything, stops the service, and detaches from
     * ConcreteSubject and exitHandler.
     */
    override fun destroy() {
        if (isBindServer) {
            mContext?.let {
                try {
                    it.unbindService(connection)
                } catch (e: Exception) {
                }
                val helper = P2pDiscoverHelper.sharedInstance
                helper.disconnect()
                try {
                    AppConfigure.getContext().unregisterReceiver(helper.broadcastReceiver)
                } catch (e: Exception) {
                }
                disconnectAll()
                mContext?.stopService(Intent(mContext, EngineServer::class.java))
                engineServer = null
                ConcreteSubject.getInstance().removeObserver(this)
                exitHandler.removeCallbacksAndMessages(null)
            }
        }
    }

    override fun onSetThemeChangeCallback(onThemeChangeCallBack: IThemeChangeCallBack) {
        this.onThemeChangeCallBack = onThemeChangeCallBack
    }

    override fun setMsgCallBack(msgCallBack: MsgCallBack) {
        L.e(TAG, "msgCallBack is null " + (msgCallBack == null))
        this.msgCallBack = msgCallBack
    }

    /**
     * Simply exposes device; null whenever no session is active.
     */
    override val currentDevice: Device? get() {
        if (device == null) return null
        return device
    }

    /**
     * Assigned only in onServiceConnected; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var myBinder: EngineServer.mBinder

    /**
     * TransportManager reports the TCP lifecycle here. Every state change first clears
     * exitHandler's queue, so a newer state cancels any transition still pending from an older
     * one.
     */
    private val stateCallback: TransportCallback = object : TransportCallback {
        private var temp = 0L
        private var count = 0

        override fun stateChange(
            deviceId: String?,
            deviceMac: String?,
            version: Int,
            state: TcpStateEnum?,
            errorCode: Int,
            server: Boolean
        ) {
            this@SDKEngineImpl.isServer = server
            L.e(TAG, "stateChange dev_id=" + deviceId + " ,state=" + state + ",version=" + version)
            exitHandler.removeCallbacksAndMessages(null)
            // STATE_CONNECTED_TCP only marks the device; the session counts as connected only
            // after the device-check exchange triggered by STATE_CONNECTED.
            if (state == TcpStateEnum.STATE_CONNECTED_TCP) {
                device?.isConnected = true
            } else if (state == TcpStateEnum.STATE_CONNECTED) {
                TransportManager.getInstance().setOperateDevId(deviceId)
                device?.let { d ->
                    d.deviceId = deviceId!!
                    d.devId = deviceId
                    d.verCode = version
                    // Both branches send the device check; when already connected this is a
                    // reconnection, so message 9 also restores the cast.
                    if (!isConnected) deviceStateCheck()
                    else {
                        deviceStateCheck()
                        exitHandler.sendEmptyMessage(9)
                    }
                }
            } else if (state == TcpStateEnum.STATE_ERROR) {
                exitHandler.sendEmptyMessage(2)
            } else if (state == TcpStateEnum.STATE_CANCEL) exitHandler.sendEmptyMessage(17)
            else if (state == TcpStateEnum.STATE_REFUSE) {
                // The peer refused. Message 3 reports reason 1002, or 1005 when errorCode is 10;
                // during reconnection it reports onConnectingRetry(30) instead.
                reason = 1002
                device?.errorCode = errorCode
                exitHandler.sendEmptyMessage(3)
            } else if (state == TcpStateEnum.STATE_CONNECTING) {
                // Connecting while already connected means the link dropped. isTryTcp switches
                // video off and the countdown into retry mode through message 8.
                if (isConnected) {
                    isTryTcp = true
                    exitHandler.sendEmptyMessage(8)
                }
            }
        }

        // Called after a message goes out. A type 17 command with cmd 5, or a type 18 message with
        // the disconnect bizType, clears the session at once and posts 0 after 1 s. Because device
        // is already null by then, message 0 skips onDisconnect and only runs disconnectAll.
        override fun sendSuccess(msgType: Byte, messageData: ByteArray?) {
            if (msgType == 17.toByte()) {
                val jsonText = String(messageData!!, Charsets.UTF_8)
                if (JSONObject(jsonText).getInt("cmd") == 5) {
                    L.e(TAG, "5  device=$device")
                    passivelyOlderMac = ""
                    engineServer?.setIbeanconMac("")
                    L.e(TAG, "5  disconnectAll device=$device")
                    device = null
                    isTryTcp = false
                    isConnected = false
                    TransportManager.getInstance().setOperateDevId("")
                    exitHandler.removeCallbacksAndMessages(null)
                    exitHandler.sendEmptyMessageDelayed(0, 1000)
                }
            } else if (msgType == 18.toByte()) {
                val jsonText = String(messageData!!, Charsets.UTF_8)
                if (JSONObject(jsonText).getInt("bizType") == BizTypeEnum.BIZ_DEVICE_DISCONNECT.code) {
                    L.e(TAG, "bizType 5  device=$device")
                    passivelyOlderMac = ""
                    engineServer?.setIbeanconMac("")
                    L.e(TAG, "5  disconnectAll device=$device")
                    device = null
                    isTryTcp = false
                    isConnected = false
                    TransportManager.getInstance().setOperateDevId("")
                    exitHandler.removeCallbacksAndMessages(null)
                    exitHandler.sendEmptyMessageDelayed(0, 1000)
                }
            }
        }

        override fun rev_msg(
            deviceId: String?,
            type: Byte,
            data: ByteArray?
        ) {
            // Only type 51 is handled and is passed to VideoManage. The count and temp here belong
            // to this callback object and are zeroed every 3 s; they do not touch the engine's
            // countdown.
            if (type == 51.toByte()) {
                count++
                if (System.currentTimeMillis() - temp >= 3000) {
                    temp = System.currentTimeMillis()
                    count = 0
                }
                VideoManage.getInstance().rev_msg(deviceId, type, data)
            }
        }

        // Parses the envelope and dispatches msgType 1 to custom_request_msg and 2 to
        // custom_response_msg; other types are ignored. Any exception during parsing or handling
        // is answered with status 100, an empty taskId and the parsed bizType (0 if parsing
        // failed), and reported as onFalse(25, 100).
        override fun rev_custom_msg(deviceId: String?, type: Byte, data: ByteArray?) {
            val jsonText = String(data!!, Charsets.UTF_8)
            var bizType = 0
            try {
                val obj = JSONObject(jsonText)
                val msgType = obj.getInt("msgType")
                bizType = obj.getInt("bizType")
                L.d(
                    TAG,
                    "[" + AppConfigure.getAppName() + "][" + BizTypeEnum.Companion.getBizType(bizType) + "][对端" + MsgTypeEnum.Companion.getMsgType(
                        msgType
                    ) + "]:" + jsonText
                )
                when (msgType) {
                    1 -> custom_request_msg(obj)
                    2 -> custom_response_msg(obj)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                L.e(TAG, "Exception e=" + e.message)
                onResponse(
                    "", bizType, 100
                )
                device?.let {
                    msgCallBack?.onFalse(
                        25,
                        it,
                        100
                    )
                }
            }
        }
    }

    /**
     * Stores the created group's network name and passphrase in deviceName and deviceAddress, then
     * drops P2P discovery; failures are ignored.
     */
    private var createGroupListener: GroupActionListener = object : GroupActionListener {
        fun onGroupOwner(isOwner: Boolean) {}
        override fun createGroupSuccess(deviceName: String, deviceAddress: String) {
            L.e(
                TAG,
                "createAp ssid=$deviceName  pwd=$deviceAddress ip=" + NetManager.getP2pIp()
            )
            this@SDKEngineImpl.deviceName = deviceName
            this@SDKEngineImpl.deviceAddress = deviceAddress
            P2pDiscoverHelper.sharedInstance.disconnect()
        }

        override fun createGroupFailure(errorCode: Int) {

        }
    }
    /**
     * Only logs the outcome of a group removal.
     */
    private val removeGroupListener: RemoveGroupListener = object : RemoveGroupListener {
        override fun removeGroupSuccess() {
            L.e(TAG, "removeGroupSuccess success")
        }

        override fun removeGroupFailure(errorCode: Int) {
            L.e(TAG, "removeGroupSuccess failure")
        }
    }
    /**
     * Access-point results: failure reports reason 1004 through message 2 after clearing the
     * queue; success stores the Wi-Fi IP as the peer address and, if not connected, posts 13 to
     * start TCP.
     */
    private val apConnectListener: ApConnectListener = object : ApConnectListener {

        fun connectFailure() {
            L.e(TAG, "connectFailure ap 连接失败")
            reason = 1004
            exitHandler.removeCallbacksAndMessages(null)
            exitHandler.sendEmptyMessage(2)
        }

        // An empty IP is ignored, so the countdown keeps running until another result or a timeout
        // arrives.
        fun connectSuccess(wifiIp: String) {
            if (TextUtils.isEmpty(wifiIp) || wifiIp == "") {
                return
            }
            val userTime = System.currentTimeMillis() - startConnectTime
            L.i(TAG, "connectSuccess ip=" + wifiIp + "  userTime=" + userTime)
            device?.let {
                it.devIp = wifiIp
                retryApConnectCount = 0
                if (!isConnected) exitHandler.sendEmptyMessage(13)
            }
        }
    }


    /**
     * Central state machine. Every outcome code lands here on the looper of the thread that built
     * this object. Returning false lets Handler also call its own handleMessage, which does
     * nothing for a plain Handler.
     */
    @SuppressLint("MissingPermission")
    internal val exitHandler = Handler(Handler.Callback { handlerIt ->
        L.e(TAG, "exitHandler what=" + handlerIt.what)
        when (handlerIt.what) {
            // Disconnect reported as onDisconnect. When sendSuccess has already nulled device,
            // only the reset runs.
            0 -> {
                device?.let {
                    msgCallBack?.onDisconnect(it)
                }
                disconnectAll()
            }

            // Connection established: the countdown and scanning stop and onSuccess(1) is
            // reported. No reset follows.
            1 -> {
                closeConnectTime()
                stopSearch()
                device?.let {
                    msgCallBack?.onSuccess(1, it)
                }
            }

            // Generic failure: the passive-connect guard is cleared, then onFalse is sent with
            // code 5 while pairing or with reason otherwise, and the reset follows.
            2 -> {
                passivelyOlderMac = ""
                engineServer?.setIbeanconMac("")
                device?.let {
                    L.e(TAG, "handlerType2 连接失败")
                    if (isPairing) {
                        msgCallBack?.onFalse(5, it)
                    } else {
                        msgCallBack?.onFalse(reason, it)
                    }
                    isP2PConnect = false
                    isPairing = false
                    reason = 0
                }
                disconnectAll()
            }

            // Refusal: reason 6 with onConnectingRetry(30) during reconnection; otherwise
            // errorCode 10 is upgraded to reason 1005 before onFalse.
            3 -> {
                device?.let {
                    L.e(TAG, "对方已拒绝  device=$it")
                    if (isTryTcp) {
                        reason = 6
                        msgCallBack?.onConnectingRetry(30)
                    } else {
                        if (it.errorCode == 10) {
                            reason = 1005
                        }
                        msgCallBack?.onFalse(reason, it)
                    }
                }
                disconnectAll()
            }

            4 -> {
                device?.let {
                    L.e(TAG, "device=$it")
                    it.errorCode = 4
                    msgCallBack?.onDisconnect(it)
                }
                disconnectAll()
            }

            // Peer accepted the cast parameters: the countdown stops and local capture begins.
            5 -> {
                closeConnectTime()
                onStartScreen()
            }

            6 -> connectCountDown()

            7 -> closeConnectTime()

            // Restarts a 30-tick countdown only while reconnecting; its timeout posts 12, which
            // resets without reporting a failure.
            8 -> {
                L.e(TAG, "stateChange 重连中")
                if (isTryTcp) {
                    closeConnectTime()
                    timeOut = 30
                    connectCountDown()
                }
            }

            // Reconnected. The phone requests a key frame and resends screen state and rotation so
            // the peer's view matches the phone. A reconnection while not recording only clears
            // the retry state.
            9 -> {
                L.e(TAG, "stateChange 重连成功")
                isTryTcp = false
                closeConnectTime()
                msgCallBack?.onConnectedRetry()
                if (ScreenRecordManager.getInstance().isScreenRecording.get()) {
                    val keyFrameManager = ScreenRecordManager.getInstance()
                    L.e("ScreenRecordManager", "ScreenRecordManager->requestKey")
                    keyFrameManager.encodeThread?.requestKeyFrame()
                    val callback = ScreenRecordManager.getInstance().callback
                    if (callback != null) {
                        // Screen state sequence: screen on sends 4, then 5 if the device is secure
                        // and locked, otherwise 6; screen off sends 3. Each value goes out through
                        // screen_change as a screen_state message.
                        val screenOn = (AppConfigure.getApplicationContext()
                            .getSystemService(Context.POWER_SERVICE) as PowerManager).isScreenOn
                        val keyguardManager = AppConfigure.getApplicationContext()
                            .getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
                        val deviceSecure = keyguardManager.isDeviceSecure
                        val deviceLocked = keyguardManager.isDeviceLocked
                        L.i("BaseService rev cmd 13->isScreenOn:$screenOn hasPwd:$deviceSecure isLock:$deviceLocked")
                        if (screenOn) {
                            callback.screen_change(4)
                            if (deviceSecure) {
                                if (deviceLocked) {
                                    callback.screen_change(5)
                                } else {
                                    callback.screen_change(6)
                                }
                            } else {
                                callback.screen_change(6)
                            }
                        } else {
                            callback.screen_change(3)
                        }
                    }
                    val rotationManager = ScreenRecordManager.getInstance()
                    rotationManager.callback!!.rotation_change(
                        rotationManager.isRotated,
                        rotationManager.rotation,
                        rotationManager.width.toInt(),
                        rotationManager.height.toInt()
                    )
                }
            }

            // Cast ended; reports onStopScreen with the current reason and keeps the connection.
            10 -> {
                L.e(TAG, "stateChange 结束投屏")
                device?.let {
                    msgCallBack?.onStopScreen(it, reason)
                }
            }

            11 -> {
                isPairing = true
                device?.let {
                    btPairMsgCallBack?.onPairType(3, it)
                }
            }

            12 -> disconnectAll()

            // Starts the TCP phase with a fresh 30-tick countdown. isLoop is cleared before
            // tcpConnect, whose new thread sets it again.
            13 -> {
                isGoTcConnect = true
                isLoop = false
                if (device != null) {
                    closeConnectTime()
                    timeOut = 30
                    connectCountDown()
                    tcpConnect()
                }
            }

            14 -> {
                device?.let {
                    L.e(TAG, "对方未发现设备  device=$it")
                    msgCallBack?.onFalse(7, it)
                }
                disconnectAll()
            }

            15 -> {
                device?.let {
                    L.e(TAG, "蓝牙状态错误  device=$it")
                    msgCallBack?.onFalse(4, it)
                }
                disconnectAll()
            }

            16 -> {
                device?.let {
                    L.e(TAG, "配对失败  device=$it")
                    btPairMsgCallBack?.onFalse(9, it)
                }
            }

            // Cancellation: onFalse(15) is reported unless reconnecting, and the reset runs either
            // way.
            17 -> {
                val current = device
                if (current != null && !isTryTcp) {
                    msgCallBack?.onFalse(15, current)
                }
                disconnectAll()
            }

            18 -> {
                device?.let {
                    msgCallBack?.onFalse(10, it)
                }
            }

            19 -> {
                device?.let {
                    msgCallBack?.onFalse(11, it)
                }
            }

            20 -> {
                device?.let {
                    msgCallBack?.onFalse(16, it)
                }
            }

            // Encoder started: onEncoderSuccess, plus onFlowDetection when the last probe measured
            // below 1.
            21 -> {
                device?.let {
                    msgCallBack?.onEncoderSuccess(it)
                    if (bitValue < 1.0) {
                        msgCallBack?.onFlowDetection(bitValue)
                    }
                }
            }

            22 -> {
                device?.let {
                    msgCallBack?.onFalse(18, it)
                }
                disconnectAll()
            }

            23 -> {
                device?.let {
                    L.e(TAG, "不在同一个局域网  device=$it")
                    msgCallBack?.onFalse(19, it)
                }
                disconnectAll()
            }

            24 -> {
                device?.let {
                    msgCallBack?.onBTHidType(20, it)
                }
            }

            // Foreground clipboard write from custom_request_msg; obj must be a String or the cast
            // throws on the looper thread.
            25 -> {
                val s = handlerIt.obj as String
                L.i(TAG, "handlerType25 clipboardContent:$s")
                CustomBizManager.INSTANCE.setClipboardContent(mContext, s)
            }

            // Needs a real bluetooth MAC; an empty or all-zero MAC fails with code 1007 and a
            // reset instead of attempting P2P.
            26 -> {
                device?.let {
                    if (it.btMac != "00:00:00:00:00:00" && it.btMac != "") {
                        connect(false, device!!)
                    } else {
                        L.e(TAG, "蓝牙地址0  device=$it")
                        msgCallBack?.onFalse(1007, it)
                        disconnectAll()
                    }
                }
            }

            27 -> {
                L.e(TAG, "stateChange 结束投屏")
                device?.let {
                    msgCallBack?.onStopScreen(it, 1)
                }
            }

            28 -> {
                device?.let {
                    L.e(TAG, "本地已拒绝连接p2p  device=$it")
                    msgCallBack?.onFalse(28, it)
                }
                disconnectAll()
            }

            29 -> {
                device?.let {
                    L.e(TAG, "去连接热点  device=$it")
                    msgCallBack?.onFalse(1006, it)
                }
            }

            30 -> {
                device?.let {
                    L.e(TAG, "pc热点开启不了，直连也扫描不到  device=$it")
                    msgCallBack?.onFalse(reason, it)
                }
                disconnectAll()
            }

            // UDP probe: started = false lets sendLoop run on its own thread, the sequence
            // restarts at 0, and a closed socket is replaced. After 3 s started = true ends the
            // loop and flag 1 asks the peer for the measured rate.
            32 -> {
                val udpSocketManager = UdpSocketManager.getInstance()
                udpSocketManager.started = false
                udpSocketManager.sequence = 0
                if (udpSocketManager.socket?.isClosed == true) udpSocketManager.socket = DatagramSocket()
                Thread { udpSocketManager.sendLoop() }.start()
                Handler().postDelayed({
                    val closingManager = UdpSocketManager.getInstance()
                    L.d("UdpClient", "close()")
                    closingManager.started = true
                    sendFlowDetection(1)
                }, 3000L)
            }
        }
        false
    })

    /**
     * Bridges ScreenRecordManager events to the peer. Most events become state-control requests
     * and need a device with a deviceId; video and audio frames go straight onto the TCP client.
     */
    private val screenRecordCallback: ScreenRecordCallback = object : ScreenRecordCallback {
        override fun appIsVisible(isVisible: Boolean) {
            device?.let {
                if (it.deviceId == null) return
                sendMirrorCastState(
                    MsgTypeEnum.MSG_REQUEST.code, ParameterType.oecast_screen_visible.name,
                    if (isVisible) 1 else 0
                )
            }
        }

        override fun rotation_change(
            isRotated: Boolean,
            rotation: Int,
            width: Int,
            height: Int
        ) {
            device?.let {
                if (it.deviceId == null) return
                sendMirrorCastState(
                    MsgTypeEnum.MSG_REQUEST.code, ParameterType.oecast_rotation.name,
                    rotation
                )
                return
            }
        }

        // Frames are sent only when not reconnecting, so no video is queued while the link is
        // down; data!! assumes the encoder never passes null.
        override fun video_change(data: ByteArray?) {
            if (lastVideoTime == 0L) lastVideoTime =
                System.currentTimeMillis()
            else {
                val nowTime = System.currentTimeMillis()
                lastVideoTime = nowTime
            }
            if (!isTryTcp) {
                device?.let { device ->
                    device.deviceId?.let {
                        sendVideoMsg(it, data!!)
                    }
                }
            }
        }

        // Drops audio when there is no deviceId, and for PC peers that have not asked for audio.
        // It logs at most once every 3 s, on the first frame after a 3 s gap.
        override fun audio_change(data: ByteArray?) {
            device?.let {
                if (TextUtils.isEmpty(it.deviceId)) return
                if (it.devType == DeviceType.DEV_PC.type && !isNeedAudio) return
                if (lastAudioTime == 0L) {
                    lastAudioTime =
                        System.currentTimeMillis()
                } else {
                    val nowTime = System.currentTimeMillis()
                    val sendTime = nowTime - lastAudioTime
                    if (sendTime > 3000) {
                        L.d(
                            TAG,
                            "sendVideoTime=" + sendTime + "  ," + "audio data is size:" + data!!.size
                        )
                        lastAudioTime = nowTime
                    }
                }
                sendAudioMessage(it.deviceId, data!!)
            }
        }

        // Capture state changes: 6 marks casting active and posts 21; 5 reports onFalse(10); 3 and
        // 1 stop casting and report reason 0; 8 stops and reports via 27 with reason 1.
        override fun screen_state_change(state: StateEnum?) {
            L.d(TAG, "screen_state_change：$state")

            // branches are keyed by the position of the state in StateEnum
            when (state?.ordinal) {
                6 -> {
                    device?.let {
                        it.screenType = 1
                        exitHandler.sendEmptyMessage(21)
                    }
                }

                5 -> exitHandler.sendEmptyMessage(18)

                // The recording flag is set to true first because onStopScreenRecord only sends
                // the stop when that flag is set.
                3 -> {
                    ScreenRecordManager.getInstance().isScreenRecording.set(true)
                    onStopScreenRecord()
                    device?.screenType = 1
                    reason = 0
                    exitHandler.sendEmptyMessage(10)
                }

                8 -> {
                    ScreenRecordManager.getInstance().isScreenRecording.set(true)
                    onStopScreenRecord()
                    device?.screenType = 1
                    exitHandler.sendEmptyMessage(27)
                }

                1 -> {
                    device?.screenType = 1
                    ScreenRecordManager.getInstance().isScreenRecording.set(true)
                    onStopScreenRecord()
                    reason = 0
                    exitHandler.sendEmptyMessage(10)
                }
            }
        }

        // Forwards a raw command string to the peer through sendCMDMessage; skipped without a
        // deviceId.
        fun cmd_change(cmd: String?) {
            device?.let {
                val deviceId = it.deviceId
                if (deviceId != null) {
                    sendCMDMessage(deviceId, cmd?.toByteArray(Charsets.UTF_8))
                }
            }
        }

        override fun brightness_change(brightness: Int) {
            device?.let {
                if (it.deviceId == null) return
                sendMirrorCastState(
                    MsgTypeEnum.MSG_REQUEST.code, ParameterType.oecast_brightness.name,
                    brightness
                )
            }
        }

        // Reports the phone's screen state value to the peer; exitHandler 9 uses this to resend
        // the state after reconnecting.
        override fun screen_change(state: Int) {
            if (device == null) return
            if (device!!.deviceId != null) {
                sendMirrorCastState(
                    MsgTypeEnum.MSG_REQUEST.code, ParameterType.oecast_screen_state.name,
                    state
                )
            }
        }
    }

    /**
     * Background retry loop around TransportManager.init. A non-negative result or an exception
     * ends the loop, and success is then reported through stateCallback. Example: failures 1 and 2
     * retry (PC peers of devType 1 wait 2 s between tries); on failure 3 the loop stops and
     * reports.
     */
    private fun tcpConnect() {
        var connectCount = 0
        var result = -1
        var pingCount = 0
        Thread {
            isLoop = true
            while (isLoop && device != null) {
                try {
                    pingCount++
                    L.d(TAG, "ip=" + device?.devIp + "  port=" + device?.devPort)
                    device?.let {
                        SDKEngine.remoteIp = it.devIp
                        result = TransportManager.getInstance().init(it.devPort, it.devIp)
                    }
                    if (result < 0) {
                        TransportManager.getInstance().disconnect()
                        connectCount++
                        L.d(TAG, "tcpResult=$result ,connectCount=$connectCount isLoop=$isLoop")
                        if (connectCount > 2) {
                            isLoop = false
                            exitHandler.removeCallbacksAndMessages(null)
                            // After three failures, the report is reason 19 via message 23 when
                            // the peer IP is not on the same LAN, else reason 0 via message 2.
                            if (!SameLAN.isInSameLAN(mContext!!, device?.devIp!!)) {
                                reason = 19
                                exitHandler.sendEmptyMessage(23)
                                return@Thread
                            }
                            reason = 0
                            exitHandler.sendEmptyMessage(2)
                            return@Thread
                        }
                        TransportManager.getInstance().disconnect()
                        // The 2 s pause is split into 1 s steps that check isLoop, so a disconnect
                        // during the wait ends it promptly.
                        device?.let { d ->
                            if (d.devType == 1) {
                                var i = 0
                                while (isLoop && i < 2) {
                                    try {
                                        Thread.sleep(1000)
                                    } catch (ignored: Exception) {
                                    }
                                    i++
                                }
                            }
                        }

                        if (isLoop) continue
                    }
                } catch (ignored: Exception) {
                }
                // Reached after a non-negative init result or an exception; either one ends the
                // loop.
                isLoop = false
            }
        }.start()
    }

    /**
     * Sends one 1024-byte probe packet over TCP as message type 1. After 3072 packets, 3,145,728
     * bytes in all, it stops the UDP manager, asks the peer for the result with flag 1 and resets
     * the counter.
     */
    private fun sendFlowDetectionData() {
        if (flowDetectionCount >= 3072) {
            val udpSocketManager = UdpSocketManager.getInstance()
            L.d("UdpClient", "close()")
            udpSocketManager.started = true
            sendFlowDetection(1)
            flowDetectionCount = 0
            return
        }
        device?.let {
            flowDetectionCount++

            byteBuffer.clear()
            // Packet header: type 1, length 1015, then the running counter. The counter lets the
            // receiver number packets from 1 to 3072.
            byteBuffer.put(1.toByte())
            byteBuffer.putInt(1015)
            byteBuffer.putInt(flowDetectionCount)
            byteBuffer.put(byteArray)
            byteBuffer.flip()
            val instance = TransportManager.getInstance()
            val devId = it.devId
            val data = byteBuffer.array()
            // Needs both the device's devId and the transport's operating device id, so packets
            // are not sent before the TCP session is identified.
            if (!TextUtils.isEmpty(devId) && !TextUtils.isEmpty(instance.operateDevId)) {
                instance.tcpClient?.sendMessage(1.toByte(), data)
            }
        }
    }


    /**
     * Sends video as TCP message type 51 only when both the caller's deviceId and the transport's
     * operating device id are set.
     */
    private fun sendVideoMsg(deviceId: String?, data: ByteArray) {
        val instance = TransportManager.getInstance()
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(instance.operateDevId)) {
            return
        }
        instance.tcpClient?.sendMessage(51.toByte(), data)
    }

    /**
     * The first request after TCP connects: bizType 0, msgType 1, carrying the phone's file ports
     * and its local IP (AppConfigure's value if set, otherwise NetManager's). Its status-0
     * response completes the connection.
     */
    private fun deviceStateCheck() {
        if (device != null) {
            val payloadData = HashMap<Any, Any>()
            // Ports come from SDKEngine's shared fields; the peer returns its own in bizPorts.
            payloadData["bizPorts"] = arrayOf(SDKEngine.fileDataPort, SDKEngine.fileControlPort)

            payloadData["devIp"] =
                if (TextUtils.isEmpty(AppConfigure.getLocalIp())) NetManager.getLocalIpAddress() else AppConfigure.getLocalIp()

            val checkTaskId = UUID.randomUUID().toString()
            onSendCustomMessage(
                checkTaskId,
                1,
                0,
                payloadData
            )
        }
    }

    /**
     * data must be non-null, because it is decoded before the try. Non-JSON data or a missing cmd
     * is dropped silently.
     */
    private fun sendCMDMessage(deviceId: String?, data: ByteArray?) {
        val instance = TransportManager.getInstance()
        L.i("TransportSDK->sendCMDMessage111:dev_id =$deviceId")
        val jsonText = String(data!!)
        try {
            // cmd 5 goes out as type 17 on any existing tcpClient, even without an operating
            // device id. Other commands also need a non-empty deviceId and operateDevId.
            if (JSONObject(jsonText).getInt("cmd") == 5) {
                if (instance.tcpClient != null) {
                    L.i("TransportSDK->sendCMDMessage222:dev_id =" + deviceId + ",data=" + String(data))
                    instance.tcpClient!!.sendMessage(17.toByte(), data)
                }
            } else if (!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(instance.operateDevId) && instance.tcpClient != null) {
                L.i("TransportSDK->sendCMDMessage222:dev_id =" + deviceId + ",data=" + String(data))
                instance.tcpClient!!.sendMessage(17.toByte(), data)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Live reading of BLE readiness from BleHolder; btSwitch uses it both for the flag sent to the
     * peer and to decide whether to start hidConnect.
     */
    override val isBleEnabled: Boolean get() {
        return BleHolder.getManager().getBleManager().isReady()
    }

    override val isScreenRecording: Boolean get() {
        return ScreenRecordManager.getInstance().isScreenRecording.get()
    }

    /**
     * Sends a clipboard request (msgType 1, bizType 1) with an empty encryptionAlgo. The peer
     * answers through custom_response_msg, and incoming clipboard requests use the same
     * clipboardData key.
     */
    override fun onSendClipboardContent(content: String) {
        val payloadData = HashMap<Any, Any>()
        payloadData["clipboardData"] = content
        payloadData["encryptionAlgo"] = ""
        val taskId = UUID.randomUUID().toString()
        onSendCustomMessage(
            taskId,
            1,
            1,
            payloadData
        )
    }


    override fun scanRefresh() {
        engineServer?.scanRefresh()
    }

    /**
     * Quality 1, 2 or 3 sets max size 1920, 1280 or 860 and bit type 1, 2 or 3. bitValue below 0.5
     * forces size 860 and type 5; below 1 gives type 4, and size 1280 for quality 1. Example:
     * quality 1, bitValue 0.7 → size 1280, type 4.
     */
    override fun setEncodeQuality(quality: Int, fps: Int) {
        ScreenRecordManager.getInstance().requestBitrate(quality)
        when (quality) {
            1 -> {
                SCREEN_RECORD_MAX_SIZE = 1920
                SCREEN_RECORD_BIT_TYPE = 1
                if (bitValue < 0.5) {
                    SCREEN_RECORD_MAX_SIZE = 860
                    SCREEN_RECORD_BIT_TYPE = 5
                } else if (bitValue < 1) {
                    SCREEN_RECORD_MAX_SIZE = 1280
                    SCREEN_RECORD_BIT_TYPE = 4
                }
            }

            2 -> {
                SCREEN_RECORD_MAX_SIZE = 1280
                SCREEN_RECORD_BIT_TYPE = 2
                if (bitValue < 0.5) {
                    SCREEN_RECORD_MAX_SIZE = 860
                    SCREEN_RECORD_BIT_TYPE = 5
                } else if (bitValue < 1) {
                    SCREEN_RECORD_BIT_TYPE = 4
                }
            }

            3 -> {
                SCREEN_RECORD_BIT_TYPE = 3
                SCREEN_RECORD_MAX_SIZE = 860
                if (bitValue < 0.5) {
                    SCREEN_RECORD_BIT_TYPE = 5
                } else if (bitValue < 1) {
                    SCREEN_RECORD_BIT_TYPE = 4
                }
            }
        }
        // fps 1, 2 or 3 gives 30, 60 or 120, capped at 20 below bitValue 0.5 and at 25 below 1; -1
        // gives 20. Other values keep the previous setting, which setMirrorCast reads on the next
        // cast request.
        when (fps) {
            -1 -> {
                SCREEN_RECORD_MAX_FPS = 20
            }
            1 -> {
                SCREEN_RECORD_MAX_FPS = 30
                if (bitValue < 0.5) SCREEN_RECORD_MAX_FPS = 20
                else if (bitValue < 1) SCREEN_RECORD_MAX_FPS = 25
            }

            2 -> {
                SCREEN_RECORD_MAX_FPS = 60
                if (bitValue < 0.5) SCREEN_RECORD_MAX_FPS = 20
                else if (bitValue < 1) SCREEN_RECORD_MAX_FPS = 25
            }

            3 -> {
                SCREEN_RECORD_MAX_FPS = 120
                if (bitValue < 0.5) SCREEN_RECORD_MAX_FPS = 20
                else if (bitValue < 1) SCREEN_RECORD_MAX_FPS = 25
            }
        }
    }


    /**
     * Touch data goes out as TCP message type 68 only after the peer granted SYS_CONTROL. Under
     * bluetooth touch control isSendTouchData is false and nothing is sent.
     */
    override fun onSendTouchMessage(data: ByteArray) {
        if (device != null && isSendTouchData) {
            L.d(TAG, "onSendTouchMessage data.size=" + data.size)
            val instance = TransportManager.getInstance()
            val deviceId = device!!.deviceId
            instance.tcpClient?.sendMessage(68.toByte(), data)
            TextUtils.isEmpty(deviceId)
        }
    }



}
