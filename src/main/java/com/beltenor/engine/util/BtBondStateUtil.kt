/*
 * Listens for Bluetooth bond-state broadcasts. When a device becomes unpaired, it deletes each
 * stored Device row whose btMac equals the device address; bonding and bonded are only logged. One
 * receiver object lives in the field and is shared by register and unregister, reached through the
 * lazy instance. Android's unregisterReceiver throws IllegalArgumentException for a receiver that
 * is not registered, so btBondStateRegister must run first.
 */
package com.beltenor.engine.util

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.core.content.ContextCompat
import com.beltenor.common.AppConfigure
import com.beltenor.common.L
import com.beltenor.engine.entity.Device
import org.litepal.LitePal

class BtBondStateUtil {

    private val mReceiver = BtBoundReceiver()

    inner class BtBoundReceiver : BroadcastReceiver() {
        @SuppressLint("NewApi", "MissingPermission")
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED == action) {
                val device =
                    intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                // A broadcast without a device extra is ignored.
                device?.let { d ->
                    when (d.bondState) {

                        BluetoothDevice.BOND_NONE -> {
                            L.e("BtBondStateUtil 未配对")
                            // All rows are loaded and compared in memory, so every row sharing the
                            // MAC is deleted, not just the first; an empty table deletes nothing.
                            val litePal = LitePal.findAll(Device::class.java)
                            for (litePalItem in litePal) {
                                if (d.address == litePalItem.btMac) {
                                    LitePal.delete(
                                        Device::class.java,
                                        litePalItem.id
                                    )
                                }
                            }
                        }

                        BluetoothDevice.BOND_BONDING ->
                            L.e("BtBondStateUtil 配对中")

                        BluetoothDevice.BOND_BONDED ->
                            L.e("BtBondStateUtil 已配对")

                    }
                }
            }

        }
    }

    /**
     * The filter admits only bond-state changes, matching the single action checked in onReceive.
     */
    fun btBondStateRegister() {
        //绑定状态变化的意图
        val intentFilter = IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        //注册
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 the receiver is registered as not exported, so other apps cannot
            // send to it while system bond broadcasts still arrive; older versions use the
            // two-argument overload.
            AppConfigure.getContext().registerReceiver(
                mReceiver,
                intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED
            )
        } else {
            AppConfigure.getContext().registerReceiver(
                mReceiver,
                intentFilter
            )
        }
    }

    fun unBtBondStateRegister() {
        // Unregisters the same receiver instance that btBondStateRegister added.
        AppConfigure.getContext().unregisterReceiver(mReceiver)
    }

    companion object {
        val instance: BtBondStateUtil by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { BtBondStateUtil() }
    }
}
