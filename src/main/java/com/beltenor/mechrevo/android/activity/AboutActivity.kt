/*
 * About screen: it shows the app version, wires the back button, and sends each tapped entry to
 * another screen. Three handlers open WebViewFullActivity with a "title" and a "url" extra. One
 * handler opens an external page. One copies the device ID to the clipboard. onCreate must call
 * setContentView before any findViewById, and it moves the title bar below the status bar.
 */
package com.beltenor.mechrevo.android.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.beltenor.common.AndroidUtil
import com.beltenor.common.AppConfigure
import com.beltenor.common.ClipboardManagerUtil
import com.beltenor.mechrevo.android.R
import com.beltenor.mechrevo.android.viewModel.view.CustomMediumTextView

class AboutActivity : BaseActivity() {

    /**
     * The view argument is not read; WebViewFullActivity receives a fixed page URL and its title
     * through the "title" and "url" extras, the same pattern as onPrivacy and onSourceData.
     */
    fun onAgreement(view: View) {
        startActivity(
            Intent(this, WebViewFullActivity::class.java)
                .putExtra("title", getString(R.string.txt_lenovo_license_agreement))
                .putExtra("url", "https://service.example/app/EULA.html")
        )
    }

    /**
     * Copies the value of AppConfigure.getAndroidID(), the same ID the feedback screen sends as
     * devId and deviceId.
     */
    fun onCopy(view: View) {
        ClipboardManagerUtil.setClipboard(this, AppConfigure.getAndroidID())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onImBar(false)
        setContentView(R.layout.activity_about)
        this.let { act ->
            val statusBarHeight: Int = AndroidUtil.getStatusBarHeight(act)
            val rlBar = act.findViewById<RelativeLayout>(R.id.rlBar)
            // The cast requires rlBar to exist with a LinearLayoutCompat parent, otherwise it
            // throws; the top margin equals the status bar height so the bar starts below it.
            var params: LinearLayoutCompat.LayoutParams = rlBar?.layoutParams as LinearLayoutCompat.LayoutParams
            params.topMargin = statusBarHeight
            rlBar.layoutParams = params
            val btnBack = rlBar.findViewById<AppCompatImageButton>(R.id.btnBack)
            val tvTitle = rlBar.findViewById<CustomMediumTextView>(R.id.tvTitle)
            val tvVersionName = act.findViewById<AppCompatTextView>(R.id.tvVersionName)
            tvTitle.text = getString(R.string.txt_about)
            btnBack.setOnClickListener { finish() }
            try {
                val pkgInfo = packageManager.getPackageInfo(
                    packageName,
                    PackageManager.GET_ACTIVITIES
                )
                val versionName = pkgInfo.versionName
                val versionCode = pkgInfo.versionCode
                Log.i("versionCallback", " code= $versionCode name= $versionName")
                tvVersionName.text = String.format(
                    getString(R.string.txt_version_show_hint),
                    versionName + "." + versionCode
                )
            } catch (e: Throwable) {
            }
        }
    }

    /**
     * An implicit ACTION_VIEW intent, so whichever installed app handles https links opens the
     * page outside this app.
     */
    fun onICPLink(view: View) {
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://beian.miit.gov.cn/")
            )
        )
    }

    fun onPrivacy(view: View) {
        startActivity(
            Intent(this, WebViewFullActivity::class.java)
                .putExtra("title", getString(R.string.txt_lenovo_privacy_statement))
                .putExtra("url", "https://service.example/app/Privacy.html")
        )
    }

    fun onSourceData(view: View) {
        startActivity(
            Intent(this, WebViewFullActivity::class.java)
                .putExtra("title", getString(R.string.txt_open_source_data_title))
                .putExtra("url", "https://service.example/pages/open_source_infos_android.html")
        )
    }

}
