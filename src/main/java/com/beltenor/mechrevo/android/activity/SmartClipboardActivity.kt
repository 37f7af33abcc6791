/*
 * Lets the user switch a smart clipboard feature on or off and toggle an auto-open option, both
 * kept as booleans through PreferenceUtils. onCreate reads the two flags once and lays out the
 * screen to match the current state. The click handlers then write the flags, and most of them
 * close the screen. Turning the feature on requires notifications to be enabled. If they are off,
 * a dialog sends the user to the system notification settings, and onActivityResult stores the
 * state they come back with under request code 124.
 */
package com.beltenor.mechrevo.android.activity

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.app.NotificationManagerCompat

import com.beltenor.common.AndroidUtil
import com.beltenor.common.PreferenceUtils
import com.beltenor.mechrevo.android.R
import com.beltenor.mechrevo.android.dialog.CommonDialog
import com.beltenor.mechrevo.android.viewModel.view.CustomMediumTextView

class SmartClipboardActivity : BaseActivity() {

    /**
     * Views are looked up lazily, so none of them may be touched before setContentView runs in
     * onCreate.
     */
    private val llInstructions: LinearLayoutCompat by lazy { findViewById(R.id.ll_instructions) }
    private val tvSmartClipboardHint: AppCompatTextView by lazy { findViewById(R.id.tvSmartClipboardHint) }
    private val openNow: AppCompatTextView by lazy { findViewById(R.id.open_now) }
    private val tvSynopsis: CustomMediumTextView by lazy { findViewById(R.id.tvSynopsis) }
    private val llAutoOpenClipboard: LinearLayoutCompat by lazy { findViewById(R.id.llAutoOpenClipboard) }
    private val ivChecked: AppCompatImageView by lazy { findViewById(R.id.ivChecked) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onImBar(false)
        setContentView(R.layout.activity_smart_clipboard)

        val statusBarHeight = AndroidUtil.getStatusBarHeight(this)
        val rlBar = findViewById<RelativeLayout>(R.id.rlBar)
        // The cast assumes rlBar sits directly inside a LinearLayoutCompat. Setting its top margin
        // to the status bar height keeps the title bar below the status bar.
        val params = rlBar.layoutParams as LinearLayoutCompat.LayoutParams
        params.topMargin = statusBarHeight
        rlBar.layoutParams = params
        val btnBack = rlBar.findViewById<AppCompatImageButton>(R.id.btnBack)
        rlBar.findViewById<CustomMediumTextView>(R.id.tvTitle).text =
            getString(R.string.txt_smart_clipboard)

        btnBack.setOnClickListener { finish() }

        // Auto-open clipboard setting
        val autoOpenClipboard = PreferenceUtils.getBoolean("auto_open_clipboard", false)
        // The activated state drives the check mark image. It matches the stored flag here at
        // creation, and onAutoOpenClipboard keeps the two in step afterwards.
        ivChecked.isActivated = autoOpenClipboard

        // Smart clipboard enabled setting
        val saveSmartClipboard = PreferenceUtils.getBoolean("save_smart_clipboard", false)

        // If the feature is already on, the instructions show and the button becomes a red
        // turn-off action. Otherwise the hint shows and the button offers to turn the feature on.
        if (saveSmartClipboard) {
            tvSmartClipboardHint.visibility = View.GONE
            tvSynopsis.text = getString(R.string.txt_instructions)
            llInstructions.visibility = View.VISIBLE
            openNow.background = getDrawable(R.drawable.btn_light_red)
            openNow.setTextColor(getColor(R.color.color_F13737))
            openNow.text = getString(R.string.txt_turn_off_function)
        } else {
            tvSynopsis.text = getString(R.string.txt_synopsis)
            llInstructions.visibility = View.GONE
            tvSmartClipboardHint.visibility = View.VISIBLE
            openNow.background = getDrawable(R.drawable.btn_next)
            openNow.setTextColor(getColor(R.color.white))
            openNow.text = getString(R.string.txt_open_immediately_pair)
        }
    }

    /**
     * Reads the stored flag rather than the image state, inverts it, and writes the inverse to
     * both the image and preferences. The View parameter is unused; its presence fits the
     * signature Android needs for a handler named in a layout's onClick attribute.
     */
    fun onAutoOpenClipboard(view: View) {
        val autoOpenClipboard = PreferenceUtils.getBoolean("auto_open_clipboard", false)
        ivChecked.isActivated = !autoOpenClipboard
        PreferenceUtils.applyBoolean("auto_open_clipboard", !autoOpenClipboard)
    }

    /**
     * Toggles on the stored flag. When it is on, the flag is cleared and the screen closes. When
     * it is off, the flag is set only if notifications are allowed; otherwise the user is
     * prompted.
     */
    fun onApplyNow(view: View) {
        if (PreferenceUtils.getBoolean("save_smart_clipboard", false)) {
            PreferenceUtils.applyBoolean("save_smart_clipboard", false)
            finish()
        } else {
            if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                val commonDialog = CommonDialog(this)
                commonDialog.show()
                commonDialog.setTitle(getString(R.string.txt_notification_hint))
                commonDialog.setConfirmingClickListener(getString(R.string.txt_to_set)) {
                    commonDialog.dismiss()
                    val intent = Intent().apply {
                        action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                        putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                    }
                    // This request code must match the branch in onActivityResult.
                    startActivityForResult(intent, 124)
                }
                // Cancelling only dismisses the dialog, so the flag stays false and the screen
                // stays open.
                commonDialog.setCancelClickListener(getString(R.string.txt_cancel)) { commonDialog.dismiss() }
            } else {
                PreferenceUtils.applyBoolean("save_smart_clipboard", true)
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            124 -> {
                // resultCode is ignored and notification permission is checked again instead. The
                // flag ends up true only if the user actually enabled notifications in settings.
                val isOpen = NotificationManagerCompat.from(this).areNotificationsEnabled()
                PreferenceUtils.applyBoolean("save_smart_clipboard", isOpen)
                finish()
            }
        }
    }
}
