/*
 * Drives a setup screen for Bluetooth control of the SDK's current device. The screen has three
 * steps: turning Bluetooth on, storing a Bluetooth address, and pairing. A toggle button then
 * opens or closes the control link. changeView rebuilds the step rows from the adapter state,
 * AppConfigure's stored address and the bond state of the device's btMac; it runs on resume, on
 * adapter on/off broadcasts and after the phone picker closes. Row handlers set checkType and go
 * through onCheckPermissions, while opening control goes to SDKEngine and comes back through
 * BtPairCallback, whose helpers update the button on the UI thread. A JSON list under one
 * preference key records, per devId, whether the auto-open option was on.
 */
package com.beltenor.mechrevo.android.activity

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.app.ActivityCompat
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.beltenor.common.AndroidUtil
import com.beltenor.common.AppConfigure
import com.beltenor.common.L
import com.beltenor.common.PreferenceUtils
import com.beltenor.engine.BtPairMsgCallBack
import com.beltenor.engine.SDKEngine
import com.beltenor.engine.entity.Device
import com.beltenor.mechrevo.android.R
import com.beltenor.mechrevo.android.dialog.CheckPhoneWindow
import com.beltenor.mechrevo.android.dialog.CommonDialog
import com.beltenor.mechrevo.android.entity.BtPairEntity
import com.beltenor.mechrevo.android.entity.HidControlMacEntity
import com.beltenor.mechrevo.android.utils.PermissionsListUtil
import com.beltenor.mechrevo.android.viewModel.view.CustomMediumTextView
import com.beltenor.mechrevo.android.viewModel.view.CustomToast
import java.util.Locale

class SmartControlActivity : BaseActivity() {
    /**
     * Created and registered in onCreate for adapter state broadcasts; only the STATE_ON and
     * STATE_OFF broadcasts trigger a redraw.
     */
    private lateinit var myBroadcastReceiver: MyBroadcastReceiver
    private lateinit var ivNagvisBluetooth: AppCompatImageView
    private lateinit var txtToOpen: AppCompatTextView
    private lateinit var rlToOpenBt: RelativeLayout
    private lateinit var rlToSetBt: RelativeLayout
    private lateinit var ivBluetoothSet: AppCompatImageView
    private lateinit var txtToSet: AppCompatTextView
    private lateinit var rlToPairBt: RelativeLayout
    private lateinit var ivToPairBt: AppCompatImageView
    private lateinit var txtPairBt: AppCompatTextView
    lateinit var llAutoOpen: LinearLayoutCompat
    lateinit var txtImmediately: AppCompatTextView
    lateinit var ivControlCheck: AppCompatImageView

    private lateinit var snackbar: Snackbar

    /**
     * Resolved on first use from the application context rather than the activity; every later
     * read returns that same adapter.
     */
    private val bluetoothAdapter: BluetoothAdapter by lazy {
        val bluetoothManager =
            AppConfigure.getContext().getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
        bluetoothManager.adapter
    }

    val TAG = "tagSmartControlActivity"
    /**
     * Built during construction with a reference to this activity and handed to SDKEngine in
     * onCreate; its handlers read lateinit views, so they depend on onCreate having assigned them.
     */
    private val btPairMsgCallBack: BtPairMsgCallBack = BtPairCallback(this)
    /**
     * Each entry is checked in onCheckPermissions; among the missing ones, only fine location and
     * Bluetooth connect decide whether a request is made.
     */
    private val PERMISSIONS: Array<String> = PermissionsListUtil.btPermissions

    /**
     * Shared by showPair, which lists bonded phones, and showBtPairList, which lists the SDK's
     * entries; its OK listener is set once in onCreate.
     */
    lateinit var checkPhoneWindow: CheckPhoneWindow

    //1：打开蓝牙，2：配对，3：立即开启控制
    private var checkType: Int = 0

    /**
     * True while control is open. It is set from the launching intent, set or cleared by
     * onPairSuccess, and cleared by onFalse and closeHid. setResult reports it back as the isPair
     * extra.
     */
    var isOpenControl = false
    /**
     * Set by closeHid before disconnecting and cleared when opening starts, so that
     * resetConnectButton can skip its error toast after a close the user asked for.
     */
    var isCloseHid = false

    /**
     * Refreshes the three setup rows. Row one follows the adapter state, row two whether
     * AppConfigure holds a Bluetooth address, and row three the bond state of the SDK device's
     * btMac. With no current device, row three keeps whatever it showed before. onOpenImmediately
     * reads these labels back, so they also serve as the screen's state.
     */
    @SuppressLint("MissingPermission")
    private fun changeView() {
        if (isBleEnabled()) {
            ivNagvisBluetooth.setImageResource(R.drawable.svg_round_checked)
            txtToOpen.text = getString(R.string.txt_control_opened_cases)
            rlToOpenBt.isEnabled = false
        } else {
            ivNagvisBluetooth.setImageResource(R.drawable.svg_right)
            txtToOpen.text = getString(R.string.txt_to_open)
            rlToOpenBt.isEnabled = true
        }
        if (!TextUtils.isEmpty(AppConfigure.getBtMac())
                    && AppConfigure.getBtMac() != ""
            ) {
            rlToSetBt.isEnabled = true
            ivBluetoothSet.setImageResource(R.drawable.svg_round_checked)
            txtToSet.text = getString(R.string.txt_have_set)
        } else {
            rlToSetBt.isEnabled = true
            ivBluetoothSet.setImageResource(R.drawable.svg_right)
            txtToSet.text = getString(R.string.txt_to_set)
        }
        val dev = SDKEngine.INSTANCE.currentDevice
        if (null != dev) {
            if (TextUtils.isEmpty(dev.btMac)) {
                rlToPairBt.isEnabled = true

                ivToPairBt.setImageResource(R.drawable.svg_right)
                txtPairBt.text = getString(R.string.txt_to_pair)
            } else {
                try {
                    // 无分隔符的地址转换为 XX:XX:XX 形式
                    if (!dev.btMac.contains(":")) {
                        // Example: "A1B2C3D4E5F6" becomes "A1:B2:C3:D4:E5:F6". The result is
                        // written back into the shared device object, so later reads see the colon
                        // form.
                        dev.btMac = dev.btMac.chunked(2).joinToString(":")
                    }
                    // getRemoteDevice throws for an address that is not in valid colon form; the
                    // catch below turns that into the unpaired look.
                    val device = bluetoothAdapter.getRemoteDevice(
                        dev
                            .btMac
                    )
                    // Only BOND_BONDED counts as paired; BOND_BONDING and BOND_NONE both show the
                    // pair prompt.
                    val status = device.bondState
                    if (status == BluetoothDevice.BOND_BONDED) {
                        rlToPairBt.isEnabled = true
                        ivToPairBt.setImageResource(R.drawable.svg_round_checked)
                        txtPairBt.text = getString(R.string.txt_have_pair)
                    } else {
                        rlToPairBt.isEnabled = true
                        ivToPairBt.setImageResource(R.drawable.svg_right)
                        txtPairBt.text = getString(R.string.txt_to_pair)
                    }
                } catch (e: Exception) {
                    L.e(TAG, "Exception e:" + e.message)
                    rlToPairBt.isEnabled = true
                    ivToPairBt.setImageResource(R.drawable.svg_right)
                    txtPairBt.text = getString(R.string.txt_to_pair)
                }
            }
        }
    }

    /**
     * Turns control off for the current device and does nothing when there is none. The button
     * returns to its open style, the auto-open row is shown again, and this device's stored entry
     * gets isOpenControl false. An empty preference is left untouched, and a list with no matching
     * entry is written back unchanged.
     */
    private fun closeHid() {
        if (null != SDKEngine.INSTANCE.currentDevice) {
            isOpenControl = false
            txtImmediately.isEnabled = false
            // Set before the disconnect, so that a resetConnectButton running afterwards treats
            // the drop as requested and shows no error toast.
            isCloseHid = true
            SDKEngine.INSTANCE.disconnectHid()
            txtImmediately.isEnabled = true
            txtImmediately.text = getString(R.string.txt_open_immediately_pair)
            txtImmediately.setTextColor(getColor(R.color.white))
            txtImmediately.setBackgroundDrawable(getDrawable(R.drawable.btn_next))
            llAutoOpen.visibility = View.VISIBLE
            val stringMacs = PreferenceUtils.getString(
                "save_screen_recode_mac_list", ""
            )

            if (!TextUtils.isEmpty(stringMacs)) {
                val type = object : TypeToken<ArrayList<HidControlMacEntity>>() {
                }.type
                val macEntities: ArrayList<HidControlMacEntity> = Gson().fromJson(stringMacs, type)
                // Entries are matched by devId, and only the first match is changed.
                for (macEntity in macEntities) {
                    L.i(TAG, "stringMacs=${macEntity.devId}")
                    if (SDKEngine.INSTANCE.currentDevice?.devId == macEntity.devId) {
                        macEntity.isOpenControl = false
                        break
                    }
                }
                PreferenceUtils.applyString(
                    "save_screen_recode_mac_list",
                    Gson().toJson(macEntities)
                )
            }
        }
    }

    /**
     * Click handler for the auto-open checkbox: the clicked view's activated flag is toggled and
     * copied to ivControlCheck. Unchecking clears isOpenControl for this device in the stored list
     * at once. Checking is only saved later, by showControlOpened once control actually opens.
     */
    fun onCheckControl(view: View) {
        view.isActivated = !view.isActivated
        ivControlCheck.isActivated = view.isActivated
        if (!ivControlCheck.isActivated) {
            val stringMacs = PreferenceUtils.getString(
                "save_screen_recode_mac_list", ""
            )
            if (!TextUtils.isEmpty(stringMacs)) {
                val type = object : TypeToken<ArrayList<HidControlMacEntity>>() {
                }.type
                val macEntities: ArrayList<HidControlMacEntity> = Gson().fromJson(stringMacs, type)
                for (macEntity in macEntities) {
                    L.i(TAG, "stringMacs=${macEntity.devId}")
                    if (SDKEngine.INSTANCE.currentDevice?.devId == macEntity.devId) {
                        macEntity.isOpenControl = false
                        break
                    }
                }
                PreferenceUtils.applyString(
                    "save_screen_recode_mac_list",
                    Gson().toJson(macEntities)
                )
            }
        }
    }

    /**
     * Counts as available only when the adapter is enabled and reports STATE_ON, so an adapter
     * that is still turning on reads as off.
     */
    private fun isBluetoothAvailable(): Boolean {
        return null != bluetoothAdapter && bluetoothAdapter.isEnabled && bluetoothAdapter.state == BluetoothAdapter.STATE_ON
    }

    fun isBleEnabled(): Boolean {
        return isBluetoothAvailable()
    }

    /**
     * Gate for the Bluetooth and pair rows. When permissions are missing, the request with code
     * 123 and the snackbar happen only if fine location or Bluetooth connect is among them; the
     * pending action then resumes from onRequestPermissionsResult. With everything granted,
     * checkType 1 asks the system to enable Bluetooth if it is off, and checkType 2 opens the
     * phone list. Other values do nothing here.
     */
    private fun onCheckPermissions() {
        val deniedPermissions: MutableList<String> = ArrayList()
        var needLocation = false
        for (perm in PERMISSIONS) {
            if (ActivityCompat.checkSelfPermission(
                    this,
                    perm
                )
                    != PackageManager.PERMISSION_GRANTED
            ) {
                L.e(TAG, "onCheckPermissions perm=$perm")
                deniedPermissions.add(perm)
                if (Manifest.permission.ACCESS_FINE_LOCATION == perm) {
                    needLocation = true
                }
                if (Manifest.permission.BLUETOOTH_CONNECT == perm) {
                    needLocation = true
                }
            }
        }
        if (deniedPermissions.size > 0) {
            if (needLocation) {
                if (!deniedPermissions.isEmpty()) {
                    ActivityCompat.requestPermissions(
                        this,
                        deniedPermissions.toTypedArray(), 123
                    )
                }
                // Shown right after the request, so snackbar is always initialized before
                // onRequestPermissionsResult dismisses it for code 123.
                onShowSnackBar()
            }
        } else {
            if (checkType == 1) {
                if (!isBleEnabled()) {
                    try {
                        val openBluetooth =
                            Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                        // Only launched while the adapter is off; the row later refreshes through
                        // the STATE_ON broadcast or onResume.
                        startActivityIfNeeded(openBluetooth, 100)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } else if (checkType == 2) {
                showPair()
            }
        }
    }

    /**
     * 弹出缺少定位权限提示
     */
    private fun onShowSnackBar() {
        // Builds a banner from the shared snack bar layout, filled with this app's icon and label,
        // and pins it to the top just below the status bar.
        val appName = getString(applicationInfo.labelRes)
        val iconRes = applicationInfo.icon
        val inflate =
            LayoutInflater.from(this).inflate(com.beltenor.common.R.layout.layout_snack_bar, null)
        val ivAppIcon = inflate.findViewById<AppCompatImageView>(com.beltenor.common.R.id.ivAppIcon)
        ivAppIcon.setImageResource(iconRes)
        val title = inflate.findViewById<AppCompatTextView>(com.beltenor.common.R.id.title)
        title.text =
            String.format(getString(com.beltenor.common.R.string.txt_app_need_location_permission_title), appName)
        val tvMsg = inflate.findViewById<AppCompatTextView>(com.beltenor.common.R.id.tvMsg)
        tvMsg.text = getString(com.beltenor.common.R.string.txt_app_need_location_permission_hint)
        // rlToOpenBt only serves to find a parent for the snackbar. LENGTH_INDEFINITE keeps it up
        // until onRequestPermissionsResult dismisses it.
        snackbar = Snackbar.make(rlToOpenBt, "", Snackbar.LENGTH_INDEFINITE)
        val snackView = snackbar.view
        (snackView as Snackbar.SnackbarLayout).addView(inflate, 0)
        snackView.setBackgroundColor(Color.TRANSPARENT)
        // -2 is WRAP_CONTENT for both width and height.
        val layoutParams2 = LinearLayoutCompat.LayoutParams(-2, -2)
        layoutParams2.topMargin = AndroidUtil.getStatusBarHeight(this)
        layoutParams2.gravity = Gravity.TOP
        snackView.setLayoutParams(layoutParams2)
        snackbar.show()
    }

    /**
     * 权限请求返回后关闭提示并重新检查权限
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        L.e(
            TAG,
            "onRequestPermissionsResult->requestCode:" + requestCode + " " + grantResults.size
        )
        // The snackbar is dismissed. Only when everything was granted does the check run again, so
        // the pending checkType action proceeds; a denial is not asked again until the user taps.
        if (requestCode == 123) {
            snackbar.dismiss()
            if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                onCheckPermissions()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Redraws on every return, which covers Bluetooth or pairing changes made in system
        // settings while the screen was away.
        changeView()
    }

    /**
     * Wires up the title bar, the views and the receiver. It restores the auto-open checkbox for
     * the current device from the stored list. It then styles the control button from the
     * isOpenControl extra: the close style when true, or the open style plus the auto-open row
     * when false.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onImBar(false)
        setContentView(R.layout.activity_smart_control)
        // A missing extra means control is treated as closed.
        isOpenControl = intent.getBooleanExtra("isOpenControl", false)
        SDKEngine.INSTANCE.setBtPairMsgCallBack(btPairMsgCallBack)
        checkPhoneWindow = CheckPhoneWindow(this)
        val statusBarHeight: Int = AndroidUtil.getStatusBarHeight(this)
        val clBar = findViewById<RelativeLayout>(R.id.rlBar)
        val layoutParams = clBar.layoutParams as RelativeLayout.LayoutParams
        // Pushes the bar down by the status bar height so it sits below the status bar.
        layoutParams.topMargin = statusBarHeight
        clBar.layoutParams = layoutParams
        val btnBack = clBar.findViewById<AppCompatImageButton>(R.id.btnBack)
        val tvTitle = clBar.findViewById<CustomMediumTextView>(R.id.tvTitle)
        tvTitle.text = getString(R.string.txt_intelligent_counter_control)
        btnBack.setOnClickListener { view -> handleBackClick(this, view) }
        ivNagvisBluetooth = findViewById(R.id.ivNagvisBluetooth)
        txtToOpen = findViewById(R.id.txtToOpen)
        rlToOpenBt = findViewById(R.id.rlToOpenBt)
        rlToSetBt = findViewById(R.id.rlToSetBt)
        ivBluetoothSet = findViewById(R.id.ivBluetoothSet)
        txtToSet = findViewById(R.id.txtToSet)
        rlToPairBt = findViewById(R.id.rlToPairBt)
        ivToPairBt = findViewById(R.id.ivToPairBt)
        txtPairBt = findViewById(R.id.txtPairBt)
        llAutoOpen = findViewById(R.id.llAutoOpen)
        txtImmediately = findViewById(R.id.txtImmediately)
        ivControlCheck = findViewById(R.id.ivControlCheck)
        myBroadcastReceiver = MyBroadcastReceiver()
        val filter = IntentFilter()
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)

        val stringMacs = PreferenceUtils.getString(
            "save_screen_recode_mac_list", ""
        )

        // Only the first entry whose devId equals the current device's sets the checkbox; with no
        // match, the checkbox keeps its default state.
        if (!TextUtils.isEmpty(stringMacs)) {
            val type = object : TypeToken<ArrayList<HidControlMacEntity>>() {
            }.type
            val macEntities: ArrayList<HidControlMacEntity> = Gson().fromJson(stringMacs, type)

            for (macEntity in macEntities) {
                L.i(TAG, "stringMacs=${macEntity.devId}")

                if (SDKEngine.INSTANCE.currentDevice?.devId == macEntity.devId) {
                    ivControlCheck.isActivated = macEntity.isOpenControl
                    break
                }
            }
        }

        if (isOpenControl) {
            txtImmediately.isEnabled = true
            llAutoOpen.visibility = View.GONE
            txtImmediately.background = getDrawable(R.drawable.btn_1ae60001_round_80dp)
            txtImmediately.text = getString(R.string.txt_close_control)
            txtImmediately.setTextColor(getColor(R.color.color_E60001))
        } else {
            txtImmediately.isEnabled = true
            txtImmediately.text = getString(R.string.txt_open_immediately_pair)
            txtImmediately.setTextColor(getColor(R.color.white))
            txtImmediately.setBackgroundDrawable(getDrawable(R.drawable.btn_next))
            llAutoOpen.visibility = View.VISIBLE
        }
        // From API 34 the receiver is registered with an explicit export flag; earlier versions
        // use the two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            registerReceiver(myBroadcastReceiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            registerReceiver(myBroadcastReceiver, filter)
        }

        //连接或取消
        checkPhoneWindow.setOnOkListener(object : CheckPhoneWindow.OnItemListener {
            // When isFlag is true, the chosen address is passed to AppConfigure.boundResult and
            // control is closed. When false, the address is only copied into the SDK device's
            // btMac. Both paths end with changeView, so the rows reflect the new address.
            override fun onItemListener(isFlag: Boolean, btPairEntity: BtPairEntity) {
                if (isFlag) {
                    AppConfigure.boundResult(btPairEntity.deviceMac)
                    closeHid()
                } else {
                    val dev = SDKEngine.INSTANCE.currentDevice
                    if (null != dev) {
                        dev.btMac = btPairEntity.deviceMac
                    }
                }
                changeView()
            }
        })
    }

    override fun onBackPressed() {
        // The result is set before calling super, so it travels with the finishing activity.
        setResult()
        super.onBackPressed()
    }

    /**
     * Example: isOpenControl true puts isPair=1 into the launching intent and returns it with
     * result code 1004; otherwise isPair=0.
     */
    private fun setResult() {
        intent.putExtra(
            "isPair", if (isOpenControl) {
                1
            } else {
                0
            }
        )
        setResult(1004, intent)
    }

    /**
     * An informational dialog only; it is shown first, and its title and message are filled in
     * afterwards.
     */
    fun onNotControl(view: View) {
        val commonDialog = CommonDialog(this)
        commonDialog.show()
        commonDialog.setIsShowBtnClose(true)
        commonDialog.setTitle(
            getString(R.string.txt_tips),
            getString(R.string.txt_my_see), true
        )
        commonDialog.setMatchMsg(getString(R.string.txt_not_control_desc))

    }

    @SuppressLint("MissingPermission")
    fun onOpenBt(view: View) {
        // Records the pending action, so onCheckPermissions knows to request enabling Bluetooth,
        // whether it runs directly or after the permission result.
        checkType = 1
        onCheckPermissions()
    }

    fun onSetting(view: View) {
        // Only delegates to the SDK; nothing on this screen changes here.
        SDKEngine.INSTANCE.pairedDevices()
    }

    fun onToPair(view: View) {
        // Same flow as onOpenBt, but it ends in showPair.
        checkType = 2
        onCheckPermissions()
    }

    /**
     * Checks the setup conditions in order, using the labels changeView wrote plus the stored
     * address, and stops at the first failure with a toast. With all met, it toggles: the close
     * label calls closeHid; otherwise the button is disabled, shows the opening label, and
     * checkBtPair starts. The outcome comes back through BtPairCallback.
     */
    fun onOpenImmediately(view: View) {
        checkType = 3
        if (!TextUtils.equals(
                txtToOpen
                    .text
                    .toString(), getString(R.string.txt_control_opened_cases)
            )
        ) {
            CustomToast.getInstance().showToastShort("蓝牙未开启")
            return
        }
        if (!TextUtils.equals(
                getString(R.string.txt_have_pair),
                txtPairBt.text.toString()
            )
        ) {
            CustomToast.getInstance().showToastShort("蓝牙未配对")
            return
        }
        if (TextUtils.isEmpty(AppConfigure.getBtMac())) {
            CustomToast.getInstance().showToastShort("蓝牙地址未设置")
            return
        }
        if (txtImmediately.text
                        .toString() == getString(R.string.txt_close_control)
            ) {
            closeHid()
        } else {
            isCloseHid = false
            // With no current device nothing starts, and the button keeps its label.
            if (null != SDKEngine.INSTANCE.currentDevice) {
                // Re-enabled by showControlOpened or resetConnectButton; a type 6 result from
                // onPairSuccess leaves it as it is.
                view.isEnabled = false
                txtImmediately.text = getString(R.string.txt_opening)
                SDKEngine.INSTANCE.checkBtPair()
            }
        }
    }

    /**
     * 显示配对的列表
     */
    @SuppressLint("MissingPermission")
    private fun showPair() {
        val dev = SDKEngine.INSTANCE.currentDevice
        val bondDevlist = bluetoothAdapter.bondedDevices
        if (bondDevlist.size == 0) {
            val bluetoothSettings =
                Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
            startActivityIfNeeded(bluetoothSettings, 1004)
            return
        }
        // 获取已配对蓝牙设备
        val btPairEntities: ArrayList<BtPairEntity> = ArrayList()
        for (bt in bondDevlist) {
            val btPairEntity = BtPairEntity()
            btPairEntity.deviceName = bt.name
            btPairEntity.deviceMac = bt.address
            btPairEntities.add(btPairEntity)
            L.i("bondDev " + bt.name + " " + bt.address)
        }
        checkPhoneWindow.show(llAutoOpen)
        checkPhoneWindow.setTitle(getString(R.string.txt_has_paired))
        checkPhoneWindow.setMsg(getString(R.string.txt_check_device))
        // Without a current device the window is shown but gets no device list.
        if (null != dev) {
            var index = 0
            if (!TextUtils.isEmpty(dev.btMac)) {
                try {
                    if (!dev.btMac.contains(":")) {
                        dev.btMac = dev.btMac.chunked(2).joinToString(":")
                    }
                    for (i in btPairEntities.indices) {
                        val mac = btPairEntities[i].deviceMac.uppercase(Locale.ROOT)
                        val btMac = dev
                            .btMac
                            .uppercase(Locale.ROOT)
                        if (mac == btMac) {
                            index = i
                            break
                        }
                    }
                } catch (e: Exception) {
                }
            }
            checkPhoneWindow.setPhoneDevices(
                btPairEntities,
                index
            )
        }
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Receives the SDK's pairing events for this activity. List and success events are posted to
     * the UI thread before they touch views. onFalse only clears the flag and shows a toast.
     */
    class BtPairCallback(private val activity: SmartControlActivity) : BtPairMsgCallBack {
        var mLocal: Boolean

        init {
            mLocal = true
        }

        /**
         * btDeviceStr is parsed as a JSON array of BtPairEntity before the picker is shown.
         */
        override fun onBtPairList(btDeviceStr: String, device: Device) {
            val type = object : TypeToken<ArrayList<BtPairEntity>>() {
            }.type
            val btPairEntities: ArrayList<BtPairEntity> = Gson().fromJson(btDeviceStr, type)

            L.e(
                activity.TAG,
                "btPairEntities size=" + btPairEntities.size + "," + btPairEntities
            )
            activity.runOnUiThread { showBtPairList(activity, btPairEntities) }
        }

        /**
         * type 1 opens control and type 6 is ignored; any other value is treated as a failure and
         * resets the button. isOpenControl changes on the calling thread, before the UI update is
         * queued.
         */
        override fun onPairSuccess(type: Int, dev: Device) {
            L.d(activity.TAG, "btPairMsgCallBack onPairSuccess type:$type")
            when (type) {
                1 -> {
                    activity.isOpenControl = true
                    activity.runOnUiThread { showControlOpened(activity) }
                }

                6 -> {}
                else -> {
                    activity.isOpenControl = false
                    L.d(activity.TAG, "btPairMsgCallBack 失败的  type:$type")
                    activity.runOnUiThread { resetConnectButton(activity) }
                }
            }
        }

        @SuppressLint("MissingPermission")
        override fun onPairType(type: Int, device: Device) {


        }

        override fun onStopScreen() {
            // Lets the SDK close this screen directly.
            activity.finish()
        }

        override fun onFalse(type: Int, device: Device) {
            L.e(activity.TAG, "onFalse type=$type")
            // Cleared for every type; only types 4 and 5 show a message.
            activity.isOpenControl = false

            when (type) {
                4 -> {
                    CustomToast.getInstance().showToastShort(R.string.txt_fail_bt_state)
                }

                5 -> {
                    CustomToast.getInstance().showToastShort(R.string.txt_fail_bt_pair)
                }
            }
        }

        companion object {
            /**
             * The error toast is skipped after a requested close, which isCloseHid marks. If the
             * button already shows the open label, the rest is skipped. Otherwise the button gets
             * back its enabled open style and the auto-open row returns.
             */
            fun resetConnectButton(activity: SmartControlActivity) {
                if (!activity.isCloseHid) {
                    CustomToast.getInstance().showToastShort(R.string.txt_bt_hid_connect_error)
                }
                if (activity.txtImmediately.text
                                .toString() == activity.getString(R.string.txt_open_immediately_pair)
                    ) {
                    return
                }
                activity.txtImmediately.isEnabled = true
                activity.txtImmediately.text = activity.getString(R.string.txt_open_immediately_pair)
                activity.txtImmediately.setTextColor(activity.getColor(R.color.white))
                activity.txtImmediately.setBackgroundDrawable(activity.getDrawable(R.drawable.btn_next))
                activity.llAutoOpen.visibility = View.VISIBLE
            }

            /**
             * 连接手机列表
             *
             * @param activity       物理意义上下文
             * @param btPairEntities 蓝牙配对列表
             */
            fun showBtPairList(activity: SmartControlActivity, btPairEntities: ArrayList<BtPairEntity>) {
                activity.checkPhoneWindow.show(activity.llAutoOpen)
                activity.checkPhoneWindow.setTitle(activity.getString(R.string.txt_check_your_phone), true)
                activity.checkPhoneWindow.setMsg(activity.getString(R.string.txt_check_your_phone_hint))
                // Preselects the entry matching AppConfigure's stored address, compared in upper
                // case; with no stored address or no match, index 0 is selected.
                var index = 0
                if (AppConfigure.getBtMac() != "" && !TextUtils
                        .isEmpty(AppConfigure.getBtMac())
                ) {
                    for (i in btPairEntities.indices) {
                        val mac = AppConfigure.getBtMac()
                            .uppercase(Locale.ROOT)
                        val btMac = btPairEntities[i].deviceMac
                            .uppercase(Locale.ROOT)
                        if (mac == btMac
                        ) {
                            index = i
                            break
                        }
                    }
                }
                activity.checkPhoneWindow.setPhoneDevices(
                    btPairEntities,
                    index
                )
            }

            /**
             * 连接手机成功后
             *
             * @param activity 物理意义上下文
             */
            fun showControlOpened(activity: SmartControlActivity) {
                // Switches the button to its close style and hides the auto-open row, then saves
                // the auto-open choice only if the checkbox is active.
                activity.txtImmediately.isEnabled = true
                activity.llAutoOpen.visibility = View.GONE
                activity.txtImmediately.background =
                    activity.getDrawable(R.drawable.btn_1ae60001_round_80dp)
                activity.txtImmediately.text = activity.getString(R.string.txt_close_control)
                activity.txtImmediately.setTextColor(activity.getColor(R.color.color_E60001))

                val dev = SDKEngine.INSTANCE.currentDevice

                //判断是否选择协助控制，保持当前设备mac协助信息
                if (activity.ivControlCheck.isActivated) {
                    val stringMacs = PreferenceUtils.getString(
                        "save_screen_recode_mac_list", ""
                    )

                    // An existing list gets this device's entry set to true, or a new entry
                    // appended if none matches. With nothing stored, a one-entry list is written.
                    // Only new entries get AppConfigure's address as myBtMac.
                    if (!TextUtils.isEmpty(stringMacs)) {
                        val type = object : TypeToken<ArrayList<HidControlMacEntity>>() {
                        }.type
                        val macEntities: ArrayList<HidControlMacEntity> =
                            Gson().fromJson(stringMacs, type)
                        var flag = false
                        for (macEntity in macEntities) {
                            L.i(activity.TAG, "stringMacs=${macEntity.devId}")

                            if (dev?.devId == macEntity.devId) {
                                flag = true
                                macEntity.isOpenControl = true
                                break
                            }
                        }
                        if (!flag) {
                            val hidControlMacEntity = HidControlMacEntity()
                            hidControlMacEntity.myBtMac = (AppConfigure.getBtMac())
                            // Requires a current device, because the !! throws when there is none.
                            hidControlMacEntity.devId = dev?.devId!!
                            hidControlMacEntity.isOpenControl = true
                            macEntities.add(hidControlMacEntity)
                        }
                        PreferenceUtils.applyString(
                            "save_screen_recode_mac_list",
                            Gson().toJson(macEntities)
                        )
                    } else {
                        val macEntities: ArrayList<HidControlMacEntity> = ArrayList()
                        val hidControlMacEntity = HidControlMacEntity()
                        hidControlMacEntity.myBtMac = (AppConfigure.getBtMac())
                        hidControlMacEntity.devId = dev?.devId!!
                        hidControlMacEntity.isOpenControl = true
                        macEntities.add(hidControlMacEntity)
                        PreferenceUtils.applyString(
                            "save_screen_recode_mac_list",
                            Gson().toJson(macEntities)
                        )
                    }
                }
            }
        }
    }

    /**
     * An inner class, so it can call changeView and read TAG on the activity. Only STATE_ON and
     * STATE_OFF redraw, while the turning states only log. A missing EXTRA_STATE defaults to 0,
     * which matches no case.
     */
    inner class MyBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if ("com.beltenor.mechrevo.android.connectCode" == action) {
                intent.getStringExtra("connect_code")
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED == action) {
                when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
                    BluetoothAdapter.STATE_OFF //蓝牙已经关闭
                        -> {
                        L.i(TAG, "onReceive---------蓝牙已经关闭")
                        changeView()
                    }

                    BluetoothAdapter.STATE_TURNING_OFF //蓝牙正在关闭中
                        -> {
                        L.i(TAG, "onReceive---------蓝牙正在关闭中")
                    }

                    BluetoothAdapter.STATE_TURNING_ON //蓝牙正在打开中
                        -> {
                        L.i(TAG, "onReceive---------蓝牙正在打开中")
                    }

                    BluetoothAdapter.STATE_ON //蓝牙已经开启
                        -> {
                        changeView()
                    }
                }
            }
        }
    }

    companion object {
        /**
         * The title bar's back path; it sets the same result as onBackPressed before finishing.
         */
        fun handleBackClick(activity: SmartControlActivity, view: View) {
            activity.setResult()
            activity.finish()
        }
    }
}
