/*
 * Adapts the callbacks of the file-transfer library to the app: it receives incoming file
 * transfers, follows their state, and records received files. Each listener callback wraps its
 * non-null event in a Message on transferHandler, so the accept/refuse logic, the
 * TransferFileCallBack calls and the LitePal writes run on the handler's looper thread. The
 * handler is built on the thread that first touches instance. onCreate must run first: it stores
 * the context, picks ports, initialises the library and registers the screen receiver. onDestroy
 * undoes this. The fields taskId, isReceiver and transferTask carry state from one event to the
 * next, and a one-second wait timer counts while a task is waiting.
 */
package com.beltenor.mechrevo.android.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.os.PowerManager
import android.text.TextUtils
import androidx.core.content.ContextCompat
import com.beltenor.common.AppConfigure
import com.beltenor.common.L
import com.beltenor.engine.SDKEngine
import com.beltenor.engine.entity.FileDataEntity
import com.beltenor.mechrevo.android.Constants
import com.beltenor.mechrevo.android.R
import com.beltenor.mechrevo.android.callBack.TransferFileCallBack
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
import java.net.ServerSocket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.litepal.LitePal

class TransferUtil : FileTransferEventListener {


    /**
     * Set in onCreate; until then notifications and receiver registration are skipped because
     * every use goes through a null-safe let.
     */
    private var mContext: Context? = null
    /**
     * Holds the library singleton after onCreate; acceptFile and onDestroy use this field, while
     * refuse and cancel call FileTransferUtil.getInstance() directly.
     */
    internal var fileTransferUtil: FileTransferUtil? = null
    private var transferFileCallBack: TransferFileCallBack? = null
    /**
     * Id of the most recent incoming request, written by addTransferTask; acceptFile and
     * refuseTransferFile answer this id, so a newer request replaces the one they respond to.
     */
    private var taskId: String = ""
    /**
     * handlerWait and runnableWait are both non-null only while the wait timer runs;
     * startWaitRefreshTimer and closeRefreshTimer test and clear them together.
     */
    private var handlerWait: Handler? = null
    private var runnableWait: Runnable? = null
    /**
     * Number of ticks of the wait timer since it was started; reset to 0 when the timer is closed.
     */
    private var count = 0
    private var fileTransferRequestInfo: FileTransferRequestInfo? = null
    /**
     * Snapshot of the task last fetched in transferTaskStateChange; saveFileToDatabase reads its
     * file list.
     */
    private var transferTask: FileTransferTask? = null
    /**
     * True after an incoming request and false after sendFile; it is passed to every callback and
     * decides whether files are written to the database.
     */
    private var isReceiver = false
    /**
     * Epoch milliseconds as text, set on each state change and cleared to empty after a database
     * save.
     */
    private var startTime = ""

    companion object {
        private const val TAG = "TransferUtil"

        // transferHandler 的消息类型
        private const val TRANSFER_REQUEST_EVENT = 1

        private const val TRANSFER_PROGRESS_CHANGE = 2

        private const val TRANSFER_STATE_CHANGE = 3

        private const val TRANSFER_ERROR = 4

        /**
         * Public Downloads directory, filled in by onCreate and given to the library as the target
         * folder when accepting or refusing.
         */
        var savePath: String = ""

        /**
         * Renames the Kotlin getter for Java callers so it does not clash with the explicit
         * getInstance() below; both return the same lazily created object.
         */
        @get:JvmName("lazyInstance")
        val instance: TransferUtil by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            TransferUtil()
        }

        fun getInstance() = instance

        /**
         * Set to true when a file is accepted while the app is in the background; nothing in this
         * class sets it back to false.
         */
        var hasTransferTask = false

        /**
         * Buffer size passed to the library's init: 1024 * 1024 = 1,048,576 bytes.
         */
        private const val bufferSize: Int = 1024 * 1024
    }


    /**
     * Confirms the current taskId with overwrite strategy into savePath, then shows a notification
     * if the app is not in the foreground.
     */
    fun acceptFile() {

        //接收附件
        fileTransferUtil?.FileTransferResponse(
            taskId,
            com.beltenor.transferlib.enums.ResponseType.confirming,
            savePath,
            com.beltenor.transferlib.enums.CoverStrategy.ReWrite
        )
        // The power manager is only read for the screen-on value in the log line.
        val pm = mContext?.getSystemService(Context.POWER_SERVICE) as PowerManager
        L.i(TAG, "TransferService->isScreenOn:${pm.isScreenOn}" + "  ,isForeground=" + Constants.IS_FOREGROUND)
        if (!Constants.IS_FOREGROUND) {
            hasTransferTask = true
            mContext?.let {
                NotificationUtil.onCreateNotification(it,it.getString(R.string.txt_receiving_files_hint))
            }
        }
    }

    /**
     * Cancels by the given id, not the stored taskId; an empty id is ignored.
     */
    fun cancelTransferFile(taskId: String) {
        L.d(TAG, "cancelTransferFile:$taskId")
        if (!TextUtils.isEmpty(taskId)) {
            FileTransferUtil.getInstance().cancelFileTransfer(taskId)
        }
    }

    fun isForeground(): Boolean {
        return Constants.IS_FOREGROUND
    }

    override fun lineMsgInfoEvent(lineMsgInfo: LineMsgInfo?) {
        L.d(TAG, "lineMsgInfoEvent lineMsgInfo=${lineMsgInfo?.msg}}")

    }

    override fun logger(level: Int, msg: String) {
        L.d(TAG, "transferlib logger level=$level ，msg=$msg ")
    }

    /**
     * Blocks the calling thread until the library init finishes and returns that init result, so
     * callers learn at once whether transfers are available.
     */
    fun onCreate(context: Context):Boolean {
        L.i(TAG,"TransferService->onCreate s")
        mContext = context

        // Incoming files are saved in the public Downloads folder.
        savePath =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath
        fileTransferUtil = FileTransferUtil.getInstance()
        var isInit = false
        L.e(
            TAG, "onCreate->android fileControlPort ${
                SDKEngine.fileControlPort
            }" + "\n fileDataPort ${SDKEngine.fileDataPort}"
        )
        // runBlocking keeps the port lookup on the IO dispatcher but makes onCreate wait for it
        // and for init before returning isInit.
        runBlocking {
            launch {

                withContext(Dispatchers.IO) {
                    try {
                        // 获取一个系统分配的端口
                        val controlSocket = ServerSocket(0)
                        // Binding to port 0 makes the system choose a free port; the socket is
                        // closed at once so the library can bind that port itself.
                        val mFileControlPort: Int = controlSocket.localPort
                        controlSocket.close()
                        // 获取一个系统分配的端口
                        val dataSocket = ServerSocket(0)
                        val mFileDataPort = dataSocket.localPort
                        dataSocket.close()
                        // The chosen ports are written only if both lookups succeed; on an
                        // exception the previous SDKEngine values are passed to init unchanged.
                        SDKEngine.fileControlPort = mFileControlPort
                        SDKEngine.fileDataPort = mFileDataPort
                    } catch (e: Exception) {

                    }
                }
                // This object is registered as the event listener, so all library events come back
                // to the override methods below.
                isInit = fileTransferUtil?.init(
                    SDKEngine.fileControlPort,
                    SDKEngine.fileDataPort,
                    bufferSize,
                    AppConfigure.getAndroidID(),
                    AppConfigure.getBtName(),
                    this@TransferUtil
                )!!
                L.e("TransferUtil", "isInit=$isInit")

            }
        }
        registerNetworkConnectChangeReceiver()
        L.i(
            TAG,
            "onCreate->android ID ${AppConfigure.getAndroidID()}" + "\n deviceName ${AppConfigure.getBtName()}"
        )
        return isInit
    }

    /**
     * Errors from unInit or from unregistering the receiver are swallowed, for example when
     * onCreate never registered it, so the handler cleanup below still runs.
     */
    fun onDestroy() {
        L.i(TAG,"--->onDestroy s")
        try {
            fileTransferUtil?.unInit()
            mContext?.unregisterReceiver(screenBroadcastReceiver)
        } catch (e: Exception) {

        }
        if (handlerWait != null) {
            handlerWait?.removeCallbacksAndMessages(null)
        }

        // Drops queued events so that no callbacks or database writes run after shutdown.
        transferHandler.removeCallbacksAndMessages(null)
        L.d(TAG,"TransferService->onDestroy e")
    }

    /**
     * Like the other listener overrides, this one does not act on the caller's thread. It posts
     * the event to transferHandler, and null events are dropped.
     */
    override fun progressChangeEvent(transferProgress: FileTransferProgress?) {
        if (transferProgress != null) {
            L.e(TAG,"progressChangeEvent==>$transferProgress")
            transferHandler.sendMessage(
                transferHandler.obtainMessage(
                    TRANSFER_PROGRESS_CHANGE,
                    transferProgress
                )
            )
        }
    }


    /**
     * Rejects the stored taskId; the append strategy and savePath are passed with the reply, and
     * no notification is shown here.
     */
    fun refuseTransferFile() {
        //拒绝接收文件
        FileTransferUtil.getInstance().FileTransferResponse(
            taskId,
            ResponseType.reject,
            savePath,
            com.beltenor.transferlib.enums.CoverStrategy.Append
        )
    }

    /**
     * Only marks the next events as belonging to an outgoing transfer; the taskId parameter is not
     * read.
     */
    fun sendFile(taskId: String) {
        isReceiver = false
    }

    fun setTransferFileCallBack(transferFileCallBack: TransferFileCallBack) {
        this.transferFileCallBack = transferFileCallBack
    }

    override fun taskErrorEvent(transferError: FileTransferError?) {
        if (transferError != null) {
            L.e(TAG,"taskErrorEvent==>$transferError")
            transferHandler.sendMessage(
                transferHandler.obtainMessage(
                    TRANSFER_ERROR,
                    transferError
                )
            )
        }
    }

    /**
     * The post is wrapped in try so that a failure is printed instead of thrown back into the
     * library.
     */
    override fun taskStateChangeEvent(transferState: FileTransferState?) {
        //文件传输状态改变
        L.e(TAG,"taskStateChangeEvent==>$transferState")
        if (transferState != null) {
            try {
                transferHandler.sendMessage(
                    transferHandler.obtainMessage(
                        TRANSFER_STATE_CHANGE,
                        transferState
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    override fun transferRequestEvent(requestInfo: FileTransferRequestInfo?) {
        if (requestInfo != null) {
            L.e(TAG,"transferRequestEvent==>$requestInfo")
            transferHandler.sendMessage(
                transferHandler.obtainMessage(
                    TRANSFER_REQUEST_EVENT,
                    requestInfo
                )
            )
        }
    }


    /**
     * Handles a new incoming request on the handler thread: it stores the id, marks the transfer
     * as incoming, and accepts, refuses or defers depending on the file permission and on whether
     * the app is in the foreground.
     */
    private fun addTransferTask(transferTask: FileTransferRequestInfo) {
        L.e(TAG,"post addTransferTask---transferTask=$transferTask")

        taskId = transferTask.taskId
        isReceiver = true
        // With the file permission, the UI callback is told about the task and the transfer is
        // accepted straight away.
        if (PermissionsListUtil.onCheckFilePermission(AppConfigure.getApplicationContext())) {
            transferFileCallBack?.addTaskTransfer(transferTask, isReceiver)
            acceptFile()
        } else {
            // Without the permission and in the background, the request is rejected and the user
            // is notified. In the foreground it is only passed to the callback, and no reply is
            // sent from here.
            if (!Constants.IS_FOREGROUND) {
                refuseTransferFile()
                mContext?.let {
                    NotificationUtil.onCreateNotification(
                        it,
                        it.getString(R.string.txt_current_no_rev_file_permission)
                    )
                }
            } else {
                if (transferFileCallBack != null) {
                    transferFileCallBack?.addTaskTransfer(transferTask, isReceiver)
                }
            }
        }
    }

    /**
     * Stops the wait timer and clears both fields and the counter, so the next
     * startWaitRefreshTimer builds a fresh one.
     */
    private fun closeRefreshTimer() {
        if (handlerWait != null && runnableWait != null) {
            if (runnableWait != null) {
                count = 0
                handlerWait?.removeCallbacks(runnableWait!!)
                handlerWait = null
                runnableWait = null
            }
        }
    }



    /**
     * Registers for screen on, screen off, user present and the app's own foreground action;
     * RECEIVER_NOT_EXPORTED keeps other apps from sending it broadcasts.
     */
    private fun registerNetworkConnectChangeReceiver() {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_SCREEN_ON)
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        filter.addAction(Intent.ACTION_USER_PRESENT)
        filter.addAction("com.beltenor.mechrevo.android.foreground")
        mContext?.let { ContextCompat.registerReceiver(it, screenBroadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED) }
    }



    /**
     * Writes the files of the last fetched transferTask to LitePal, but only for incoming
     * transfers. On completion every file is written; otherwise only files whose stat equals the
     * f_TransferDone ordinal. The taskId parameter is not read.
     */
    private fun saveFileToDatabase(isTransferDone: Boolean, taskId: String) {
        //保存文件到数据库
        val fileList = transferTask?.requestInfo?.fileList!!
        for (file in fileList) {
            val name = file.name
            val path = file.path
            L.i(TAG,
                "sendFile-----name=" + name + "-----path:" + path + "------file.stat=" + file.stat + "---f_TransferDone=" + FileState.f_TransferDone.ordinal
            )
            if (isTransferDone) {
                if (isReceiver) {
                    // The stored name is the file name and extension joined with no separator; the
                    // path is the key used to find an existing row.
                    val fileDataEntity = FileDataEntity(
                        "1",
                        file.name + file.extensionName,
                        file.path
                    )
                    try {
                            var isHas = false
                            // Looks for rows that already have the same path with isRev "1"; any
                            // match makes the save below update instead of insert.
                            LitePal.where(
                                "filePath = ? and isRev = ?",
                                file.path,
                                "1"
                            )
                                .find(FileDataEntity::class.java).forEach {
                                    L.e("sendFile CheckFile=$it")
                                    isHas = true
                                }
                            if (isHas) {
                                L.e("sendFile CheckFile 1 isHas=$isHas")
                                // LitePal saveOrUpdate updates the rows matching the condition, so
                                // a file received twice keeps one record.
                                fileDataEntity.saveOrUpdate(
                                    "filePath = ? and isRev = ?",
                                    file.path,
                                    "1"
                                )
                            } else {
                                L.e("sendFile CheckFile 2 isHas=$isHas")
                                fileDataEntity.save()
                            }
                    } catch (e: Exception) {
                        L.e(TAG, "e.message=" + e.message)
                    }
                }
            } else {
                //未完成传输时，只保存已传输完成的文件

                if (file.stat == FileState.f_TransferDone.ordinal) {
                    if (isReceiver) {
                        val fileDataEntity = FileDataEntity(
                            "1",
                            file.name + file.extensionName,
                            file.path
                        )
                        try {
                            // Here saveOrUpdate is called directly; LitePal inserts a row when
                            // none matches the condition.
                            fileDataEntity.saveOrUpdate(
                                "filePath = ? and isRev = ?",
                                file.path,
                                "1"
                            )
                        } catch (e: Exception) {
                            L.e(TAG, "e.message=" + e.message)
                        }
                    }
                }
            }
        }
        startTime = ""
    }

    /**
     * Starts a timer that only counts ticks every timeMs and closes itself. With 1000 ms, run k
     * raises count to k, and at the 61st run (about 61 s) count is 60 and the timer closes. taskId
     * is only logged.
     */
    private fun startWaitRefreshTimer(timeMs: Long, taskId: String) {
        L.e(TAG,"startWaitRefreshTimer into count=$count" + "   ,,,taskId=$taskId")
        // A second Waiting or CheckLocalFileInfo event does not restart or stack the timer.
        if (handlerWait != null && runnableWait != null) { //计时器已开启时直接返回
            return
        }
        // Uses the looper of the calling thread, which is the transferHandler thread when called
        // from a state change.
        val handler = Handler()
        runnableWait = object : Runnable {
            override fun run() {
                //等待超时
                if (count >= 60) {
                    closeRefreshTimer()
                } else {
                    count++
                    handler.postDelayed(this, timeMs)
                }
            }
        }
        handler.postDelayed(runnableWait!!, timeMs)
        handlerWait = handler
    }

    private fun transferProgressChange(transferProgress: FileTransferProgress) {

        L.d(TAG,"transferProgressChange--3333333333->$transferProgress")

        transferFileCallBack?.onTransferProgressChange(transferProgress, isReceiver)
        L.d(TAG,"post transferProgressChange")


    }

    /**
     * Refreshes transferTask from the library for the event's task, then acts on the state code:
     * waiting states start the timer, answer and cancel states stop it, and end states save files
     * and notify the callback.
     */
    private fun transferTaskStateChange(transferState: FileTransferState) {

        val f = FileTransferUtil.getInstance().getTask(transferState.taskId)
        transferTask = f
        L.e("updateTaskState","f= $f")
        L.e(TAG,"post transferProgressChange---transferState=$transferState")
        // startTime is overwritten on every state change, whatever the state.
        startTime = System.currentTimeMillis().toString()
        when (transferState.stat) {
            TaskState.Waiting.value -> {
                //等待对方接收
                L.d(TAG,"post transferProgressChange-等待对方接收--transferState=$transferState")
                startWaitRefreshTimer(
                    1000,
                    transferState.taskId
                )
            }
            TaskState.CheckLocalFileInfo.value -> {
                L.d(TAG,"transferTask CheckLocalFileInfo transferLength= ${transferTask?.transferLength}")
                startWaitRefreshTimer(1000, transferState.taskId)
                // Reports the task's request info from the fresh snapshot, with the current
                // direction flag.
                transferFileCallBack?.addTaskTransfer(
                    f.requestInfo,
                    isReceiver
                )
            }
            TaskState.Confirming.value -> {
                //确认
                closeRefreshTimer()
            }
            TaskState.Reject.value -> {
                //拒绝
                closeRefreshTimer()
            }
            TaskState.Transmitting.value -> {
                //传输中
                L.d("SZ"+"dfasdffasdfasdfsdf")
            }
            // On completion every file of the task is recorded before the callback is told.
            TaskState.TransferDone.value -> {
                //传输完成
                saveFileToDatabase(true, transferState.taskId)
                transferFileCallBack?.onTransferDone(transferState.taskId, isReceiver)
            }
            TaskState.Cancel.value -> {
                //取消传输
                closeRefreshTimer()
            }
            // A cancelled or failed transfer still records files whose own state is already done,
            // then notifies the callback.
            TaskState.TransferCancel.value -> {
                //传输已取消

                saveFileToDatabase(false, transferState.taskId)
                transferFileCallBack?.onTransferCancel(transferState.taskId, isReceiver)
            }
            TaskState.InError.value -> {
                //传输出错
                saveFileToDatabase(false, transferState.taskId)
                L.d(TAG,"transferRequestEvent transferError Transmitting-----1")
                transferFileCallBack?.onTransferError(transferState.taskId, isReceiver)
            }
        }
        L.e(TAG,"post transferTaskStateChange")

    }



    /**
     * Runs on the looper of the thread that created this instance. Each case casts msg.obj back
     * with as?, so a message carrying the wrong type is ignored. Error messages are only logged.
     */
    private val transferHandler = Handler { msg: Message ->
        when (msg.what) {
            TRANSFER_REQUEST_EVENT -> {
                val requestInfo: FileTransferRequestInfo? =
                    msg.obj as? FileTransferRequestInfo
                //新增文件传输请求
                L.e(TAG, "transferRequestEvent  2==>$requestInfo")
                requestInfo?.let {
                    // Keeps the latest request before handling it.
                    fileTransferRequestInfo = requestInfo
                    addTransferTask(it)
                }
            }
            TRANSFER_PROGRESS_CHANGE -> {
                //传输进度回调
                val transferProgress: FileTransferProgress? =
                    msg.obj as? FileTransferProgress
                transferProgress?.let {
                    transferProgressChange(it)
                }
            }
            TRANSFER_STATE_CHANGE -> {
                //传输状态回调
                val transferState: FileTransferState? = msg.obj as? FileTransferState
                transferState?.let {
                    transferTaskStateChange(it)
                }
            }
            TRANSFER_ERROR -> {
                //各种可以导致出错的状态
                val fileTransferTask: FileTransferError? =
                    msg.obj as? FileTransferError
                L.e(TAG,"post taskErrorEvent-------2222222-------=$fileTransferTask")

            }
        }
        // Returning false lets the Handler's own handleMessage run as well after this callback.
        false
    }

    /**
     * Receives the actions registered in registerNetworkConnectChangeReceiver; the screen actions
     * are only logged and the foreground action has no effect.
     */
    private val screenBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (Intent.ACTION_SCREEN_OFF == action) {
          L.i("TransferService->broadcastReceiver->ACTION_SCREEN_OFF")
            } else if (Intent.ACTION_SCREEN_ON == action) {
                L.i("TransferService->broadcastReceiver->ACTION_SCREEN_ON")
            } else if (Intent.ACTION_USER_PRESENT == action) {
                L.i("TransferService->broadcastReceiver->ACTION_USER_PRESENT")
            } else if ("com.beltenor.mechrevo.android.foreground" == action) {

            }
        }
    }


}
