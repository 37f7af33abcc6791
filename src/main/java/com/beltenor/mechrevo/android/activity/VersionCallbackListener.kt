/*
 * Relays update results to MainActivity: code 4 shows its version dialog, code 3 with message
 * "cancel_enforce" closes the app, and a finished download stores the forced flag on the activity.
 * The dialog and exit paths run through runOnUiThread, and every other code is ignored.
 */
package com.beltenor.mechrevo.android.activity

import android.net.Uri
import com.beltenor.common.L
import com.beltenor.mechrevo.android.utils.AppManager
import update.VersionCallback

class VersionCallbackListener(private val mainActivity: MainActivity) : VersionCallback {
    companion object {
        private fun showVersionDialog(activity: MainActivity, msg: String) {
            activity.versionDialog?.show()

            // Only for "cancel_enforce" is a cancel handler attached, so that dialog's cancel
            // button finishes all tracked activities.
            if (msg == "cancel_enforce") {
                activity.versionDialog?.setOnCanCelCallBack(CancelEnforceCallBack(activity))
            }

        }

        fun exitApp(activity: MainActivity) {
            AppManager.getInstance()?.finishAllActivity()
            activity.finish()
        }
    }

    override fun versionCallback(code: Int, msg: String) {
        L.i("versionCallback", " code= $code msg= $msg")

        when (code) {
            4 -> {
                mainActivity.runOnUiThread { showVersionDialog(mainActivity, msg) }
            }

            3 -> if (msg.contains("cancel") && msg == "cancel_enforce") {
                mainActivity.runOnUiThread { exitApp(mainActivity) }
            }
        }
    }

    override fun downloadComplete(path: Uri, isMForce: Boolean) {
        L.i("versionCallback", "downloadComplete uri= $path")
        mainActivity.isMForce = isMForce
    }

}
