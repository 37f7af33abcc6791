/*
 * Shows a splash screen that, one second after each resume, either opens MainActivity or shows the
 * agreement window. The persisted boolean "is_show_agreement" decides which: it defaults to false,
 * and accepting the agreement sets it true so later launches go straight to MainActivity. Delayed
 * work goes through one main-thread Handler whose queue is cleared on pause and destroy, so
 * leaving before the delay ends cancels the pending step.
 */
package com.beltenor.mechrevo.android.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.beltenor.common.L
import com.beltenor.common.PreferenceUtils
import com.beltenor.mechrevo.android.R
import com.beltenor.mechrevo.android.dialog.AgreementWindow
import com.beltenor.mechrevo.android.net.Msg
import com.beltenor.mechrevo.android.utils.AppManager
import com.beltenor.mechrevo.android.viewModel.view.CustomMediumTextView

class LauncherActivity : BaseActivity() {
    private val TAG = "tag_LauncherActivity"

    private val SPLASH_DURATION = 1000L
    private var agreementWindow: AgreementWindow? = null
    private var mEventHandler: Handler = Handler(Looper.getMainLooper())

    private val tvTitle: CustomMediumTextView by lazy { this.findViewById(R.id.tvTitle) }

    override fun finish() {
        super.finish()
        L.e(TAG, "finish")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        L.e(TAG, "onCreate")
        onImBar(false)
        setContentView(R.layout.activity_launcher)
        agreementWindow = AgreementWindow(this)

    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears pending splash work so it cannot start MainActivity after this activity is
        // destroyed.
        mEventHandler.removeCallbacksAndMessages(null)
        AppManager.get().removeActivity(this)
    }

    override fun onEnd(pAct: String, msg: Msg?) {
        L.e(TAG, "pMsg=$msg")
        super.onEnd(pAct, msg)
    }

    override fun onPause() {
        super.onPause()
        // Because the callback is cancelled here, onResume posts a fresh full delay each time the
        // screen returns.
        mEventHandler.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        super.onResume()
        // The check runs after SPLASH_DURATION, 1000 ms; an absent flag reads as false and leads
        // to the agreement.
        mEventHandler.postDelayed({
            val isShowAgreement = PreferenceUtils.getBoolean("is_show_agreement", false)
            if (isShowAgreement) {
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            } else {
                showAgreement()
            }
        }, SPLASH_DURATION)

    }

    // Transition animations are always suppressed
    override fun overridePendingTransition(enterAnim: Int, exitAnim: Int) {
        super.overridePendingTransition(0, 0)
    }

    fun showAgreement() {
        // The guard stops a repeated resume from showing the window again or re-adding a listener
        // while it is visible.
        if (!agreementWindow?.isShowing!!) {
            agreementWindow?.setTitle(getString(R.string.txt_thank_use_xp))
            agreementWindow?.show(tvTitle)
            agreementWindow?.setOnOkListener(object : AgreementWindow.OnItemListener {
                override fun onItemListener(type: Int) {
                    L.e(TAG, "type $type")
                    // Type 1 accepts, so the flag is saved before navigating; any other type
                    // closes the launcher without saving, and the agreement shows again next
                    // launch.
                    if (type == 1) {
                        PreferenceUtils.applyBoolean("is_show_agreement", true)
                        startActivity(Intent(this@LauncherActivity, MainActivity::class.java))
                        finish()
                    } else {
                        finish()
                    }

                }
            })
        }


    }


}
