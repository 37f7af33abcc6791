/*
 * A full-screen popup that lists paired phones for the user to pick one, then either confirms the
 * choice or opens the system Bluetooth settings. The constructor inflates the layout and wires the
 * views. Callers then set the title, message and device list, register an OnItemListener and call
 * show. The selected BtPairEntity is kept in btPairEntity, which item taps and setPhoneDevices
 * both update. Confirming only reports that entity if a listener is set.
 */
package com.beltenor.mechrevo.android.dialog

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.provider.Settings
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.beltenor.common.L
import com.beltenor.mechrevo.android.R
import com.beltenor.mechrevo.android.adapter.CheckPhoneAdapter
import com.beltenor.mechrevo.android.entity.BtPairEntity
import com.beltenor.mechrevo.android.viewModel.view.CustomMediumTextView

/**
 *蓝牙配对
 */
class CheckPhoneWindow(context: Context, attrs: AttributeSet?=null) : PopupWindow(context, attrs) {

    /**
     * Kept so that initView can build the adapter and the labels can load strings after
     * construction.
     */
    private var context: Context? = context
    var binding: View? = null
    private var onOkListener: OnItemListener? = null
    private var devicesAdapter: CheckPhoneAdapter? = null
    private var btPairEntity: BtPairEntity? = null
    private var rvBtDevices: RecyclerView? = null
    /**
     * Sent back to the listener on confirm, so the receiver can tell which kind of pairing this
     * popup was shown for.
     */
    private var isLocalMac = false

    init {
        val inflater = LayoutInflater.from(context)
        binding = inflater.inflate(R.layout.popupwindow_check_phone, null)
        // Only the popRootView child becomes the content, not the whole inflated tree.
        contentView = binding?.findViewById(R.id.popRootView)
        // Must run before anything else touches the lateinit text views.
        initView()
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        isOutsideTouchable = true
        isFocusable = true
        // Semi-transparent backdrop that dims whatever is behind the full-screen popup.
        val dw = ColorDrawable(0x4D000000)
        setBackgroundDrawable(dw)
        // Lets the popup extend past the screen bounds, so the dim can cover the status bar area
        // too.
        isClippingEnabled = false
    }

    private lateinit var tvTileName: CustomMediumTextView
    private lateinit var tvNoDevice: AppCompatTextView
    private lateinit var tvDesc: AppCompatTextView
    /**
     * Chooses the empty-list text by pairing kind and stores that kind for onConfirmClick.
     */
    fun setTitle(title: String, isLocalMac: Boolean) {
        tvNoDevice.text = context?.getString(if (isLocalMac) R.string.txt_no_Local_to_pair else R.string.txt_no_device_to_pair)
        tvTileName.text = title
        this.isLocalMac = isLocalMac
    }

    /**
     * Resets isLocalMac to false, so a popup reused after the two-argument form reports the
     * non-local kind.
     */
    fun setTitle(title: String) {
        tvTileName.text = title
        tvNoDevice.text = context?.getString(R.string.txt_no_device_to_pair)
        isLocalMac = false
    }

    private fun initView() {
        rvBtDevices = binding?.findViewById(R.id.rvBtDevices)
        binding?.findViewById<AppCompatImageView>(R.id.ivClose)?.setOnClickListener {
            dismiss()
        }
        rvBtDevices?.layoutManager = LinearLayoutManager(context).apply { this.orientation = LinearLayoutManager.VERTICAL }
        // Throws if context is null, which only happens if the constructor got null.
        devicesAdapter = CheckPhoneAdapter(context!!)
        rvBtDevices?.adapter = devicesAdapter
        devicesAdapter?.setNewInstance(ArrayList())
        // A tap moves the highlight and replaces the pending selection, but does not confirm it.
        devicesAdapter?.setOnItemClickListener { adapter, view, position ->
            devicesAdapter?.setPosition(position)
            btPairEntity = adapter.getItem(position) as BtPairEntity
        }
        tvTileName = binding!!.findViewById(R.id.tvTileName)
        tvDesc = binding!!.findViewById(R.id.tvDesc)
        tvNoDevice = binding!!.findViewById(R.id.tvNoDevice)
        binding?.findViewById<LinearLayoutCompat>(R.id.llToPair)?.setOnClickListener { onBluetoothSettingsClick(it) }
        binding?.findViewById<AppCompatTextView>(R.id.tvSure)?.setOnClickListener { onConfirmClick(it) }
    }

    fun onBluetoothSettingsClick(view: View?) {
            dismiss()
            val intent = Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
            (context as Activity).startActivityIfNeeded(intent, 1004)
    }

    fun onConfirmClick(view: View?) {
            if (onOkListener != null) {
                // With no selection yet, for example an empty list, the tap does nothing and the
                // popup stays open.
                btPairEntity?.let {
                    dismiss()
                    onOkListener?.onItemListener(isLocalMac, it)
                }
            }
    }

    fun setMsg(msg:String){
        tvDesc.text = msg
    }


    override fun setOnDismissListener(onDismissListener: OnDismissListener?) {
        super.setOnDismissListener(onDismissListener)
        L.e("transferFileWindow--11---setOnDismissListener")
    }

    fun setOnOkListener(onOkListener: OnItemListener) {
        this.onOkListener = onOkListener
    }

    /**
     * selectPosition must be a valid index when the list is non-empty, or getItem fails. For
     * example, 3 devices with the default 0 preselect the first one.
     */
    fun setPhoneDevices(phoneDevices: List<BtPairEntity>, selectPosition: Int = 0) {
        devicesAdapter?.data?.clear()
        devicesAdapter?.addData(phoneDevices)
        if (phoneDevices.isNotEmpty()) {
            btPairEntity = devicesAdapter?.getItem(selectPosition) as BtPairEntity
            devicesAdapter?.setPosition(selectPosition)
        }
        devicesAdapter?.notifyDataSetChanged()
    }

    fun show(parentView: View) {
        // Centres the popup in the parent's window. parentView only supplies the window to attach
        // to.
        showAtLocation(parentView, Gravity.CENTER, 0, 0)
        update()
    }

    interface OnItemListener {
        fun onItemListener(isLocalMac: Boolean, pairEntity: BtPairEntity)
    }

}
