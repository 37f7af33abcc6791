/*
 * Handles the cancel click of the version download failure dialog by finishing all activities
 * AppManager tracks, then MainActivity.
 */
package com.beltenor.mechrevo.android.activity

import com.beltenor.mechrevo.android.dialog.VersionDownFailDialog
import com.beltenor.mechrevo.android.utils.AppManager

class CancelEnforceCallBack(private val mainActivity: MainActivity) : VersionDownFailDialog.OnCanCelCallBack {
    override fun OnClick() {
        AppManager.getInstance()?.finishAllActivity()
        mainActivity.finish()
    }
}
