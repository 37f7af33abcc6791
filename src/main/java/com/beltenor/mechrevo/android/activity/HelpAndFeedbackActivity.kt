/*
 * Help and feedback screen: it copies contact details to the clipboard, opens help and feedback
 * pages in WebViewFullActivity, launches external chat apps, and uploads the log archive. A log
 * report takes two requests. onContactLogReport sends the zip to /file/upload, and do_fileUpload
 * posts the returned url to /device/feedback, where do_feedback finishes the flow; the action
 * strings passed to Req match these handler names. While a report runs, llToast is visible and
 * tvLogReport is disabled, and the shared Constants.PUSH_LOGS_TIME stamp decides when the next
 * report may start.
 */
package com.beltenor.mechrevo.android.activity

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.google.gson.Gson
import com.beltenor.common.AndroidUtil
import com.beltenor.common.AppConfigure
import com.beltenor.common.ClipboardManagerUtil
import com.beltenor.common.L
import com.beltenor.mechrevo.android.Constants
import com.beltenor.mechrevo.android.R
import com.beltenor.mechrevo.android.entity.BaseRequest
import com.beltenor.mechrevo.android.net.Msg
import com.beltenor.mechrevo.android.net.Req
import com.beltenor.mechrevo.android.utils.ThemeManager
import com.beltenor.mechrevo.android.utils.WXPayUtil
import com.beltenor.mechrevo.android.viewModel.view.CustomMediumTextView
import com.beltenor.mechrevo.android.viewModel.view.CustomToast
import org.json.JSONObject

class HelpAndFeedbackActivity : BaseActivity() {
    private val TAG = "tagHelpAndFeedbackActivity"
    /**
     * These lazy lookups resolve on first use, so they must not be read before setContentView runs
     * in onCreate.
     */
    private val llToast: LinearLayoutCompat by lazy { findViewById(R.id.llToast) }
    private val tvMessage: TextView by lazy { findViewById(R.id.tvMessage) }
    private val tvLogReport: AppCompatTextView by lazy { findViewById(R.id.tvLogReport) }

    /**
     * Last step of a report: both branches hide the progress toast and re-enable the button.
     * Success stamps the current time, which starts the 30 second wait; failure resets the stamp
     * to 0 so the user can retry at once.
     */
    fun do_feedback(msg: Msg) {
        llToast.visibility = View.GONE
        tvLogReport.isEnabled = true
        if (msg.isOk()) {
            Constants.PUSH_LOGS_TIME = System.currentTimeMillis()
            CustomToast.getInstance()
                .showToastShort(getString(R.string.txt_upload_success_toast))
        } else {
            Constants.PUSH_LOGS_TIME = 0
            CustomToast.getInstance()
                .showToastShort(getString(R.string.txt_upload_error_toast))

        }

    }

    fun do_fileUpload(msg: Msg) {
        L.i(TAG, "msg:$msg")
        if (msg.isOk()) {
            // msg.data is serialized with Gson and parsed into a JSONObject to read its url field;
            // getString throws a JSONException if that field is absent.
            val data = Gson().toJson(msg.data)
            val dataJson = JSONObject(data)
            val url = dataJson.getString("url")
            // The feedback body has type 0, an empty errCode and the uploaded file's url as
            // content, wrapped by BaseRequest.setData before it is serialized.
            val feedbackMap = HashMap<String, Any>()
            feedbackMap["type"] = 0
            feedbackMap["errCode"] = ""
            feedbackMap["content"] = url
            L.i(TAG, "data:$feedbackMap")
            val requestDate = BaseRequest<MutableMap<String, Any>>()
            requestDate.setData(feedbackMap)
            val json = Gson().toJson(requestDate)
            L.i(TAG, "json:$json")
            Req.reqApi("/device/feedback", "feedback", this, json, this)
        } else {
            // Restores the UI and clears the throttle stamp the same way as do_feedback's error
            // branch, so the button works again.
            llToast.visibility = View.GONE
            Constants.PUSH_LOGS_TIME = 0
            CustomToast.getInstance()
                .showToastShort(getString(R.string.txt_upload_error_toast))
            tvLogReport.isEnabled = true
        }

    }

    fun onContactEmail(view: View) {
        val email = getString(R.string.txt_official_Email_path)
        ClipboardManagerUtil.setClipboard(this, email)

    }

    fun onContactFeedback(view: View) {
        // Device model, manufacturer, Android ID, package name and current theme mode go in as
        // query parameters; the version fields are fixed literals here.
        val url = "https://service.example/app/feedback.html" +
                "?devModel=${Build.MODEL}" +
                "&devId=${AppConfigure.getAndroidID()}" +
                "&devManufactor=${Build.MANUFACTURER}" +
                "&versionCode=33" +
                "&versionName=1.0.9" +
                "&appId=${packageName}" +
                "&style=${ThemeManager.getCurrentMode(this)}"
        startActivity(
            Intent(this, WebViewFullActivity::class.java)
                .putExtra("title", getString(R.string.txt_feedback))
                .putExtra("url", url)
        )
    }

    fun onContactHelp(view: View) {
        val url = "https://service.example/app/helpcenter.html" +
                "?style=${ThemeManager.getCurrentMode(this)}"
        startActivity(
            Intent(this, WebViewFullActivity::class.java)
                .putExtra("title", getString(R.string.txt_sub_tool))
                .putExtra("url", url)
        )
    }

    fun onContactLogReport(view: View) {
        // Uploads are throttled to one every 30 seconds
        if (System.currentTimeMillis() - Constants.PUSH_LOGS_TIME < 30000) {
            CustomToast.getInstance()
                .showToastShort(getString(R.string.txt_upload_again))
            return
        }
        // The button is disabled before sending, so a second tap cannot start another upload while
        // this one is in flight.
        llToast.visibility = View.VISIBLE
        tvLogReport.isEnabled = false
        tvMessage.setText(R.string.txt_uploading_toast)
        // If getZipFile returns null there is nothing to send, so the elvis branch undoes the UI
        // changes and clears the stamp without making a request.
        L.getZipFile()?.let {
            L.i(TAG, "fileLength=${it.length()}")

            val fileMap = HashMap<String, Any>()
            fileMap["deviceId"] = AppConfigure.getAndroidID()
            fileMap["customOS"] = "android"
            fileMap["customOSVersion"] = Build.VERSION.RELEASE
            // The map mixes plain fields with the File object under "file" and goes through
            // reqApiMAp, unlike the JSON string that reqApi sends for feedback.
            fileMap["type"] = 2
            fileMap["file"] = it
            fileMap["description"] = "日志"
            fileMap["deviceManufactor"] = Build.BRAND
            fileMap["deviceModel"] = Build.MODEL
            Req.reqApiMAp("/file/upload", "fileUpload", this, fileMap, this)

        } ?: let {
            llToast.visibility = View.GONE
            Constants.PUSH_LOGS_TIME = 0
            CustomToast.getInstance()
                .showToastShort(getString(R.string.txt_upload_error_toast))
            tvLogReport.isEnabled = true
        }

    }

    fun onContactQQ(view: View) {
        val qq = getString(R.string.txt_qq_group_number)

        // The group number is copied before the launch attempt, so the user still has it when no
        // app can open the link.
        ClipboardManagerUtil.setClipboard(this, qq)
        try {
            val groupNumber = getString(R.string.txt_qq_group_number)
            val url = "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3DYOUR_QQ_GROUP_KEY"
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // resolveActivity checks for a handler first, because startActivity with no matching
            // activity throws; when there is none, a toast says the client is not installed.
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
            } else {
                CustomToast.getInstance()
                    .showToastShort("没有安装QQ客户端")
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun onContactWX(view: View) {
        WXPayUtil.instance.toWXContact(false)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onImBar(false)
        setContentView(R.layout.activity_help_and_feedback)
        this.let { act ->
            val statusBarHeight: Int = AndroidUtil.getStatusBarHeight(act)
            val rlBar = act.findViewById<RelativeLayout>(R.id.rlBar)
            // As in the other screens, the bar's top margin is set to the status bar height, which
            // requires rlBar to sit in a LinearLayoutCompat.
            var params: LinearLayoutCompat.LayoutParams = rlBar?.layoutParams as LinearLayoutCompat.LayoutParams
            params.topMargin = statusBarHeight
            rlBar.layoutParams = params
            val btnBack = rlBar.findViewById<AppCompatImageButton>(R.id.btnBack)
            val tvTitle = rlBar.findViewById<CustomMediumTextView>(R.id.tvTitle)
            btnBack.setOnClickListener { finish() }
            tvTitle.text = getString(R.string.txt_help_and_feedback)
        }

    }

    override fun onEnd(pAct: String, msg: Msg?) {
        super.onEnd(pAct, msg)
    }
}
