/*
 * Lets the user reach a device either by typing a connection code or by scanning a QR code, then
 * passes a built Device to SDKEngine.INSTANCE.connect and closes. A typed code is broadcast and
 * sent as a /device/getProjectionInfo request through Req.reqApi, and do_projectionCode turns the
 * Msg reply into a Device or into an errorCode extra on the result intent. Scanning starts in
 * requestPower, which checks the camera permission, sometimes through a rationale dialog and a top
 * snackbar, before starting ScanQrActivity with request code 1005. onActivityResult then opens a
 * web page, builds a Device from the link's query parameters, or rejects the code. Most paths end
 * in finish, which removes the exit animation.
 */
package com.beltenor.mechrevo.android.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.app.ActivityCompat

import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.zxing.client.android.ScanQrActivity
import com.beltenor.common.AndroidUtil
import com.beltenor.common.Common
import com.beltenor.common.KeyboardktUtils
import com.beltenor.common.L
import com.beltenor.engine.SDKEngine
import com.beltenor.engine.entity.Device
import com.beltenor.mechrevo.android.Constants
import com.beltenor.mechrevo.android.R
import com.beltenor.mechrevo.android.dialog.CommonDialog
import com.beltenor.mechrevo.android.entity.BaseRequest
import com.beltenor.mechrevo.android.entity.ProjectDevice
import com.beltenor.mechrevo.android.net.Msg
import com.beltenor.mechrevo.android.net.Req
import com.beltenor.mechrevo.android.viewModel.view.ContentWithSpaceEditText
import com.beltenor.mechrevo.android.viewModel.view.CustomToast

import java.util.Locale

/**
 * 扫码或输入Code连接
 */
class ScanOrInputCodeActivity : BaseActivity() {
    /**
     * Top margin in pixels for the root layout, set in onCreate from the "height" extra, with 102
     * when the extra is absent.
     */
    private var height: Int = 0
    /**
     * Created in onCreate and shown only when reading a scanned link throws.
     */
    var tcpCancelDialog: CommonDialog? = null

    /**
     * Found in onCreate. Several handlers use edtCode!!, so they rely on onCreate having run
     * first.
     */
    private var edtCode: ContentWithSpaceEditText? = null
    /**
     * Set by onShowSnackBar. It is dismissed when the camera permission is granted in
     * onRequestPermissionsResult.
     */
    private var snackbar: Snackbar? = null

    val TAG = "ScanOrInputCodeActivity"

    // 获取设备详细信息
    private fun getDeviceInfo(code: String) {
        // The code is wrapped as the map {projectionCode=code} inside BaseRequest data and
        // serialized with Gson. For example, "1234567" becomes a request whose data holds
        // projectionCode 1234567.
        val projectionCode: MutableMap<String, String> = HashMap()

        projectionCode["projectionCode"] = code

        val baseRequest = BaseRequest<Any>()
        baseRequest.setData(projectionCode)

        val json = Gson().toJson(baseRequest)
        L.e(TAG, "projectionCode json=$json")

        // The waiting dialog stays up until do_projectionCode calls dismissDialog.
        showDialog()
        setDialogMsg(getString(R.string.txt_connecting_waiting))
        Req.reqApi("/device/getProjectionInfo", "projectionCode", this, json, this)
    }

    @SuppressLint("MissingInflatedId")
    fun onShowSnackBar() {
        // Builds a custom view with the app's own icon and label, using the same title and hint
        // strings as the rationale dialog in requestPower.
        val label = getString(applicationInfo.labelRes)
        val icon = applicationInfo.icon

        val view = LayoutInflater.from(this)
            .inflate(com.beltenor.common.R.layout.layout_snack_bar, null)
        val ivIcon = view.findViewById<AppCompatImageView>(com.beltenor.common.R.id.ivAppIcon)
        ivIcon.setImageResource(icon)

        val title = view.findViewById<AppCompatTextView>(com.beltenor.common.R.id.title)
        title.text = String.format(getString(com.beltenor.common.R.string.txt_camera_title), label)

        val msg = view.findViewById<AppCompatTextView>(com.beltenor.common.R.id.tvMsg)
        msg.text = getString(com.beltenor.common.R.string.txt_camera_hint)

        // LENGTH_INDEFINITE keeps the snackbar visible until onRequestPermissionsResult dismisses
        // it on a grant.
        snackbar = Snackbar.make(findViewById<View>(R.id.scanOrInputCode), "", Snackbar.LENGTH_INDEFINITE)
        val snackbarLayout = snackbar!!.view as Snackbar.SnackbarLayout
        // The custom view is inserted at index 0, and the snackbar's own background is made
        // transparent, so the inflated view supplies what is seen.
        snackbarLayout.addView(view, 0)

        snackbarLayout.setBackgroundColor(Color.TRANSPARENT)

        val lp = LinearLayoutCompat.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // The status bar height as top margin, together with TOP gravity, places the snackbar just
        // below the status bar.
        lp.topMargin = AndroidUtil.getStatusBarHeight(this)
        lp.gravity = Gravity.TOP
        snackbarLayout.layoutParams = lp

        snackbar?.show()
    }

    /**
     * The network check runs before msg is inspected, so with no connection the result is
     * errorCode 2 whatever the reply says. The result codes are errorCode 2 when offline, 3 for
     * msg.code -11, 1 for any other failure, and connectCode on success.
     */
    fun do_projectionCode(msg: Msg) {
        L.e(TAG, "msg=" + Gson().toJson(msg.data))
        // The launch intent is reused as the result intent, so the extras added here travel back
        // together with the extras it came with.
        val intent = this.intent
        dismissDialog()
        if (!Common.isNetConnection(this)) {
            intent.putExtra("errorCode", 2)
            setResult(RESULT_OK, intent)
            this.finish()
            return
        }
        if (msg.isOk) {
            // msg.data is turned back into JSON and then parsed as ProjectDevice, which converts
            // whatever generic shape it has into the typed entity.
            val projectDevice = Gson().fromJson(Gson().toJson(msg.data), ProjectDevice::class.java)
            val device = Device()

            device.devType = projectDevice.deviceType
            device.btName = projectDevice.deviceName.trim()
            device.btMac = projectDevice.deviceMac.trim()
            device.devIp = projectDevice.ip.trim()
            device.devPort = projectDevice.port
            device.devId = projectDevice.deviceId
            // connectType 2 with isScan false marks a device reached by code, while the scan path
            // in onActivityResult uses 3 and true.
            device.connectType = 2
            device.isScan = false

            SDKEngine.INSTANCE.connect(device)
            // connectCode is the field text trimmed only at its ends, while the request used the
            // text with every space removed. For example, "123 4567" is sent as "1234567" but
            // returned as "123 4567".
            intent.putExtra("connectCode", edtCode?.text.toString().trim())
            setResult(RESULT_OK, intent)
            this.finish()
        } else {
            if (msg.code == -11) {
                intent.putExtra("errorCode", 3)
                setResult(RESULT_OK, intent)
                this.finish()
            } else {
                intent.putExtra("errorCode", 1)
                setResult(RESULT_OK, intent)
                this.finish()
            }
        }
    }

    /**
     * The exit animation is suppressed after super.finish, and the overridden
     * overridePendingTransition forces zero animations anyway.
     */
    override fun finish() {
        super.finish()
        L.e(TAG, "finish")
        overridePendingTransition(0, 0)
    }

    /**
     * Only request code 1005 is handled. With null data the screen finishes, but a null or empty
     * "code" extra leaves it open with the scan icon re-enabled.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1005) {
            findViewById<AppCompatImageView>(R.id.ivScan).isEnabled=true
            if(null != data){
                val result = data.getStringExtra("code")
                if (result != null && "" != result) {
                    L.d(TAG, "onActivityResult result=$result")
                    // The prefix test alone would also accept a host that merely begins with the
                    // expected name, so hasHost also requires that exact host.
                    if (result.startsWith("https://media.example") && hasHost(result, "media.example")) {
                        startActivity(
                            Intent(this, WebViewFullActivity::class.java).putExtra(
                                "url",
                                result
                            )
                        )
                        finish()
                    } else if (result.startsWith("https://service.example/app/app.html")
                        ||result.startsWith(Constants.SCAN_COMPARISON)) {
                        // A missing protocol parameter makes the cast to String throw. That lands
                        // in the outer catch and shows tcpCancelDialog instead of the QR error
                        // toast.
                        val uri= Uri.parse(result);
                        try {
                            val protocol=uri.getQueryParameter("protocol") as String
                            if(protocol.trim()!="omnienjoy"){
                                L.e(TAG, "onActivityResult omnienjoy 扫码结果错误")
                                CustomToast.getInstance().showToastShort(R.string.txt_qrcode_error)
                                finish()
                                return
                            }
                            // Each later parameter is read in its own try, so a missing or
                            // non-numeric value leaves that field at its Device default and
                            // reading goes on. For example, devType "x" fails toInt, and devType
                            // keeps its default.
                            val device = Device()
                            try{
                                device.devType= (uri.getQueryParameter("devType") as String).trim().toInt()
                            }catch (_:Exception){

                            }
                            try{
                                device.btName = (uri.getQueryParameter("devName") as String).trim()
                            }catch (_:Exception){

                            }
                            try{
                                device.devModel = (uri.getQueryParameter("devModel") as String).trim()
                            }catch (_:Exception){

                            }
                            try{
                                // ssid and p2pFlag depend on devType already being parsed, and
                                // they are read only when it is 1.
                                if(device.devType==1){
                                    device.devSsid = (uri.getQueryParameter("ssid") as String).trim()
                                }
                            }catch (_:Exception){}
                            try{
                                if(device.devType==1){
                                    device.p2pFlag = (uri.getQueryParameter("p2pFlag") as String).trim().toInt()
                                }
                            }catch (_:Exception){}
                            try{
                                device.pwd = (uri.getQueryParameter("pwd") as String).trim()
                                if (device.devType == 1) {
                                    // Builds btMac from pwd by reversing it, upper-casing it and
                                    // putting ":" between each pair of characters. For example, pwd
                                    // "ab12" becomes "21BA" and then "21:BA". This only happens
                                    // for devType 1.
                                    device.btMac = StringBuilder(device.pwd).reverse().toString()
                                        .uppercase(Locale.ROOT).chunked(2).joinToString(":")
                                }
                            }catch (_:Exception){}
                            try{
                                device.verCode = (uri.getQueryParameter("verCode") as String).trim().toInt()
                            }catch (_:Exception){}
                            try{
                                device.devId = (uri.getQueryParameter("devId") as String).trim()
                            }catch (_:Exception){}
                            try{
                                // This runs after the pwd step, so a devMac parameter, when
                                // present, replaces the btMac derived from pwd. Each pair of
                                // characters is separated by ":". For example, "a1b2" becomes "a1:b2".
                                device.btMac = (uri.getQueryParameter("devMac") as String).trim().chunked(2).joinToString(":")
                            }catch (_:Exception){}
                            try{
                                device.p2pMac = (uri.getQueryParameter("p2pMac") as String).trim()
                            }catch (_:Exception){}
                            try{
                                device.devIp = (uri.getQueryParameter("ip") as String).trim()
                            }catch (_:Exception){}
                            try{
                                device.devPort = (uri.getQueryParameter("port") as String).trim().toInt()

                            }catch (_:Exception){}
                            try{
                                device.verCode = (uri.getQueryParameter("verCode") as String).trim().toInt()
                            }catch (_:Exception){}
                            L.e(TAG,"device=$device");
                            // connectType 3 with isScan true marks a scanned device, in contrast
                            // to the 2 and false set in do_projectionCode.
                            device.connectType = 3
                            device.isScan = true
                            // Only devType 2 needs the network here. Offline, it returns errorCode
                            // 2 without connecting, and other types connect whether or not a
                            // network is present.
                            if(device.devType==2&&!Common.isNetConnection(this)){
                                this.intent.putExtra("errorCode", 2)
                                setResult(RESULT_OK, intent)
                            }else{
                                SDKEngine.INSTANCE.connect(device)
                            }
                            finish()

                        }catch (e:Exception){
                            // The dialog is shown only if it is not already showing. Confirming it
                            // dismisses it, disconnects the engine and finishes.
                            if(!tcpCancelDialog?.isShowing!!){
                                tcpCancelDialog?.show()
                                tcpCancelDialog?.setTitle(getString(R.string.txt_pc_version_low),getString(R.string.txt_see),true);
                                tcpCancelDialog?.setConfirmingClickListener { _ ->
                                    tcpCancelDialog?.dismiss()
                                    SDKEngine.INSTANCE.disconnect()
                                    finish()
                                }
                            }
                        }
                    }else if(result.startsWith("https://service.example") && hasHost(result, "service.example")){
                        // This branch is tested after the app page branch, so links with that
                        // page's prefix never reach here. Any other https link on that exact host
                        // opens in WebViewFullActivity.
                        startActivity(
                            Intent(this, WebViewFullActivity::class.java).putExtra(
                                "url",
                                result
                            )
                        )
                        finish()
                    } else {
                        // Any other scanned text gets the QR error toast and closes the screen.
                        L.e(TAG, "onActivityResult 扫码结果错误")
                        CustomToast.getInstance().showToastShort(R.string.txt_qrcode_error)
                        finish()
                    }
                }
            }else{
                this.finish()
            }
        }
    }

    /**
     * Both checks ignore case, so a host written in capitals still matches. A URI with no host
     * fails, because host.equals(null) is false.
     */
    private fun hasHost(url: String, host: String): Boolean {
        val uri = Uri.parse(url)
        return "https".equals(uri.scheme, ignoreCase = true) && host.equals(uri.host, ignoreCase = true)
    }

    /**
     * Blocks the calling thread for 50 ms between hiding the keyboard and finishing.
     */
    fun onBack(view: View) {
        KeyboardktUtils.hideKeyboard(edtCode!!)
        try {
            Thread.sleep(50)
            finish()
        } catch (_: java.lang.Exception) {
        }
    }

    /**
     * The "type" extra picks the starting mode. A value of 1 goes straight to the camera
     * permission and scanner, and any other value focuses the code field and opens the keyboard.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onImBar(false)
        setContentView(R.layout.activity_scan_or_input_code)

        val type = intent.getIntExtra("type", 0)
        height = intent.getIntExtra("height", 102)
        val rlMain: RelativeLayout? = findViewById(R.id.scanOrInputCode)
        // lp is the root's own params object, so setting topMargin changes the layout in place
        // before it is first laid out.
        val lp = rlMain?.layoutParams as LinearLayoutCompat.LayoutParams
        lp.topMargin = height

        tcpCancelDialog = CommonDialog(this)

        edtCode = findViewById(R.id.edtCode)

        // setTextSize(float) takes sp, so the dimension, which is in pixels, goes through
        // Common.px2sp first.
        val fontSize15 = resources.getDimension(R.dimen.al_wdh_size_15dp)
        edtCode?.setTextSize(Common.px2sp(this, fontSize15))

        val paint = edtCode?.getPaint()
        // 设置字体样式为描边
        paint?.style = Paint.Style.FILL_AND_STROKE
        // Stroke 0 with size 15dp is the empty-field style, and onTextChanged switches to 20dp
        // with stroke 1.2 once there is text.
        paint?.strokeWidth = 0f

        if (type == 1) {
            requestPower()
        } else {
            edtCode?.isFocusable = true
            edtCode?.isFocusableInTouchMode = true
            edtCode?.requestFocus()
            KeyboardktUtils.showKeyboard(this)
        }

        edtCode?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Switches between the empty-field style and the typed style on every change, then
            // decides whether to submit.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val length = s?.length!!
                if (length > 0) {
                    val fontSize20 = resources.getDimension(R.dimen.al_wdh_size_20dp)
                    edtCode?.setTextSize(Common.px2sp(this@ScanOrInputCodeActivity, fontSize20))
                    val paint = edtCode?.getPaint()
                    // 设置字体样式为描边
                    paint?.style = Paint.Style.FILL_AND_STROKE
                    paint?.strokeWidth = 1.2f
                } else {
                    val fontSize15 = resources.getDimension(R.dimen.al_wdh_size_15dp)
                    edtCode?.setTextSize(Common.px2sp(this@ScanOrInputCodeActivity, fontSize15))
                    val paint = edtCode?.getPaint()
                    // 设置字体样式为描边
                    paint?.style = Paint.Style.FILL_AND_STROKE
                    paint?.strokeWidth = 0f
                }

                // Submits automatically once the text has 7 or more characters and does not end in
                // a space. For example, "123 456" has length 7 and ends in '6', so getDeviceInfo
                // gets "123456", while "123456 " waits. Each later edit that meets the condition
                // submits again.
                if (s.length >= 7 && !TextUtils.equals(s[s.length - 1].toString(), " ")) {
                    // The broadcast carries the text trimmed at its ends with inner spaces kept,
                    // unlike the code sent in the request.
                    val intent = Intent("com.beltenor.mechrevo.android.connectCode")
                    intent.putExtra("connect_code", s.toString().trim())
                    sendBroadcast(intent)

                    KeyboardktUtils.hideKeyboard(edtCode!!)

                    getDeviceInfo(s.toString().replace(" ", ""))
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        edtCode?.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // The Done key needs at least 7 characters to submit. A shorter, non-empty entry
                // finishes with errorCode 1, and an empty field only shows a toast.
                if (v.text.length >= 7) {
                    val intent = Intent("com.beltenor.mechrevo.android.connectCode")
                    intent.putExtra("connect_code", v.text.toString().trim())
                    sendBroadcast(intent)
                    KeyboardktUtils.hideKeyboard(edtCode!!)

                    getDeviceInfo(v.text.toString().replace(" ", ""))
                } else if (v.text.isNotEmpty()) {
                    val intent = this.intent
                    KeyboardktUtils.hideKeyboard(edtCode!!)
                    intent.putExtra("errorCode", 1)
                    setResult(RESULT_OK, intent)
                    this.finish()
                } else {
                    CustomToast.getInstance()
                        .showToastShort(getString(R.string.txt_place_input_connect_code))
                }
                // Returning true consumes the Done action so the default IME handling does not
                // also run.
                return@setOnEditorActionListener true
            }
            // Editor actions other than Done are left to the default handling.
            false
        }
    }

    // 扫码
    fun onGoScan(view: View) {
        // Takes the same permission and scan path that onCreate takes for type 1.
        requestPower()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            // An empty grantResults takes the denial branch and does not open the scanner. Code 1
            // comes from the direct request, and denying it opens the app's system settings page.
            1 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Both codes act the same on a grant: the snackbar is removed and the scanner
                // starts with 1005, whose result onActivityResult handles.
                snackbar?.dismiss()
                startActivityIfNeeded(Intent(this,ScanQrActivity::class.java),1005)
            } else {
                Toast.makeText(this, "请到权限管理里面设置允许使用相机", Toast.LENGTH_LONG).show()
                finish()
                // finish is called before the settings page starts, so returning from settings
                // does not come back to this screen.
                val intent = Intent()
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                val uri = Uri.fromParts("package", this.packageName, null)
                intent.data = uri
                this.startActivity(intent)
            }

            // Code 2 comes from the rationale dialog's positive button. A denial here only shows a
            // toast and finishes, without opening settings.
            2 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                snackbar?.dismiss()
                startActivityIfNeeded(Intent(this,ScanQrActivity::class.java),1005)
            } else {
                try {
                    Toast.makeText(this, "扫描二维码需要允许使用相机", Toast.LENGTH_LONG).show()
                    this.finish()
                }catch (_: Exception){
                }
            }
        }
    }

    /**
     * The arguments are ignored, so every caller, finish included, gets no enter or exit
     * animation.
     */
    override fun overridePendingTransition(enterAnim: Int, exitAnim: Int) {
        super.overridePendingTransition(0, 0)
    }

    /**
     * There are three outcomes. With the permission already held, the scanner starts at once with
     * no snackbar. When a rationale is due, a dialog that cannot be cancelled either requests with
     * code 2 and shows the snackbar, or shows a toast and finishes. Otherwise the permission is
     * requested with code 1 and the snackbar is shown.
     */
    fun requestPower() {
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.CAMERA
                )
            ) {
                val label = getString(applicationInfo.labelRes)
                val builder = AlertDialog.Builder(this)
                builder.setTitle(
                    String.format(
                        getString(com.beltenor.common.R.string.txt_camera_title),
                        label
                    )
                )
                builder.setMessage(getString(com.beltenor.common.R.string.txt_camera_hint))
                builder.setCancelable(false)
                builder.setPositiveButton(R.string.txt_to_set) { _, _ ->
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.CAMERA),
                        2
                    )
                    onShowSnackBar()
                }
                builder.setNegativeButton(R.string.txt_cancel) { _, _ ->
                    Toast.makeText(this, "扫描二维码需要允许使用相机", Toast.LENGTH_LONG).show()
                    finish()
                }
                val dialog = builder.create()
                dialog.show()
            } else {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), 1)
                onShowSnackBar()
            }
        } else {
            startActivityIfNeeded(Intent(this,ScanQrActivity::class.java),1005)
        }
    }
}
