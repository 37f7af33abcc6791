/*
 * Screen for requesting account logout. onCreate places the title bar below the status bar, sets
 * the bar's title and makes the back button finish the activity. do_logout turns a failed response
 * into a toast.
 */
package com.beltenor.mechrevo.android.activity

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.LinearLayoutCompat
import com.beltenor.common.AndroidUtil
import com.beltenor.mechrevo.android.R
import com.beltenor.mechrevo.android.net.Msg
import com.beltenor.mechrevo.android.viewModel.view.CustomMediumTextView
import com.beltenor.mechrevo.android.viewModel.view.CustomToast

class AccountSafetyActivity : BaseActivity() {
    private val TAG = "AccountSafetyActivity"

    /**
     * Only failures show anything: code 40000 picks the re-apply hint, every other failing code
     * the generic error hint, and a successful msg is ignored.
     */
    fun do_logout(msg: Msg) {
        if (!msg.isOk()) {
            if (msg.code == 40000) {
                CustomToast.getInstance()
                    .showToastShort(R.string.txt_delete_apply_error_rehint)
            } else {
                CustomToast.getInstance()
                    .showToastShort(R.string.txt_delete_apply_error_hint)
            }
        }
    }

    fun onApplyNow(view: View) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onImBar(false)
        setContentView(R.layout.activity_account_safety)
        this.let { act ->
            val statusBarHeight: Int = AndroidUtil.getStatusBarHeight(act)
            val rlBar: RelativeLayout = act.findViewById<RelativeLayout>(R.id.rlBar)
            // The top margin equals the status bar height; the cast requires rlBar's parent to be
            // a LinearLayoutCompat.
            var params: LinearLayoutCompat.LayoutParams = rlBar.layoutParams as LinearLayoutCompat.LayoutParams
            params.topMargin = statusBarHeight
            rlBar.layoutParams = params
            val btnBack = rlBar.findViewById<AppCompatImageButton>(R.id.btnBack)
            val tvAccount = rlBar.findViewById<CustomMediumTextView>(R.id.tvTitle)
            tvAccount.text = getString(R.string.txt_account_logout_apply)
            btnBack.setOnClickListener { finish() }
        }
    }
}
