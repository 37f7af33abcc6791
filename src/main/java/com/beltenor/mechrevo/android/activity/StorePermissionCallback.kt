/*
 * Receives the result of a multiple-permission request and, when both read and write external
 * storage are granted, continues the pick action MainActivity stored in actionType. If either
 * permission is denied or missing, it shows a dialog offering to open this app's system settings
 * or to reject. The companion functions are that dialog's two button handlers, and each dismisses
 * the dialog first.
 */
package com.beltenor.mechrevo.android.activity

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import androidx.activity.result.ActivityResultCallback
import com.beltenor.mechrevo.android.R
import com.beltenor.mechrevo.android.dialog.CommonDialog

class StorePermissionCallback(private val mainActivity: MainActivity) :
    ActivityResultCallback<Map<String, Boolean>> {

    override fun onActivityResult(result: Map<String, Boolean>?) {
        // A null result map skips all handling.
        result?.run {
            val activity = mainActivity
            // A permission absent from the map gives null, which fails the == true test and leads
            // to the denial dialog; actionType 1 calls selectPicture, 2 calls selectFile, and any
            // other value does nothing.
            if (get(Manifest.permission.READ_EXTERNAL_STORAGE) == true
                && get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == true
            ) when (activity.actionType) {
                1 -> {
                    activity.selectPicture()
                }

                2 -> {
                    activity.selectFile()
                }

                else -> {}
            } else {
                val dialog = CommonDialog(mainActivity)
                dialog.show()
                dialog.setTitle(activity.getString(R.string.txt_file_premiss_error))
                dialog.setConfirmingClickListener(
                    activity.getString(R.string.txt_to_set)
                ) { view -> openAppSettings(dialog, mainActivity, view) }
                dialog.setCancelClickListener(
                    activity.getString(R.string.reject_receive_file),
                ) { view -> dismissDialog(dialog, view) }
            }
        }
    }

    companion object {

        fun openAppSettings(dialog: CommonDialog, activity: MainActivity, view: View) {
            dialog.dismiss()
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            // The package URI is built from the app's own package name, so settings opens this
            // app's details page.
            val uri = Uri.fromParts("package", activity.packageName, null)
            intent.data = uri
            try {
                activity.startActivityForResult(intent, 104)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun dismissDialog(dialog: CommonDialog, view: View) {
            dialog.dismiss()
        }
    }
}
