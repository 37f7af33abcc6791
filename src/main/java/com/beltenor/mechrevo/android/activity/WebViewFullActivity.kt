/*
 * Shows one web page full screen, driven by the intent extras "url", "title", "splash" and "size".
 * onCreate reads the extras, shows either a title bar or a floating back button, then calls init
 * to configure the WebView and install its client; the start URL is loaded only afterwards, and
 * only if isAllowedUrl accepts it. isAllowedUrl is the one gate used in three places: turning on
 * JavaScript, loading the start URL, and deciding whether a tapped link stays inside the WebView
 * or goes to another app. When splash is 1, every way back opens MainActivity before finishing.
 */
package com.beltenor.mechrevo.android.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.LinearLayoutCompat

import com.beltenor.common.AndroidUtil
import com.beltenor.common.L
import com.beltenor.mechrevo.android.R
import com.beltenor.mechrevo.android.utils.AppManager
import com.beltenor.mechrevo.android.viewModel.view.CustomMediumTextView

class WebViewFullActivity : BaseActivity() {
    inner class JsObject {
        @JavascriptInterface
        fun jsAndroid(msg: String) {
            val toast = Toast.makeText(this@WebViewFullActivity, msg, Toast.LENGTH_LONG)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
        }
    }

    private var webView: WebView? = null
    /**
     * Set from the "splash" extra; 1 means leaving opens MainActivity first, and any other value
     * just finishes.
     */
    private var splash = 0
    /**
     * Allow list read by isAllowedUrl: entries starting with "/" are compared with the path of
     * file URLs, and every other entry is compared with the host, ignoring case.
     */
    private val javaScriptEnabled = arrayOf(
        "www.vendor.example",
        "support.vendor.example",
        "tb-tst5.vendor.example",
        "m.vendor-cn.example",
        "cloud-pay.paytest.vendor.example",
        "/android_asset",
        "gw.alipayobjects.com",
        "mclient.alipay.com",
        "wx.tenpay.com",
        "weixin://",
        "alipays://",
        "mailto://",
        "tel://",
        "oss.appservice.example",
        "service.example",
        "help.example",
        "media.example",
        "github.com",
        "www.apache.org",
        "opensource.org",
        "api.17tv.com"
    )
    private var ivError: View? = null
    /**
     * From the "size" extra; it must be set before init runs, because init reads it to double the
     * text zoom.
     */
    private var size = 0

    @SuppressLint("SetJavaScriptEnabled")
    fun init(url: String?) {
        var url = url
        if (url == null) url = ""
        webView = findViewById(R.id.webView)
        webView!!.setBackgroundColor(getColor(R.color.white))
        var background = webView?.getBackground()
        if (background != null) {
            background.setAlpha(255)
        }
        if (isAllowedUrl(url)) {
            webView!!.getSettings().setJavaScriptEnabled(true)
        }

        // 支持多窗口
        webView!!.getSettings().setSupportMultipleWindows(true)
        webView!!.getSettings().setJavaScriptCanOpenWindowsAutomatically(true)
        webView!!.addJavascriptInterface(JsObject(), "android")
        webView!!.getSettings().setSupportZoom(true)
        webView!!.getSettings().setBuiltInZoomControls(true)
        webView!!.getSettings().setUseWideViewPort(true)
        webView!!.getSettings().setLoadWithOverviewMode(true)

        // 放大2倍
        if (size == 1) webView!!.getSettings().setTextZoom(200)
        webView!!.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE) // 不使用缓存：
        webView!!.getSettings().setDatabaseEnabled(true)
        // Network images stay blocked while the page loads and are unblocked in onPageFinished, so
        // text renders first.
        webView!!.getSettings().setBlockNetworkImage(true)
        webView!!.getSettings().setLoadsImagesAutomatically(true)
        webView!!.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH)
        webView!!.getSettings().setDomStorageEnabled(true)
        webView!!.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY)
        webView!!.setHorizontalScrollBarEnabled(false)
        webView!!.setVerticalScrollBarEnabled(false)
        webView!!.setWebViewClient(object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // Pairs with the showDialog call that onCreate makes before loadUrl.
                dismissDialog()
                L.e("WebViewFullActivity onPageFinished url=$url")
                //需要显示图片
                view.getSettings().setBlockNetworkImage(false)
                view.clearCache(true)
            }

            override fun onReceivedError(
                webView: WebView,
                webResourceRequest: WebResourceRequest,
                webResourceError: WebResourceError
            ) {
                super.onReceivedError(webView, webResourceRequest, webResourceError)
                L.e("--------onReceivedError-------")
            }

            // Returning true means the app handled the URL itself; returning false lets the
            // WebView load it. The checks use contains, so a match anywhere in the string counts.
            // For example, "tel:123" is sent out as ACTION_VIEW; if no app can take it,
            // startActivity throws and false is returned.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                L.e("WebViewFullActivity shouldOverrideUrlLoading url=$url")
                try {
                    if (url.contains("weixin://", false) ||  //支持app支付
                        url.contains("alipays://", false) ||  //支持app支付
                        url.contains("mailto:", false) ||  //邮件
                        url.contains("tel:", false)
                    ) { //电话
                        //以下固定写法
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        startActivity(intent)
                        return true
                    }
                } catch (e: Exception) {
                    return false
                }
                // Anything without "http:" or "https:" is left to the WebView.
                if (!url.contains("http:", false) && !url.contains("https:", false)) {
                    return false
                }
                if (!isAllowedUrl(url)) {
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } catch (e: Exception) {
                        L.e("WebViewFullActivity no handler for url=$url")
                    }
                    return true
                }
                this@WebViewFullActivity.webView!!.loadUrl(url)
                return true
            }
        })
    }


    private fun isAllowedUrl(url: String): Boolean {
        val uri = Uri.parse(url)
        val scheme = uri.scheme?.lowercase() ?: return false
        if (scheme != "https" && scheme != "http" && scheme != "file") return false
        val host = uri.host
        val path = uri.path ?: ""
        for (s in javaScriptEnabled) {
            if (s.startsWith("/")) {
                if (scheme == "file" && host.isNullOrEmpty() && !path.contains("..") &&
                    (path == s || path.startsWith("$s/"))
                ) return true
            } else if (host != null && host.equals(s, true)) {
                return true
            }
        }
        return false
    }

    /**
     * Does the same as the btnBack listener set in onCreate.
     */
    fun onBack(view: View) {
        if (splash == 1) startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    /**
     * If splash is 1, MainActivity is started before super finishes this screen.
     */
    override fun onBackPressed() {
        if (splash == 1) startActivity(Intent(this, MainActivity::class.java))
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view_full)
        splash = intent.getIntExtra("splash", 0)
        val url = intent.getStringExtra("url")
        val title = intent.getStringExtra("title")
        size = intent.getIntExtra("size", 0)
        // A non-empty title other than the two excluded strings gets the title bar. Otherwise the
        // bar is hidden and the back button is pushed down by the status bar height.
        if (!TextUtils.isEmpty(title) && !TextUtils.equals(title, getString(R.string.txt_sub_tool)) && !TextUtils.equals(
                title,
                getString(R.string.txt_feedback)
            )
        ) {
            onImBar(true)
            findViewById<LinearLayoutCompat>(R.id.ibBack).visibility = View.GONE
            findViewById<View>(R.id.layoutTile).visibility = View.VISIBLE
            findViewById<CustomMediumTextView>(R.id.tvTitle).text = title
        } else {
            onImBar(false)
            val topMargin = AndroidUtil.getStatusBarHeight(this)
            findViewById<View>(R.id.layoutTile).visibility = View.GONE
            val ibBack = findViewById<View>(
                R.id.ibBack
            ) as LinearLayoutCompat
            ibBack.visibility = View.VISIBLE
            // The cast requires ibBack's parent in the layout to be a RelativeLayout.
            val layoutParams = ibBack.layoutParams as RelativeLayout.LayoutParams
            layoutParams.topMargin = topMargin
            ibBack.layoutParams = layoutParams
            findViewById<CustomMediumTextView>(R.id.tvTitle).text = ""
        }
        findViewById<AppCompatImageButton>(R.id.btnBack).setOnClickListener {
            if (splash == 1) startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
        L.e("WebViewFullActivity onCreate url:$url")
        ivError = findViewById(R.id.txt_nothing)
        // init runs even for an empty url, so the WebView is always set up; the early return then
        // leaves ivError untouched.
        init(url)
        if (TextUtils.isEmpty(url)) {
            return
        }
        ivError?.setVisibility(View.GONE)
        // ivError is already hidden here, so a URL that fails the allow list loads nothing at all.
        if (isAllowedUrl(url!!)) {
            showDialog()
            webView!!.loadUrl(url)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        AppManager.get().removeActivity(this)
    }
}
