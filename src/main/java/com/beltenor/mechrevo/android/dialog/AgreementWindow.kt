/*
 * Full-screen popup with a close button, two action buttons and an agreement line holding two
 * clickable links. The init block inflates popupwindow_agreement, sets contentView and calls
 * initView, which needs context already stored; size, focus and the dim backdrop are set
 * afterwards. Each action button dismisses the popup and then passes code 1 or 2 to the listener
 * given to setOnOkListener. Each link opens WebViewFullActivity with a title and a URL whose host
 * is in that activity's allow list, so it loads with JavaScript on. Callers open it with
 * show(anchor).
 */
package com.beltenor.mechrevo.android.dialog

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat

import com.beltenor.common.Common
import com.beltenor.common.L
import com.beltenor.mechrevo.android.R
import com.beltenor.mechrevo.android.activity.WebViewFullActivity
import com.beltenor.mechrevo.android.viewModel.view.CustomMediumTextView

class AgreementWindow(context: Context, attrs: AttributeSet? = null) :
    PopupWindow(context, attrs) {
    /**
     * Stays null until setOnOkListener is called; until then the buttons only dismiss.
     */
    private var onOkListener: OnItemListener? = null
    /**
     * Stored in init before initView runs; initView uses it with !!, so it must be non-null by
     * then.
     */
    private var context: Context? = null
    var binding: View? = null
    private fun initView() {
        val llBottomBar = binding?.findViewById<LinearLayoutCompat>(R.id.llBottomBar)
        // The cast needs llBottomBar to exist in the layout. The margin keeps the bar above the
        // navigation bar, because the popup is full screen and not clipped.
        val layoutParams = llBottomBar?.layoutParams as LinearLayoutCompat.LayoutParams
        layoutParams.bottomMargin = Common.getNavigationBarHeight(context!!)
        binding?.findViewById<AppCompatImageView>(R.id.ivClose)?.setOnClickListener { dismiss() }
        binding?.findViewById<CustomMediumTextView>(R.id.tvSendPix)?.setOnClickListener { onSendPixClick(it) }
        binding?.findViewById<CustomMediumTextView>(R.id.tvSendFiles)?.setOnClickListener { onSendFilesClick(it) }
        val tvAgreement = binding?.findViewById<AppCompatTextView>(R.id.tvAgreement)
        tvAgreement?.setHighlightColor(Color.TRANSPARENT)
        // LinkMovementMethod is what passes taps to the ClickableSpans; a transparent highlight
        // hides the tap flash.
        tvAgreement?.movementMethod = LinkMovementMethod.getInstance()
        val spannableStringBuilder = SpannableStringBuilder()
        val colorLink = context!!.getColor(R.color.color_FF5B5E)
        // The title passed here is non-empty, so WebViewFullActivity shows its title bar unless
        // the title equals one of the two strings it excludes.
        val eulaLinkClick: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                context?.let {
                    it.startActivity(
                        Intent(widget.context, WebViewFullActivity::class.java)
                            .putExtra("title", context?.getString(R.string.txt_lenovo_license_agreement))
                            .putExtra("url", "https://oss.appservice.example/app/EULA.html")
                    )
                }
            }

            // Removes the default underline. A ForegroundColorSpan in color_FF5B5E is also set on
            // the same range below.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = context!!.getColor(R.color.color_F7F7F7)
                ds.isUnderlineText = false
            }
        }
        val privacyLinkClick: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                context?.let {
                    it.startActivity(
                        Intent(widget.context, WebViewFullActivity::class.java)
                            .putExtra("title", context?.getString(R.string.txt_lenovo_privacy_statement))
                            .putExtra("url", "https://oss.appservice.example/app/Privacy.html")
                    )
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = context!!.getColor(R.color.color_F7F7F7)
                ds.isUnderlineText = false
            }
        }
        // The format string takes the two link labels, and their ranges are then found with
        // indexOf. For example, with "Read %s and %s", "EULA" and "Privacy", the spans are 5..9
        // and 14..21. indexOf takes the first match, and a label that is absent gives -1, which
        // setSpan rejects by throwing.
        val text = String.format(
            context!!.getString(R.string.txt_use_xp_hint),
            context!!.getString(R.string.txt_eula_color_hint),
            context!!.getString(R.string.txt_privacy_color_hint)
        )
        val eulaStart = text.indexOf(context?.getString(R.string.txt_eula_color_hint).toString(), 0)
        val eulaEnd = eulaStart + context?.getString(R.string.txt_eula_color_hint)!!.length
        val privacyStart = text.indexOf(context!!.getString(R.string.txt_privacy_color_hint), 0)
        val privacyEnd = privacyStart + context?.getString(R.string.txt_privacy_color_hint)!!.length
        spannableStringBuilder.append(text)
        spannableStringBuilder.setSpan(eulaLinkClick, eulaStart, eulaEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableStringBuilder.setSpan(
            ForegroundColorSpan(colorLink),
            eulaStart,
            eulaEnd,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        spannableStringBuilder.setSpan(privacyLinkClick, privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableStringBuilder.setSpan(
            ForegroundColorSpan(colorLink),
            privacyStart,
            privacyEnd,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        tvAgreement?.movementMethod = LinkMovementMethod.getInstance()
        tvAgreement?.text = spannableStringBuilder
    }

    /**
     * The popup is dismissed before the listener receives 1.
     */
    fun onSendPixClick(view: View?) {
            dismiss()
            onOkListener?.onItemListener(1)
    }

    fun onSendFilesClick(view: View?) {
            dismiss()
            onOkListener?.onItemListener(2)
    }

    override fun setOnDismissListener(onDismissListener: OnDismissListener?) {
        super.setOnDismissListener(onDismissListener)
        L.e("transferFileWindow--11---setOnDismissListener")
    }

    fun setOnOkListener(onOkListener: OnItemListener) {
        this.onOkListener = onOkListener
    }

    /**
     * Does nothing if the layout has no tvDeviceName.
     */
    fun setTitle(deviceName: String) {
        val tvDeviceName = binding?.findViewById<CustomMediumTextView>(R.id.tvDeviceName)
        tvDeviceName?.text = deviceName
    }

    /**
     * The layout is inflated with a null parent, so its root size is not applied; width and height
     * are set to MATCH_PARENT explicitly.
     */
    init {
        this.context = context
        binding = LayoutInflater.from(context).inflate(R.layout.popupwindow_agreement, null)
        //设置View
        contentView = binding?.findViewById<View>(R.id.popRootView)
        initView()

        //设置宽高自己根据界面去修改
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        isOutsideTouchable = true
        isFocusable = true
        // ARGB colour: alpha 0x4d is 77 of 255, about 30 percent black over the screen.
        setBackgroundDrawable(ColorDrawable(0x4d000000))
        // Turning clipping off lets the window extend under the system bars, which is why initView
        // adds the navigation bar height.
        isClippingEnabled = false
    }

    fun show(view: View) {
        showAtLocation(view, Gravity.BOTTOM, 0, 0)
        update()
    }

    /**
     * function is 1 for tvSendPix and 2 for tvSendFiles.
     */
    interface OnItemListener {
        fun onItemListener(function: Int)
    }
}
