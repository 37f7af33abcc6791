/*
 * Shows short or long toasts through one reused Toast whose custom layout text is replaced on each
 * call. init must run before any show call; until then toast and textView are null and every show
 * call silently does nothing.
 */
package com.beltenor.mechrevo.android.viewModel.view

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import com.beltenor.mechrevo.android.R

/**
 * 自定义Toast
 */
class CustomToast {
    private var toast: Toast? = null
    private var mContext: Context? = null
    private var textView: TextView? = null

    companion object {

        val instance: CustomToast by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            CustomToast()
        }
        @JvmName("getInstanceFn") fun getInstance(): CustomToast = instance
    }

    fun showToastLong(resID: Int) {
        try {
            // Any exception from setting the text or showing the toast is caught and dropped, so a
            // failed toast never reaches the caller.
            textView?.setText(resID)
            toast?.setDuration(Toast.LENGTH_LONG)
            toast?.show()
        } catch (ignored: Exception) {
        }
    }

    fun showToastShort(resID: Int) {
        try {
            textView?.setText(resID)
            toast?.setDuration(Toast.LENGTH_SHORT)
            toast?.show()
        } catch (ignored: Exception) {
        }
    }

    fun showToastLong(msg: String) {
        try {
            textView?.text = msg
            toast?.setDuration(Toast.LENGTH_LONG)
            toast?.show()
        } catch (ignored: Exception) {
        }
    }

    fun showToastShort(msg: String) {
        try {
            textView?.text = msg
            toast?.setDuration(Toast.LENGTH_SHORT)
            toast?.show()
        } catch (ignored: Exception) {
        }
    }

    fun init(context: Context) {
        mContext = context
        toast = Toast(context)
        toast?.setGravity(Gravity.BOTTOM, 0, 0)
        val view = LayoutInflater.from(context).inflate(R.layout.igrs_toast, null)
        // The inflated layout must contain a TextView with the platform message id, or textView
        // stays null and the text is never set.
        textView = view.findViewById(android.R.id.message)
        toast?.setView(view)
    }
}
