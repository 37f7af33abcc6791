/*
 * Shows a theme picker with light, dark and system choices plus a checkbox that links the theme to
 * a PC. A tap on a choice goes through onCheckedLight, onCheckedDark or onCheckedSystem, which
 * save a theme code with ThemeManager, redraw the three markers through change, and restart the
 * activity so the theme applies. When a current device exists and ThemeManager.linkageModelPc is
 * true, taps do nothing and the markers are drawn dimmed. The checkbox writes that linkage flag
 * and, if a device is present, hands it to ThemeManager and restarts.
 */
package com.beltenor.mechrevo.android.activity

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat

import com.beltenor.common.AndroidUtil
import com.beltenor.engine.SDKEngine
import com.beltenor.mechrevo.android.R
import com.beltenor.mechrevo.android.utils.ThemeManager
import com.beltenor.mechrevo.android.viewModel.view.CustomMediumTextView

import res.ColorResources

class ThemeSettingsActivity : BaseActivity() {

    private val TAG: String = "TAG_ThemeSettingsActivity"

    /**
     * Each view below is looked up on first access, so none may be touched before setContentView
     * in onCreate has run.
     */
    private val boxSelector: AppCompatCheckBox by lazy { findViewById(R.id.boxSelector) }
    private val ivCheckedLight: AppCompatImageView by lazy { findViewById(R.id.ivCheckedLight) }
    private val ivCheckedDark: AppCompatImageView by lazy { findViewById(R.id.ivCheckedDark) }
    private val ivCheckedSystem: AppCompatImageView by lazy { findViewById(R.id.ivCheckedSystem) }
    private val tvCheckedLight: AppCompatTextView by lazy { findViewById(R.id.tvCheckedLight) }
    private val tvCheckedDark: AppCompatTextView by lazy { findViewById(R.id.tvCheckedDark) }
    private val tvCheckedSystem: AppCompatTextView by lazy { findViewById(R.id.tvCheckedSystem) }
    private val llSystem: LinearLayoutCompat by lazy { findViewById(R.id.llSystem) }
    private val llNight: LinearLayoutCompat by lazy { findViewById(R.id.llNight) }
    private val llLight: LinearLayoutCompat by lazy { findViewById(R.id.llLight) }

    /**
     * Maps a saved theme code to the marker to activate: 0 light, 1 dark, 3 system, and any other
     * code leaves the views as they are. Inside run the call returns Unit, which is non-null, so
     * the ?: branch runs only when currentDevice is null, and then the markers are always drawn
     * enabled. Example: a device present with linkageModelPc true and theme 1 gives
     * nightAble(false).
     */
    private fun change(theme: Int){
        when(theme) {
            in listOf(0) -> {
                SDKEngine.INSTANCE.currentDevice?.run {
                    if (ThemeManager.linkageModelPc) {
                        lightAble(false)
                    } else {
                        lightAble(true)
                    }
                } ?: lightAble(true)
            }
            in listOf(1) -> {
                SDKEngine.INSTANCE.currentDevice?.run {
                    if (ThemeManager.linkageModelPc) {
                        nightAble(false)
                    } else {
                        nightAble(true)
                    }
                }  ?: nightAble(true)
            }
            in listOf(3) -> {
                SDKEngine.INSTANCE.currentDevice?.run {
                    if (ThemeManager.linkageModelPc) {
                        systemAble(false)
                    } else {
                        systemAble(true)
                    }
                }  ?: systemAble(true)
            }
        }
    }

    /**
     * Saves code 0, redraws the markers, then restarts so the saved theme is read on the new
     * instance.
     */
    private fun changeLight() {
        ThemeManager.saveTheme(0)
        change(0)
        ThemeManager.restartActivity(this)
    }

    private fun changeDark() {
        ThemeManager.saveTheme(1)
        ThemeManager.restartActivity(this)
        change(1)
    }

    private fun changeSystem() {
        ThemeManager.saveTheme(3)
        change(3)
        ThemeManager.restartActivity(this)
    }

    /**
     * Activates only the light marker. With clickable true all three icons get full opacity and
     * primary text color; with false all three drop to 0.3 alpha and the disabled text color, so
     * the whole group looks locked, not just the selected one.
     */
    private fun lightAble(clickable: Boolean) {
        ivCheckedLight.isActivated = true
        ivCheckedDark.isActivated = false
        ivCheckedSystem.isActivated = false

        if (clickable) {
            ivCheckedDark.alpha = 1f
            ivCheckedLight.alpha = 1f
            ivCheckedSystem.alpha = 1f
            tvCheckedLight.setTextColor(getColor(ColorResources.text_primary))
            tvCheckedDark.setTextColor(getColor(ColorResources.text_primary))
            tvCheckedSystem.setTextColor(getColor(ColorResources.text_primary))
        } else {
            ivCheckedLight.alpha = 0.3f
            ivCheckedDark.alpha = 0.3f
            ivCheckedSystem.alpha = 0.3f
            tvCheckedLight.setTextColor(getColor(ColorResources.text_disable_secoedary))
            tvCheckedDark.setTextColor(getColor(ColorResources.text_disable_secoedary))
            tvCheckedSystem.setTextColor(getColor(ColorResources.text_disable_secoedary))
        }
    }

    /**
     * Same as lightAble, but only the dark marker is activated.
     */
    private fun nightAble(clickable: Boolean) {
        ivCheckedLight.isActivated = false
        ivCheckedDark.isActivated = true
        ivCheckedSystem.isActivated = false

        if (clickable) {
            ivCheckedDark.alpha = 1f
            ivCheckedLight.alpha = 1f
            ivCheckedSystem.alpha = 1f
            tvCheckedLight.setTextColor(getColor(ColorResources.text_primary))
            tvCheckedDark.setTextColor(getColor(ColorResources.text_primary))
            tvCheckedSystem.setTextColor(getColor(ColorResources.text_primary))
        } else {
            ivCheckedLight.alpha = 0.3f
            ivCheckedDark.alpha = 0.3f
            ivCheckedSystem.alpha = 0.3f
            tvCheckedLight.setTextColor(getColor(ColorResources.text_disable_secoedary))
            tvCheckedDark.setTextColor(getColor(ColorResources.text_disable_secoedary))
            tvCheckedSystem.setTextColor(getColor(ColorResources.text_disable_secoedary))
        }
    }

    /**
     * Same as lightAble, but only the system marker is activated.
     */
    private fun systemAble(clickable: Boolean) {
        ivCheckedLight.isActivated = false
        ivCheckedDark.isActivated = false
        ivCheckedSystem.isActivated = true

        if (clickable) {
            ivCheckedDark.alpha = 1f
            ivCheckedLight.alpha = 1f
            ivCheckedSystem.alpha = 1f
            tvCheckedLight.setTextColor(getColor(ColorResources.text_primary))
            tvCheckedDark.setTextColor(getColor(ColorResources.text_primary))
            tvCheckedSystem.setTextColor(getColor(ColorResources.text_primary))
        } else {
            ivCheckedLight.alpha = 0.3f
            ivCheckedDark.alpha = 0.3f
            ivCheckedSystem.alpha = 0.3f
            tvCheckedLight.setTextColor(getColor(ColorResources.text_disable_secoedary))
            tvCheckedDark.setTextColor(getColor(ColorResources.text_disable_secoedary))
            tvCheckedSystem.setTextColor(getColor(ColorResources.text_disable_secoedary))
        }
    }

    /**
     * A tap is dropped only when a device is present and linked to the PC; with no current device
     * the light theme is always applied.
     */
    fun onCheckedLight(view: View) {
        SDKEngine.INSTANCE.currentDevice?.run {
            if (ThemeManager.linkageModelPc) {
                // theme follows the linked PC, local choice is ignored
            } else {
                changeLight()
            }
        } ?: changeLight()
    }

    /**
     * Same gate as onCheckedLight, applying the dark theme.
     */
    fun onCheckedDark(view: View) {
        SDKEngine.INSTANCE.currentDevice?.run {
            if (ThemeManager.linkageModelPc) {
                // theme follows the linked PC, local choice is ignored
            } else {
                changeDark()
            }
        } ?: changeDark()
    }

    /**
     * Same gate as onCheckedLight, applying the system theme.
     */
    fun onCheckedSystem(view: View) {
        SDKEngine.INSTANCE.currentDevice?.run {
            if (ThemeManager.linkageModelPc) {
                // theme follows the linked PC, local choice is ignored
            } else {
                changeSystem()
            }
        } ?: changeSystem()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onImBar(false)
        setContentView(R.layout.activity_theme_settings)

        // Moves the title bar down by the status bar height so it does not sit under the status
        // bar.
        val statusBarHeight: Int = AndroidUtil.getStatusBarHeight(this)
        val rlBar = findViewById<RelativeLayout>(R.id.rlBar)
        // The cast requires rlBar's parent to be a LinearLayoutCompat; any other parent would
        // throw ClassCastException here.
        val layoutParams: LinearLayout.LayoutParams = rlBar?.layoutParams as LinearLayoutCompat.LayoutParams
        layoutParams.topMargin = statusBarHeight
        rlBar.layoutParams = layoutParams
        val btnBack = rlBar.findViewById<AppCompatImageButton>(R.id.btnBack)
        rlBar.findViewById<CustomMediumTextView>(R.id.tvTitle).text = getString(R.string.txt_theme_settings)
        btnBack.setOnClickListener {
            finish()
        }

        // The checkbox is set before its listener is attached, so this first update does not
        // trigger a restart.
        boxSelector.isChecked = ThemeManager.linkageModelPc

        // The flag is stored even with no device, but the device hand-off and the restart happen
        // only when currentDevice is non-null. Checking passes the device and its themeType to
        // ThemeManager, and unchecking clears the device.
        boxSelector.setOnCheckedChangeListener { button, checked ->
            ThemeManager.linkageModelPc = checked
            SDKEngine.INSTANCE.currentDevice?.run {
                if (!checked) {
                    ThemeManager.setDevice(null)
                    ThemeManager.restartActivity(this@ThemeSettingsActivity)
                } else {
                    ThemeManager.setDevice(this@run)
                    ThemeManager.setTheme(themeType)
                    ThemeManager.restartActivity(this@ThemeSettingsActivity)
                }
            }
        }
        // Draws the markers from the stored theme code when the screen opens.
        change(ThemeManager.saveTheme)
    }
}
