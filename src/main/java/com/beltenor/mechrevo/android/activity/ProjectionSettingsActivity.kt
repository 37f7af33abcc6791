/*
 * Shows and edits projection settings kept in PreferenceUtils (image quality, frame rate, encoding
 * and control mode), the Bluetooth MAC and device name, and the overlay and battery-exemption
 * states. onCreate reads each stored int and turns it into a label through the matching show*
 * helper. Each onCheck* handler opens a ProjectionSettingWindow preselected with the stored value,
 * writes the chosen value back under the same key and refreshes the label. The permission rows
 * open system settings with request codes 1002 and 1007, and onActivityResult checks the state
 * again on return. One SetDeviceNameDialog, built in onCreate, handles both MAC and name edits.
 */
package com.beltenor.mechrevo.android.activity

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.text.HtmlCompat
import com.beltenor.common.AndroidUtil
import com.beltenor.common.AppConfigure
import com.beltenor.common.L
import com.beltenor.common.PreferenceUtils
import com.beltenor.engine.SDKEngine
import com.beltenor.mechrevo.android.R
import com.beltenor.mechrevo.android.dialog.ProjectionSettingWindow
import com.beltenor.mechrevo.android.dialog.SetDeviceNameDialog
import com.beltenor.mechrevo.android.viewModel.view.CustomMediumTextView
import com.beltenor.mechrevo.android.viewModel.view.CustomToast

class ProjectionSettingsActivity : BaseActivity() {

    private val TAG:String = "tagProjectionSettingsActivity"

    /**
     * Assigned in onCreate; onSetBtMac and onUpdateDeviceName read it, so calling them before
     * onCreate throws UninitializedPropertyAccessException.
     */
    private lateinit var setBtNameDialog: SetDeviceNameDialog

    /**
     * These lazy view lookups run findViewById on first access, so they must not be touched before
     * setContentView in onCreate.
     */
    private val tuningState:CustomMediumTextView by lazy {
        findViewById(R.id.tuningState)
    }

    private val tvRate:CustomMediumTextView by lazy {
        findViewById(R.id.tvRate)
    }

    private val tvEncodeFormat:CustomMediumTextView by lazy {
        findViewById(R.id.tvEncodeFormat)
    }

    private val tvDeviceName:AppCompatTextView by lazy {
        findViewById(R.id.tvDeviceName)
    }

    private val tvMacSet:CustomMediumTextView by lazy {
        findViewById(R.id.tvMacSet)
    }

    private val tvControlMode:CustomMediumTextView by lazy {
        findViewById(R.id.tvControlMode)
    }

    private val tvFloatingWindowPermission:CustomMediumTextView by lazy {
        findViewById(R.id.tvFloatingWindowPermission)
    }

    private val llFloatWinPer:LinearLayoutCompat by lazy {
        findViewById(R.id.llFloatWinPer)
    }

    private val tvPowerStrategy:CustomMediumTextView by lazy {
        findViewById(R.id.tvPowerStrategy)
    }

    /**
     * Last name shown and saved; used to skip confirmations that do not change it and to prefill
     * the name dialog.
     */
    var deviceName:String = ""

    @SuppressLint("MissingPermission")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onImBar(false)
        setContentView(R.layout.activity_projection_settings)

        //设置bar
        val statusBarHeight = AndroidUtil.getStatusBarHeight(this)
        val rlBar = findViewById<RelativeLayout>(R.id.rlBar)
        // The bar's top margin is set to the status bar height so the bar sits below it; the cast
        // requires the bar's parent to be a LinearLayoutCompat.
        val rlBarLayoutParams = rlBar?.layoutParams as LinearLayoutCompat.LayoutParams
        rlBarLayoutParams.topMargin = statusBarHeight
        rlBar.layoutParams = rlBarLayoutParams

        //返回
        val btnBack = rlBar.findViewById<AppCompatImageButton>(R.id.btnBack)
        val tvTitle = rlBar.findViewById<CustomMediumTextView>(R.id.tvTitle)

        //title
        tvTitle.text = getString(R.string.txt_projection_settings)
        btnBack.setOnClickListener { finish() }

        // With overlay permission already granted, the row is disabled so a tap does not reopen
        // the settings screen.
        if (Settings.canDrawOverlays(this)){
            llFloatWinPer.isEnabled = false
            tvFloatingWindowPermission.text = getString(R.string.txt_have_set)
        }

        val mPowerManager = getSystemService(POWER_SERVICE) as PowerManager
        if (mPowerManager.isIgnoringBatteryOptimizations(packageName)) {//判断是否在电池优化白名单中
            tvPowerStrategy.text = getString(R.string.txt_have_set)
        } else {
            tvPowerStrategy.text = ""
        }

        // The defaults (2, 1, 1, 1) must match those in the onCheck* handlers, so the label and
        // the preselected item agree when nothing is stored.
        showTuningState(PreferenceUtils.getInt("tuning_state",2))
        showRateState(PreferenceUtils.getInt("fps_rate_state",1))
        showEncodeFormatState(PreferenceUtils.getInt("encode_format",1))

        showControlMode(PreferenceUtils.getInt("control_mode",1))

        tvMacSet.text = AppConfigure.getBtMac()

        deviceName = AppConfigure.getBtName().toString()
        tvDeviceName.text = deviceName

        setBtNameDialog = SetDeviceNameDialog(this)

        setBtNameDialog.setOnDialogClick(object :SetDeviceNameDialog.onDialogClick{
            override fun onConfirming(btName: String, isMac:Boolean) {

                // A MAC is shown and passed to AppConfigure.boundResult without an empty check;
                // only the name branch below rejects empty input.
                if (isMac){
                    tvMacSet.text = btName
                    AppConfigure.boundResult(btName)
                }else{
                    if (TextUtils.isEmpty(btName) || btName == ""){
                        CustomToast.getInstance().showToastShort(getString(R.string.txt_please_device_name))
                        return
                    }

                    // Only a changed name is saved and pushed to SDKEngine.updateDeviceName;
                    // confirming the same name does nothing and shows no toast.
                    if (deviceName != btName){
                        tvDeviceName.text = btName
                        deviceName = btName

                        AppConfigure.setBtName(btName)

                        SDKEngine.INSTANCE.updateDeviceName()
                        CustomToast.getInstance().showToastShort(getString(R.string.txt_modification_device_name_success))
                    }
                }
            }

        })

    }

    /**
     * 1007 and 1002 match the request codes used by the battery and overlay screens. The final
     * check runs for every result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        L.d(TAG, "requestCode:$requestCode,resultCode:$resultCode,data:${data?.data}")
        when (requestCode) {
            1007 -> {
                val mPowerManager = getSystemService(POWER_SERVICE) as PowerManager
                if (!mPowerManager.isIgnoringBatteryOptimizations(packageName)) {//判断是否在电池优化白名单中
                    tvPowerStrategy.text = ""
                } else {
                    tvPowerStrategy.text = getString(R.string.txt_have_set)
                }
            }
            1002 -> {
                if (Settings.canDrawOverlays(this)){
                    llFloatWinPer.isEnabled = false
                    tvFloatingWindowPermission.text = getString(R.string.txt_have_set)
                }
            }
        }
        val mPowerManager = getSystemService(POWER_SERVICE) as PowerManager
        // save_screen_alive is set true once both grants hold; nothing here sets it back to false.
        if (Settings.canDrawOverlays(this) && mPowerManager.isIgnoringBatteryOptimizations(packageName)) {
          PreferenceUtils.applyBoolean("save_screen_alive",true)
        }
    }

    /**
     * True when this package is on the system's battery-optimization exemption list.
     */
    private fun isIgnoringBatteryOptimizations(): Boolean {
        val mPowerManager = getSystemService(POWER_SERVICE) as PowerManager
        return mPowerManager.isIgnoringBatteryOptimizations(packageName)
    }

    @SuppressLint("BatteryLife")
    private fun requestIgnoreBatteryOptimizations() {
        val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
        intent.data = Uri.parse("package:$packageName")
        startActivityForResult(intent, 1007)
    }

    /**
     * 1 maps to HD, 2 to medium and 3 to low; any other value leaves the label as it was.
     */
    private fun showTuningState(state:Int){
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
    }

    /**
     * Stored codes are not frame rates: -1 shows 20, 1 shows 30, 2 shows 60 and 3 shows 120. A
     * stored 0 matches no case and changes nothing.
     */
    private fun showRateState(state:Int){
        when (state) {
            -1 -> {
                tvRate.text = getString(R.string.txt_rate20)
            }
            1 -> {
                tvRate.text = getString(R.string.txt_rate30)
            }
            2 -> {
                tvRate.text = getString(R.string.txt_rate60)
            }
            3 -> {
                tvRate.text = getString(R.string.txt_rate120)
            }
        }
    }

    /**
     * Only 1 means H.264; every other value shows the H.265 label, which is parsed as HTML so
     * markup in that string resource displays styled.
     */
    private fun showEncodeFormatState(state:Int){
        when (state) {
            1 -> {
                tvEncodeFormat.text = getString(R.string.txt_h264)
            }
            else -> {
                val spanned: Spanned = HtmlCompat.fromHtml(getString(R.string.txt_h265), HtmlCompat.FROM_HTML_MODE_LEGACY)
                tvEncodeFormat.text = spanned
            }
        }
    }

    /**
     * 1 shows touch; every other value shows mouse.
     */
    private fun showControlMode(state:Int){
        when (state) {
            1 -> {
                tvControlMode.text = getString(R.string.txt_touch)
            }
            else -> {
                tvControlMode.text = getString(R.string.txt_mouse)
            }
        }
    }

    /**
     * The (View) signature matches the form used by XML onClick handlers. A new window is built
     * for each tap and anchored to the tapped view. The listener stores the picked state and then
     * relabels, so a later onCheckTuning preselects it.
     */
    fun onCheckTuning(view:View){
        val projectionSettingWindow = ProjectionSettingWindow(this)
        projectionSettingWindow.show(view)
        projectionSettingWindow.setTitle(getString(R.string.txt_image_quality))

        projectionSettingWindow.setCurrentTuning(PreferenceUtils.getInt("tuning_state",2))

        projectionSettingWindow.setOnOkListener(object : ProjectionSettingWindow.OnItemListener{
            override fun onItemListener(state: Int) {
                PreferenceUtils.applyInt("tuning_state",state)
                showTuningState(state)
            }
        })
    }

    /**
     * Same flow as onCheckTuning for fps_rate_state. The picked state is stored as is, so it must
     * be one of the codes showRateState handles, such as 2 for 60.
     */
    fun onCheckRate(view:View){
        val projectionSettingWindow = ProjectionSettingWindow(this)
        projectionSettingWindow.show(view)
        projectionSettingWindow.setTitle(getString(R.string.txt_image_frame_rate))

        projectionSettingWindow.setCurrentTuning(PreferenceUtils.getInt("fps_rate_state",1))

        projectionSettingWindow.setOnOkListener(object : ProjectionSettingWindow.OnItemListener{
            override fun onItemListener(state: Int) {
                PreferenceUtils.applyInt("fps_rate_state",state)
                showRateState(state)
            }
        })
    }

    /**
     * Same flow for encode_format. Any state other than 1 displays as H.265.
     */
    fun onCheckEncodeFormat(view:View){
        val projectionSettingWindow = ProjectionSettingWindow(this)
        projectionSettingWindow.show(view)
        projectionSettingWindow.setTitle(getString(R.string.txt_projection_code))

        projectionSettingWindow.setCurrentTuning(PreferenceUtils.getInt("encode_format",1))

        projectionSettingWindow.setOnOkListener(object : ProjectionSettingWindow.OnItemListener{
            override fun onItemListener(state: Int) {
                PreferenceUtils.applyInt("encode_format",state)
                showEncodeFormatState(state)
            }
        })
    }

    /**
     * Same flow for control_mode. Any state other than 1 displays as mouse.
     */
    fun onCheckMouse(view:View){
        val projectionSettingWindow = ProjectionSettingWindow(this)
        projectionSettingWindow.show(view)
        projectionSettingWindow.setTitle(getString(R.string.txt_control_local_mode))

        projectionSettingWindow.setCurrentTuning(PreferenceUtils.getInt("control_mode",1))

        projectionSettingWindow.setOnOkListener(object : ProjectionSettingWindow.OnItemListener{
            override fun onItemListener(state: Int) {
                PreferenceUtils.applyInt("control_mode",state)
                showControlMode(state)
            }

        })
    }

    /**
     * Opens this package's overlay-permission screen; onActivityResult handles the return under
     * 1002.
     */
    fun onFloatWindowPermission(view:View){
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName"))
        startActivityForResult(intent, 1002)
    }

    @SuppressLint("BatteryLife")
    fun onPowerSavingStrategy(view:View){
        // When the package is already exempt, tapping does nothing.
        try {
            val mPowerManager = getSystemService(POWER_SERVICE) as PowerManager

            if (!mPowerManager.isIgnoringBatteryOptimizations(packageName)) {//判断是否在电池优化白名单中
                val intent = Intent()
                intent.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                intent.data = Uri.parse("package:$packageName")
                startActivityForResult(intent, 1007)
            }
        } catch (e: Exception) {
            // If starting the system request throws on a Huawei device, the vendor's own
            // protection screen is opened instead; a failure there is ignored, and on other brands
            // the exception is dropped.
            if ("HUAWEI" == Build.BRAND || Build.MANUFACTURER == "HUAWEI"){
                try {
                    val intent = Intent(Intent.ACTION_MAIN)
                    intent.addCategory(Intent.CATEGORY_LAUNCHER)
                    val comp = ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity")
                    intent.component = comp
                    startActivity(intent)
                }catch (e1:Exception){
                }
            }
        }
    }

    fun onSetBtMac(view:View){
        // setMac runs after show and switches the dialog to MAC entry, so its confirmation arrives
        // with isMac true.
        setBtNameDialog.show()
        setBtNameDialog.setMac()
    }

    fun onUpdateDeviceName(view:View){
        setBtNameDialog.show()
        // The current name is passed through AndroidUtil.splitString with 13 before it prefills
        // the dialog; confirmation is handled by the callback set in onCreate.
        setBtNameDialog.setBtName(AndroidUtil.splitString(deviceName, 13))
    }

}
