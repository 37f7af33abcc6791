/*
 * Runs a bound, sticky Android service that sets up the transfer library on two newly picked local
 * ports and acts as its event listener. Library callbacks are wrapped in Messages and handled on
 * the main looper by ServerHandler. ServerHandler passes them to private methods that track task
 * state, notify the TransferManageUtil callback and record received files with LitePal. Incoming
 * requests are confirmed automatically into the public Downloads folder with the ReWrite strategy.
 * A broadcast receiver tracks whether the app is in the foreground, which decides when a receiving
 * notification is raised and when it is stopped through the shared hasTransferTask flag.
 */
package com.beltenor.mechrevo.android.server

import android.app.KeyguardManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Binder
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.PowerManager
import android.text.TextUtils
import androidx.core.content.ContextCompat

import com.beltenor.common.AppConfigure
import com.beltenor.common.L
import com.beltenor.engine.SDKEngine
import com.beltenor.engine.entity.FileDataEntity
import com.beltenor.mechrevo.android.R
import com.beltenor.mechrevo.android.utils.NotificationUtil
import com.beltenor.mechrevo.android.utils.TransferManageUtil
import com.beltenor.transferlib.FileTransferEventListener
import com.beltenor.transferlib.FileTransferUtil
import com.beltenor.transferlib.entity.FileTransferError
import com.beltenor.transferlib.entity.FileTransferProgress
import com.beltenor.transferlib.entity.FileTransferRequestInfo
import com.beltenor.transferlib.entity.FileTransferState
import com.beltenor.transferlib.entity.FileTransferTask
import com.beltenor.transferlib.entity.LineMsgInfo
import com.beltenor.transferlib.enums.CoverStrategy
import com.beltenor.transferlib.enums.FileState
import com.beltenor.transferlib.enums.ResponseType
import com.beltenor.transferlib.enums.TaskState

import java.lang.ref.WeakReference
import java.net.ServerSocket

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

import org.litepal.LitePal

/**
 * The service passes itself to init in onCreate, so the library reports every transfer event to
 * the overrides below.
 */
class TransferService : Service(), FileTransferEventListener {
    /**
     * onBind returns this binder, and clients reach the public methods such as cancelTransferFile
     * and stopAll through getService.
     */
    private val myTransferBinder: TransferBinder = TransferBinder()
    /**
     * Replaced with the library's task on every state change; saveFileToDatabase reads its file
     * list, so it must be set before a done, cancel or error state is saved.
     */
    private var transferTask: FileTransferTask? = null

    private var fileTransferUtil: FileTransferUtil? = null
    private var fileTransferRequestInfo: FileTransferRequestInfo? = null
    /**
     * Set to the current time in milliseconds on each state change and reset to an empty string
     * after a save.
     */
    private var startTime: String = ""
    private var handlerWait: Handler? = null
    private var runnableWait: Runnable? = null
    /**
     * Tick counter for the wait timer; it counts up to 60 and is reset to 0 only by
     * closeRefreshTimer.
     */
    private var count: Int = 0
    /**
     * True after an incoming request and false once this side sends (CheckLocalFileInfo or
     * sendFile). It is a single flag for all tasks, so it holds the direction of the most recent
     * event, which every callback receives and which decides database saving.
     */
    private var isReceiver: Boolean = false
    /**
     * Starts as true and is changed only by the foreground broadcast. While it is false, an
     * incoming request raises a notification.
     */
    private var isForeground: Boolean = true

    inner class TransferBinder : Binder() {
        fun getService(): TransferService {
            return this@TransferService
        }
    }

    /**
     * Screen actions are only logged. The app's foreground action updates isForeground, where a
     * missing extra counts as background. On a return to the foreground it stops the notification
     * that addTransferTask raised, clearing hasTransferTask first so the notification is stopped
     * only once.
     */
    private val screenBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (Intent.ACTION_SCREEN_OFF == action) {
                L.i(TAG, "->broadcastReceiver->ACTION_SCREEN_OFF")
            } else if (Intent.ACTION_SCREEN_ON == action) {
                L.i(TAG, "->broadcastReceiver->ACTION_SCREEN_ON")
            } else if (Intent.ACTION_USER_PRESENT == action) {
                L.i(TAG, "->broadcastReceiver->ACTION_USER_PRESENT")
            } else if (action == "com.beltenor.mechrevo.android.foreground") {
                isForeground = intent.getBooleanExtra("isForeground", false)
                L.e(TAG, "onSwitchApp=$isForeground")
                if (isForeground) {
                    if (hasTransferTask) {
                        hasTransferTask = false
                        NotificationUtil.setStop(this@TransferService)
                    }
                }
            }
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        return myTransferBinder
    }

    override fun onCreate() {
        super.onCreate()
        L.i(TAG, "TransferService->onCreate s")
        // Destination folder handed to FileTransferResponse for every accepted incoming request.
        savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath
        fileTransferUtil = FileTransferUtil.getInstance()
        // runBlocking does not wait for this coroutine because GlobalScope.launch is not its
        // child. onCreate therefore returns at once, and the port choice and init run later on the
        // main thread.
        runBlocking {
            GlobalScope.launch(Dispatchers.Main) {
                // Pick two free local ports for the file control and data channels
                withContext(Dispatchers.IO) {
                    try {
                        // Port 0 lets the OS choose a free port. Each socket is closed right after
                        // its port is read so the library can bind it. If either socket throws,
                        // the empty catch leaves SDKEngine's earlier port values in place.
                        val serverSocket1 = ServerSocket(0)
                        val controlPort = serverSocket1.localPort
                        serverSocket1.close()
                        val serverSocket2 = ServerSocket(0)
                        val dataPort = serverSocket2.localPort
                        serverSocket2.close()
                        SDKEngine.fileControlPort = controlPort
                        SDKEngine.fileDataPort = dataPort
                    } catch (_: java.lang.Exception) {}
                }
                L.i(TAG, "onCreate->android fileControlPort ${SDKEngine.fileControlPort}\n fileDataPort ${SDKEngine.fileDataPort}")
                // Runs on the main thread after the IO block finishes, with the chosen ports, a
                // 1,048,576-byte buffer, the device ID and name, and this service as listener. The
                // result is only logged.
                L.i(TAG, "isInit=" + fileTransferUtil?.init(SDKEngine.fileControlPort, SDKEngine.fileDataPort, bufferSize,
                        AppConfigure.getAndroidID(),
                        AppConfigure.getBtName(), this@TransferService
                    )
                )
            }
        }
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the service.
        registerNetworkConnectChangeReceiver()
        L.i(
            TAG,
            "onCreate->android ID " + AppConfigure.getAndroidID()
                    + "\n deviceName " + AppConfigure.getBtName()
        )
    }

    /**
     * stopSelf leads to onDestroy, which tears down the library and the receiver.
     */
    fun onStop() {
        stopSelf()
    }

    override fun onDestroy() {
        L.i(TAG, "TransferService->onDestroy s")
        stopForeground(true)
        // stopAll and unInit run on a new thread so teardown does not block the main thread. Any
        // exception they throw is swallowed.
        val thread = Thread {
            try {
                L.i(TAG, "TransferService->onDestroy stopResult=" + fileTransferUtil?.stopAll())
                L.i(TAG, "TransferService->onDestroy unInit=" + fileTransferUtil?.unInit())
            } catch (e: java.lang.Exception) {
            }
        }
        thread.start()
        unregisterReceiver(screenBroadcastReceiver)
        // Drops queued library events so none of them is dispatched to the service after
        // destruction.
        handler.removeCallbacksAndMessages(null)
        L.e(TAG, "TransferService->onDestroy e")
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // START_STICKY asks the system to recreate the service after it is killed. The intent is
        // ignored.
        return START_STICKY
    }

    override fun lineMsgInfoEvent(lineMsgInfo: LineMsgInfo?) {
        L.e(
            TAG,
            StringBuilder().append("lineMsgInfoEvent lineMsgInfo=")
                .append(lineMsgInfo?.msg).append('}').toString()
        )
    }

    override fun logger(level: Int, msg: String) {
        L.e(
            TAG,
            "transferlib logger level=$level ，msg=$msg "
        )
    }

    /**
     * Null events are dropped. Non-null events are posted to the main-looper handler, as in the
     * other callbacks below.
     */
    override fun progressChangeEvent(progress: FileTransferProgress?) {
        progress?.let {
            L.e(TAG, "progressChangeEvent==>$progress")
            handler.sendMessage(handler.obtainMessage(TRANSFER_PROGRESS_CHANGE, progress))
        }
    }

    override fun taskErrorEvent(error: FileTransferError?) {
        error?.let {
            L.e(TAG, "taskErrorEvent==>$error")
            handler.sendMessage(handler.obtainMessage(TRANSFER_ERROR,error))
        }
    }

    override fun taskStateChangeEvent(state: FileTransferState?) {
        L.e(
            TAG,
            "taskStateChangeEvent==>$state"
        )
        state?.let {
            try {
                handler.sendMessage(handler.obtainMessage(TRANSFER_STATE_CHANGE, state))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun transferRequestEvent(requestInfo: FileTransferRequestInfo?) {
        requestInfo?.let {
            L.e(TAG, "transferRequestEvent==>$requestInfo")
            handler.sendMessage(handler.obtainMessage(TRANSFER_REQUEST_EVENT, requestInfo))
        }
    }

    /**
     * Accepts every incoming request without asking: it marks this side as receiver, tells the UI
     * callback, and confirms into savePath with ReWrite. The notification step runs even when the
     * request is null.
     */
    private fun addTransferTask(transferTask: FileTransferRequestInfo?) {
        L.e(TAG, "post addTransferTask---transferTask=$transferTask")
        isReceiver = true
        transferTask?.let {
            TransferManageUtil.instance.getTransferFileCallBack()?.addTaskTransfer(
                it,
                isReceiver
            )
            fileTransferUtil?.FileTransferResponse(
                it.getTaskId(),
                ResponseType.confirming,
                savePath,
                CoverStrategy.ReWrite
            )
        }
        val powerManager: PowerManager =
            getSystemService(POWER_SERVICE) as PowerManager
        // Screen state is only logged and does not affect the flow.
        L.i("TransferService->isScreenOn:${powerManager.isScreenOn}")
        if (!isForeground) {
            // Lets the foreground broadcast know that a notification is up and must be stopped
            // when the app returns.
            hasTransferTask = true
            NotificationUtil.createNotificationChannel(this, getString(R.string.txt_receiving_files_hint))
        }
    }

    /**
     * Forwards progress with the current direction flag; with no registered callback it only logs.
     */
    private fun transferProgressChange(progress: FileTransferProgress) {
        L.i(TAG, "transferProgressChange--3333333333->$progress")
        TransferManageUtil.instance.getTransferFileCallBack()?.run {
            L.i(TAG, "transferProgressChange--44444444->")
            this.onTransferProgressChange(progress, isReceiver)
        }

        L.e(
            TAG,
            "post transferProgressChange"
        )
    }

    /**
     * The case is chosen by the raw stat value. For example, a sender sees Waiting and then
     * CheckLocalFileInfo, which start the wait timer; Confirming, Reject and Cancel stop it;
     * TransferDone saves and then notifies the callback.
     */
    private fun transferTaskStateChange(state: FileTransferState) {
        val f = FileTransferUtil.getInstance().getTask(state.getTaskId())
        transferTask = f
        L.e("updateTaskState", "f= $f")
        L.e(
            TAG,
            "post transferProgressChange---transferState=$state"
        )
        startTime = System.currentTimeMillis().toString()
        when (state.getStat()) {
            TaskState.Waiting.value -> {
                L.e(
                    TAG,
                    "post transferProgressChange-等待对方接收--transferState=$state"
                )
                // A second Waiting state does not start another timer, because
                // startWaitRefreshTimer returns early while one is running.
                startWaitRefreshTimer(1000, state.getTaskId())
            }
            TaskState.CheckLocalFileInfo.value -> {
                isReceiver = false
                L.e(
                    TAG,
                    "transferTask CheckLocalFileInfo transferLength= " + transferTask?.getTransferLength()
                )
                startWaitRefreshTimer(1000, state.getTaskId())
                // The sending side is registered with the UI from the library's request info, with
                // isReceiver passed as false.
                TransferManageUtil.instance.getTransferFileCallBack()?.addTaskTransfer(
                    f.getRequestInfo(),
                    false
                )
            }
            TaskState.Confirming.value -> {
                closeRefreshTimer()
            }
            TaskState.Reject.value -> {
                closeRefreshTimer()
            }
            TaskState.Transmitting.value -> {
                L.e("SZ" + "dfasdffasdfasdfsdf")
            }
            TaskState.TransferDone.value -> {
                // Saving happens before the callback, so the database is already updated when the
                // UI hears that the task is done.
                saveFileToDatabase(true, state.getTaskId())
                TransferManageUtil.instance.getTransferFileCallBack()?.onTransferDone(
                    state.getTaskId(),
                    isReceiver
                )
            }
            TaskState.Cancel.value -> {
                closeRefreshTimer()
            }
            TaskState.TransferCancel.value -> {
                // Cancel and error both save with isSuccess false, which keeps only the files
                // already finished.
                saveFileToDatabase(false, state.getTaskId())
                TransferManageUtil.instance.getTransferFileCallBack()?.onTransferCancel(
                    state.getTaskId(),
                    isReceiver
                )
            }
            TaskState.InError.value -> {
                saveFileToDatabase(false, state.getTaskId())
                L.e(
                    "transferRequestEvent transferError Transmitting-----1"
                )
                TransferManageUtil.instance.getTransferFileCallBack()?.onTransferError(
                    state.getTaskId(),
                    isReceiver
                )
            }
            else -> {}
        }
        L.e(
            TAG,
            "post transferTaskStateChange"
        )
    }

    /**
     * Needs transferTask to be non-null, because the !! throws otherwise. Rows are written only
     * when isReceiver is true. The stored name joins getName and getExtensionName with nothing
     * between them.
     */
    private fun saveFileToDatabase(isSuccess: Boolean, taskId: String?) {
        for (file in transferTask!!.getRequestInfo().fileList) {
            val name = file.getName()
            val path = file.getPath()
            val stat = file.getStat()
            val f_TransferDone = FileState.f_TransferDone
            L.i("sendFile-----name=$name-----path:$path------file.stat=$stat---f_TransferDone=" + f_TransferDone.ordinal)
            if (isSuccess) {
                if (isReceiver) {
                    val fileInfo = FileDataEntity("1", file.getName() + file.getExtensionName(), file.getPath())
                    try {
                        var flag = false
                        // On success the code looks for rows with the same path and isRev "1". If
                        // any exist they are updated; if not, a new row is inserted. Database
                        // errors are logged and do not stop the loop.
                        val file1 = LitePal.where(
                            "filePath = ? and isRev = ?",
                            file.getPath(), "1"
                        ).find(FileDataEntity::class.java)
                        for (next in file1) {
                            L.e("sendFile CheckFile=$next")
                            flag = true
                        }
                        if (flag) {
                            L.e("sendFile CheckFile 1 isHas=$flag")
                            fileInfo.saveOrUpdate(
                                "filePath = ? and isRev = ?",
                                file.getPath(),
                                "1"
                            )
                        } else {
                            L.e("sendFile CheckFile 2 isHas=$flag")
                            fileInfo.save()
                        }
                    } catch (e: java.lang.Exception) {
                        val message = e.message
                        L.e(TAG, "e.message=$message")
                    }
                }
            } else {
                // Compares the library's int stat with the ordinal of FileState.f_TransferDone, so
                // this works only while the enum order matches the library's numbers.
                if (file.getStat() == f_TransferDone.ordinal) {
                    if (isReceiver) {
                        val fileInfo = FileDataEntity("1", file.getName() + file.getExtensionName(), file.getPath())
                        try {
                            fileInfo.saveOrUpdate(
                                "filePath = ? and isRev = ?",
                                file.getPath(),
                                "1"
                            )
                        } catch (e: java.lang.Exception) {
                            val message = e.message
                            L.e(TAG, "e.message=$message")
                        }
                    }
                }
            }
        }
        // Runs after all files are handled, whatever the outcome.
        startTime = ""
    }

    fun isForeground(): Boolean {
        return isForeground
    }

    /**
     * Only switches the direction to sender, so later callbacks report isReceiver as false.
     */
    fun sendFile(taskId: String) {
        isReceiver = false
    }

    /**
     * Stops all library transfers on a new thread. Exceptions are swallowed, and only the result
     * is logged.
     */
    fun stopAll() {
        val pool = Thread {
            try {
                L.i(TAG, "TransferService->onDestroy stopResult=" + fileTransferUtil?.stopAll())
            } catch (e: java.lang.Exception) {
            }
        }
        pool.start()
    }

    fun cancelTransferFile(taskId: String) {
        L.e(TAG,"cancelTransferFile 0000 taskId=$taskId")
        // An empty task ID is ignored, and no cancel request is sent.
        if (!TextUtils.isEmpty(taskId)) {
            L.e(TAG,"cancelTransferFile 1111taskId=$taskId")
            FileTransferUtil.getInstance().cancelFileTransfer(taskId)
        }
    }

    /**
     * Handler() uses the calling thread's looper, which is the main looper here because state
     * changes arrive through ServerHandler. It runs every delayMillis and counts up. With 1000 ms,
     * the run that sees count 60 comes about 61 s in and closes the timer.
     */
    private fun startWaitRefreshTimer(delayMillis: Long, taskId: String) {
        L.e(TAG, "startWaitRefreshTimer into count=$count   ,,,taskId=$taskId")
        // Only one timer can run at a time, so later calls return until closeRefreshTimer clears
        // both fields.
        if (handlerWait != null && runnableWait != null) {
            return
        }
        val tmpHandler = Handler()
        runnableWait = object : Runnable {
            override fun run() {
                if (count >= 60) {
                    closeRefreshTimer()
                } else {
                    count += 1
                    tmpHandler.postDelayed(this, delayMillis)
                }
            }
        }
        tmpHandler.postDelayed(runnableWait as Runnable, delayMillis)
        handlerWait = tmpHandler
    }

    /**
     * Does nothing unless both the handler and the runnable are set. Resetting count to 0 lets the
     * next timer start counting from zero.
     */
    private fun closeRefreshTimer() {
        handlerWait?.let {
            runnableWait?.let {
                count = 0
                handlerWait?.removeCallbacks(runnableWait!!)
                handlerWait = null
                runnableWait = null
            }
        }
    }

    /**
     * Every library event is funnelled through this main-looper handler, so the service state is
     * only changed on one thread.
     */
    private val handler: Handler = ServerHandler(this)

    class ServerHandler(service: TransferService) :
        Handler(Looper.getMainLooper()) {
        // The service is held weakly, so a queued message does not keep it reachable. A message
        // that arrives after the service is collected is dropped.
        val weakServer = WeakReference<TransferService>(service)

        override fun handleMessage(msg: Message) {
            when (msg.what) {
                TRANSFER_REQUEST_EVENT -> {
                    // takeIf drops any obj of the wrong type, so a bad message does nothing.
                    val receivedObj = msg.obj.takeIf { it is FileTransferRequestInfo }
                    L.e(
                        TAG,
                        "transferRequestEvent  2==>$receivedObj"
                    )
                    receivedObj?.let {
                        val fileTransferRequestInfo = it as FileTransferRequestInfo
                        weakServer.get()?.let { s ->
                            s.fileTransferRequestInfo = fileTransferRequestInfo
                            s.addTransferTask(fileTransferRequestInfo)
                        }
                    }
                }
                TRANSFER_PROGRESS_CHANGE -> {
                    val receivedObj = msg.obj.takeIf { it is FileTransferProgress }
                    receivedObj?.let {
                        val fileTransferProgress = it as FileTransferProgress
                        weakServer.get()?.transferProgressChange(fileTransferProgress)
                    }
                }
                TRANSFER_STATE_CHANGE -> {
                    val receivedObj = msg.obj.takeIf { it is FileTransferState }
                    receivedObj?.let {
                        val fileTransferState = it as FileTransferState
                        weakServer.get()?.transferTaskStateChange(fileTransferState)
                    }
                }
                // Errors are only logged. The library's InError state change is what saves files
                // and notifies the callback.
                TRANSFER_ERROR -> {
                    val obj = msg.obj
                    L.e(TAG,"post taskErrorEvent-------2222222-------=${obj.takeIf { it is FileTransferError }}")
                }
            }
        }
    }

    private fun registerNetworkConnectChangeReceiver() {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_SCREEN_ON)
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        filter.addAction(Intent.ACTION_USER_PRESENT)
        filter.addAction("com.beltenor.mechrevo.android.foreground")
        // NOT_EXPORTED means other apps cannot send the foreground action. System screen
        // broadcasts are still delivered.
        ContextCompat.registerReceiver(this, screenBroadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    private fun isScreenHasKey(context: Context): Boolean {
        val mKeyguardManager =
            context.getSystemService(KEYGUARD_SERVICE) as KeyguardManager
        // True when the keyguard needs a PIN, pattern or password, or when the SIM is locked.
        return mKeyguardManager.isKeyguardSecure
    }

    private fun isScreenLocked(context: Context): Boolean {
        val mKeyguardManager =
            context.getSystemService(KEYGUARD_SERVICE) as KeyguardManager
        // True while the lock screen restricts input.
        return mKeyguardManager.inKeyguardRestrictedInputMode()
    }

    companion object {
        private const val TAG = "TransferService"
        private const val controlPort = 11340
        private const val dataPort = 11341
        /**
         * One mebibyte, passed to init as the transfer buffer size.
         */
        private const val bufferSize = 1024 * 1024
        /**
         * Companion fields are shared by all instances. savePath is set in onCreate before any
         * request can be confirmed.
         */
        var savePath = ""
        /**
         * Set by addTransferTask while the app is in the background, and cleared by the foreground
         * broadcast when it stops the notification.
         */
        var hasTransferTask = false

        /**
         * Message codes for the "what" values that ServerHandler dispatches on. Each code must be
         * unique.
         */
        private const val TRANSFER_REQUEST_EVENT = 1
        private const val TRANSFER_PROGRESS_CHANGE = 2
        private const val TRANSFER_STATE_CHANGE = 3

        private const val TRANSFER_ERROR = 4

        private const val notifyWindowHeightDp = 120f
        private const val notifyWindowYDp = 144f
        private const val notifyWindowBottomGapDp = 6f
    }

}
