/*
 * A non-cancelable loading dialog without dimming that shows a message and runs a spinner
 * animation only while the dialog is visible.
 */
package com.beltenor.mechrevo.android.dialog

import android.content.Context
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.beltenor.common.AnimationUtils
import com.beltenor.mechrevo.android.R

class LoadingDialog(context: Context) : BaseDialog(context) {
    /**
     * Looked up lazily because dialogView only exists once the base dialog has inflated the
     * layout.
     */
    private val tvLoadingMsg: TextView by lazy {
        dialogView.findViewById(R.id.tvLoadingMsg)
    }

    private val ivProgressBar: AppCompatImageView by lazy {
        dialogView.findViewById(R.id.ivProgressBar)
    }

    override fun provideViewId(): Int = R.layout.dialog_loading

    override fun initView() {
        setDimAmount(0.0f)
        setCancelable(false)
    }

    override fun show() {
        // The animation starts after the base show, so the view is already attached when it runs.
        super.show()
        AnimationUtils.loadingAnim(ivProgressBar)
    }

    override fun dismiss() {
        super.dismiss()
        AnimationUtils.clearAnimation(ivProgressBar)
    }

    fun setMsg(msg: String) {
        // Any exception while setting the text is swallowed, so a failed lookup leaves the message
        // unchanged.
        try {
            tvLoadingMsg.text = msg
        } catch (e: Exception) {

        }
    }
}
