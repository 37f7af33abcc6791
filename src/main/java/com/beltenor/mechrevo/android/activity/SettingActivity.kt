/*
 * Runs the settings screen: it shows and edits the Bluetooth device name, shows a version label,
 * opens other settings screens, and runs an update check. onCreate must run first, because it sets
 * the content view, the coroutine scope and both dialogs that later handlers use. The update check
 * shows a loading panel and hands a Gson-serialized request to UpdateManager, whose
 * VersionCallback codes drive that panel, the version dialog, or the closing of every activity.
 * The panel is mostly hidden through handler message 3, whose delayed copies act as timeouts,
 * while isMForce carries a forced-update result from the download callback to onResume.
 */
package com.beltenor.mechrevo.android.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat

import com.google.gson.Gson
import com.beltenor.common.AndroidUtil
import com.beltenor.common.AppConfigure
import com.beltenor.common.L
import com.beltenor.engine.SDKEngine
import com.beltenor.igrsota.entity.CheckParams
import com.beltenor.mechrevo.android.R
import com.beltenor.mechrevo.android.dialog.SetDeviceNameDialog
import com.beltenor.mechrevo.android.dialog.VersionDownFailDialog
import com.beltenor.mechrevo.android.entity.BaseRequest
import com.beltenor.mechrevo.android.entity.RequestVersionInfo
import com.beltenor.mechrevo.android.server.TransferService
import com.beltenor.mechrevo.android.utils.AppManager
import com.beltenor.mechrevo.android.utils.ThemeManager
import com.beltenor.mechrevo.android.viewModel.view.CustomMediumTextView
import com.beltenor.mechrevo.android.viewModel.view.CustomToast
import update.VersionCallback
import update.UpdateManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.util.HashMap

class SettingActivity : BaseActivity() {
    /**
     * Created in onCreate and set to null in onDestroy, so the safe calls on it do nothing once
     * the activity is destroyed; it is shown by handler message 1 and by update code 4.
     */
    var versionDialog: VersionDownFailDialog? = null
    /**
     * Holds the update flag from the last downloadComplete; while true, every onResume closes all
     * activities tracked by AppManager and this one.
     */
    private var isMForce = false
    val TAG = "tag_SettingActivity"
    private lateinit var setBtNameDialog: SetDeviceNameDialog
    /**
     * Mirrors the name shown on screen, so the dialog callback can skip saving and notifying the
     * SDK when the entered name is unchanged.
     */
    var deviceName: String = ""
    /**
     * Built in onCreate on the Main dispatcher and cancelled in onDestroy; versionCallback
     * launches its work here, so a callback that arrives after destroy does not run its body.
     */
    private var mMainScope: CoroutineScope? = null


    /**
     * Each view is looked up on first access, so none of these may be read before setContentView
     * in onCreate.
     */
    private val layoutToast by lazy {
        findViewById<LinearLayoutCompat>(R.id.layout_toast)
    }
    private val progressBar by lazy {
        findViewById<ProgressBar>(R.id.progressBar)
    }
    private val tvMessage by lazy {
        findViewById<TextView>(R.id.tvMessage)
    }
    private val tvDeviceName by lazy {
        findViewById<AppCompatTextView>(R.id.tvDeviceName)
    }
    private val tvVersionName by lazy {
        findViewById<AppCompatTextView>(R.id.tvVersionName)
    }
    private val tvThemeName by lazy {
        findViewById<AppCompatTextView>(R.id.tvThemeName)
    }


    @SuppressLint("MissingPermission")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onImBar(false)
        setContentView(R.layout.activity_setting)
        // The Job() parent ties every coroutine launched from the update callback to this scope,
        // so the single cancel in onDestroy stops all of them.
        mMainScope = CoroutineScope(Job() + Dispatchers.Main)
        versionDialog = VersionDownFailDialog(this)
        val statusBarHeight = AndroidUtil.getStatusBarHeight(this)
        val rlBar = findViewById<RelativeLayout>(R.id.rlBar)
        val layoutParams: LinearLayoutCompat.LayoutParams =
            rlBar?.layoutParams as LinearLayoutCompat.LayoutParams
        // Moves the title bar down by the status bar height so it sits below the status bar.
        layoutParams.topMargin = statusBarHeight
        rlBar.layoutParams = layoutParams
        val btnBack = rlBar.findViewById<AppCompatImageButton>(R.id.btnBack)
        rlBar.findViewById<CustomMediumTextView>(R.id.tvTitle).text = getString(R.string.txt_setting)
        btnBack.setOnClickListener {
            finish()
        }

        deviceName = AppConfigure.getBtName().toString()
        tvDeviceName.text = deviceName
        setBtNameDialog = SetDeviceNameDialog(this)
        // With isResult true, the name goes to AppConfigure.boundResult unchecked. Otherwise it is
        // an edit: an empty name shows a toast, an unchanged name does nothing, and a new name
        // updates the label, the field and the stored config, then notifies SDKEngine, in that
        // order.
        setBtNameDialog.setOnDialogClick { name, isResult ->
            if (isResult) {
                AppConfigure.boundResult(name)
            } else {
                if (TextUtils.isEmpty(name) || name == "") {
                    CustomToast.getInstance()
                        .showToastShort(getString(R.string.txt_please_device_name))
                } else {
                    if (deviceName != name) {
                        tvDeviceName.text = name
                        deviceName = name
                        AppConfigure.setBtName(name)
                        SDKEngine.INSTANCE.updateDeviceName()
                        CustomToast.getInstance()
                            .showToastShort(getString(R.string.txt_modification_device_name_success))
                    }
                }
            }
        }
        // The label is a literal, and updateVersion logs the same code and name.
        tvVersionName.text = "1.0.9.33"
    }

    fun onSubTool(view: View) {
        startActivity(Intent(this, HelpAndFeedbackActivity::class.java))
    }

    fun onAbout(view: View) {
        startActivity(Intent(this, AboutActivity::class.java))
    }


    /**
     * 0：重启传输服务，1：显示升级对话框，2：关闭所有页面，3：隐藏加载提示
     */
    val handler: Handler = Handler { msg: Message ->
        when (msg.what) {
            0 -> {
                // The service is restarted only if it is already running, so a stopped service
                // stays stopped.
                if (AndroidUtil.isServiceExisted(this, TransferService::class.java.name)) {
                    stopService(Intent(this, TransferService::class.java))
                    startService(Intent(this, TransferService::class.java))
                }
            }
            1 -> {
                versionDialog?.show()
            }
            2 -> {
                // Closes every activity AppManager tracks and then this one; the update callback
                // sends this when an enforced update is cancelled.
                AppManager.getInstance()?.finishAllActivity()
                finish()
            }
            3 -> {
                layoutToast.visibility = View.GONE
                progressBar.visibility = View.GONE
            }
            else -> {
                val map = HashMap<String, String>()
                map["type"] = msg.what.toString()
            }
        }
        // Returning false lets the Handler's own handleMessage run after this callback; the
        // Handler is created during construction on the main thread, so case 3 can touch views.
        false
    }


    fun onUpdateDeviceName(view: View) {
        setBtNameDialog.show()
        // The dialog gets the name cut to at most 13 GBK bytes; for example, twelve ASCII letters
        // followed by 中 make 14 bytes, so the result keeps the 12 letters.
        setBtNameDialog.setBtName(splitString(deviceName, 13))
    }

    /**
     * 主题设置
     * @param view
     */
    fun onThemeName(view: View) {
        startActivity(Intent(this, ThemeSettingsActivity::class.java))
    }


    /**
     * 升级软件
     * @param view
     */
    fun onVersionUpdate(view: View) {
        L.e(TAG, "onVersionUpdate")
        updateVersion()
    }



    fun onResolutionFps(view: View){
        startActivity(Intent(this, ProjectionSettingsActivity::class.java))
    }

    /**
     * 升级处理
     */
    private fun updateVersion() {
        try {
            L.i(TAG, "versionCallback code= 33 name= 1.0.9")
            // The panel becomes visible with the spinner and the checking text before the request
            // is built, and only message 3 or callback code 4 or 6 hides it again.
            layoutToast.visibility = View.VISIBLE
            progressBar.visibility = View.VISIBLE
            tvMessage.text = getString(R.string.txt_under_examination)
            // This is a fallback timeout. If no callback hides the loading panel, it hides after
            // 30 s. If the code below throws, the catch shows the error and hides the panel after
            // 3 s instead.
            handler.sendEmptyMessageDelayed(3, 30000L)

            val requestVersionInfo = RequestVersionInfo()
            // The request wraps this info object, and Gson turns it into the JSON string passed to
            // UpdateManager; the fifth argument is true only when ThemeManager reports mode 0.
            requestVersionInfo.setChannelId("public")

            val request: BaseRequest<RequestVersionInfo> = BaseRequest()
            request.data = requestVersionInfo

            UpdateManager(
                this@SettingActivity,
                Gson().toJson(request),
                CheckParams(),
                false,
                ThemeManager.getCurrentMode(this@SettingActivity) == 0,
                object : VersionCallback {
                    // Makes code 4 show the dialog and register its cancel action at most once per
                    // update check, because each check creates a new callback object.
                    private var isSendCollect = false

                    override fun downloadComplete(uri: Uri, update: Boolean) {
                        // Stores the forced flag for onResume, and hides the panel at once after
                        // dropping any pending timeout so it cannot fire later.
                        isMForce = update
                        handler.removeMessages(3)
                        handler.sendEmptyMessage(3)
                        Log.i("versionCallback", "downloadComplete uri= $uri")
                    }

                    override fun versionCallback(code: Int, message: String) {
                        mMainScope?.launch(Dispatchers.Main) {
                            L.i(TAG, "versionCallback code= $code msg= $message")
                            // Codes 0 and 2 behave alike: a non-empty message replaces the spinner
                            // and hides the panel 3 s later, in place of the 30 s timeout. An
                            // empty message changes nothing, so the 30 s fallback still applies.
                            if (code == 0) {
                                runOnUiThread {
                                    if (!TextUtils.isEmpty(message)) {
                                        progressBar.visibility = View.GONE
                                        tvMessage.text = message
                                        handler.removeMessages(3)
                                        handler.sendEmptyMessageDelayed(3, 3000L)
                                    }
                                }
                            } else if (code == 2) {
                                runOnUiThread {
                                    if (!TextUtils.isEmpty(message)) {
                                        progressBar.visibility = View.GONE
                                        tvMessage.text = message
                                        handler.removeMessages(3)
                                        handler.sendEmptyMessageDelayed(3, 3000L)
                                    }
                                }
                            } else if (code == 4) {
                                // Code 4 hides the panel and shows the version dialog; only the
                                // message cancel_enforce makes the dialog's cancel button close
                                // every activity.
                                if (!isSendCollect) {
                                    isSendCollect = true
                                    runOnUiThread {
                                        layoutToast.visibility = View.GONE
                                        progressBar.visibility = View.GONE
                                        versionDialog?.show()
                                        if (message == "cancel_enforce") {
                                            versionDialog?.setOnCanCelCallBack(
                                                object : VersionDownFailDialog.OnCanCelCallBack {
                                                    override fun OnClick() {
                                                        AppManager.getInstance()?.finishAllActivity()
                                                        finish()
                                                    }
                                                }
                                            )
                                        }
                                    }
                                }
                            } else if (code == 5) {
                                // Hides the panel now, without removing the pending 30 s message,
                                // which only sets the views to GONE a second time.
                                handler.sendEmptyMessage(3)
                            } else if (code == 3) {
                                // A code 3 message containing cancel closes everything only when
                                // it is exactly cancel_enforce; other cancel messages leave the
                                // panel to its pending timeout, and any other message hides it
                                // now.
                                if (message.contains("cancel")) {
                                    if (message == "cancel_enforce") {
                                        handler.sendEmptyMessage(2)
                                    }
                                } else {
                                    handler.sendEmptyMessage(3)
                                }
                            } else if (code == 6) { //隐藏显示
                                // Code 6 hides the views directly rather than through message 3,
                                // so the pending timeout still fires later.
                                runOnUiThread {
                                    layoutToast.visibility = View.GONE
                                    progressBar.visibility = View.GONE
                                }
                            }
                        }
                    }
                })
        } catch (e: Throwable) {
            L.e(TAG, "updateVersion error: $e")
            progressBar.visibility = View.GONE
            // A throwable with no message falls back to its toString text, so the panel never
            // shows null.
            tvMessage.text = e.message ?: e.toString()
            handler.removeMessages(3)
            handler.sendEmptyMessageDelayed(3, 3000L)
        }
    }

    override fun onResume() {
        super.onResume()
        // After a forced download completes, returning to this screen ends the app's tracked
        // activities.
        if (isMForce) {
            AppManager.getInstance()?.finishAllActivity()
            finish()
        }
    }

    fun onVipClick(view: View){
    }

    fun onLogin(view: View){

    }

    override fun onDestroy() {
        versionDialog = null
        // Dropping all pending messages keeps a delayed message 3 from touching views after
        // destroy; the coroutine scope is cancelled after super.onDestroy.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
        mMainScope?.cancel()
    }

    /**
     * 按 GBK 字节长度截取字符串（如：汉字长度为2，英语长度为1），不截断半个汉字。
     *
     * @param str       要处理的字符串
     * @param size      截取的字节长度
     * @return 截取后的字符串
     */
    @Throws(UnsupportedEncodingException::class)
    fun splitString(str: String?, size: Int): String? {
        // A null string or a non-positive size gives an empty string, not null.
        if (str == null || size <= 0) {
            println("splitString is null or size=0")
            return ""
        }
        val charset = Charset.forName("gbk")
        val srcs = str.toByteArray(charset)
        // A string whose GBK form fits within size is returned unchanged; for example, "abc" with
        // size 13.
        if (size >= srcs.size) {
            return str
        }
        // When the byte at index size - 1 is non-negative, the first size bytes are decoded
        // directly; for example, "abc中" with size 3 gives "abc".
        if (srcs[size - 1] > 0) {
            return String(srcs, 0, size, Charset.forName("gbk"))
        }
        // Walks the first size bytes character by character, a negative byte opening a two-byte
        // character. If the last character runs past size, the last kept byte opens a two-byte
        // character, so count is 1 and one byte is dropped. Example:
        // "ab中文" is 6 GBK bytes; with size 3, byte 2 opens a character, count is 1, and the
        // result is the first 2 bytes, "ab".
        var count = 0
        var i = 0
        while (i < size) {
            i += if (srcs[i] < 0) 2 else 1
        }
        count = i - size //保证是偶数
        // Because the loop steps by 1 or 2, count is 0 or 1, so at most one byte is dropped from
        // the cut.
        return String(srcs, 0, size - count, Charset.forName("gbk"))
    }

}
