/*
 * Opens other installed apps by package name, with one public method per target app. Each method
 * asks the PackageManager for that package's launcher intent and starts it with the caller's
 * context. It shows a short toast instead if no intent comes back or the start throws
 * ActivityNotFoundException. Callers reach the methods through the lazily built shared instance.
 * The class holds no state, so the methods can be called in any order.
 */
package com.beltenor.mechrevo.android.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.widget.Toast
import kotlin.LazyThreadSafetyMode

class ThreeSidesAppUtil {

    companion object{
        /**
         * Built once on first access; SYNCHRONIZED makes concurrent first reads wait on one lock
         * so this property yields a single instance, though the public constructor still lets
         * other code create more.
         */
        val instance : ThreeSidesAppUtil by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { ThreeSidesAppUtil() }
    }

    /**
     * 爱奇艺
     */
    fun startActivityIQIYI(context: Context) {
        // Only ActivityNotFoundException is caught here; any other exception type from the lookup
        // or the start propagates to the caller.
        try {
            // getLaunchIntentForPackage returns null when the package is not installed or has no
            // launcher activity, and on Android 11 and later also when this app cannot see that
            // package, so all these cases end in the not-installed toast.
            val launchIntentForPackage: Intent? = context.packageManager.getLaunchIntentForPackage("com.qiyi.video")
            // The elvis branch runs only for a null intent: let returns the Unit result of
            // startActivity, which is never null, so a successful start never also shows the
            // toast.
            launchIntentForPackage?.let {
                context.startActivity(it)
            } ?: Toast.makeText(context, "爱奇艺未安装",Toast.LENGTH_SHORT).show()
        }catch (e:ActivityNotFoundException){
            // Reached when an intent was found but the system could not resolve an activity for it
            // at start time.
            Toast.makeText(context, "无法找到爱奇艺APP",Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 优酷
     */
    fun startActivityYouku(context: Context) {
        // Toast.makeText needs a thread with a Looper, so this method and its siblings are
        // expected to run on the main thread or another looper thread.
        try {
            val launchIntentForPackage: Intent? = context.packageManager.getLaunchIntentForPackage("com.youku.phone")
            launchIntentForPackage?.let {
                context.startActivity(it)
            } ?: Toast.makeText(context, "优酷未安装",Toast.LENGTH_SHORT).show()
        }catch (e:ActivityNotFoundException){
            Toast.makeText(context, "无法找到优酷APP",Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * QQ音乐
     */
    fun startActivityQQMusic(context: Context) {
        // The intent from the PackageManager is started as is; no flags or extras are added here.
        try {
            val launchIntentForPackage: Intent? = context.packageManager.getLaunchIntentForPackage("com.tencent.qqmusic")
            launchIntentForPackage?.let {
                context.startActivity(it)
            } ?: Toast.makeText(context, "QQ音乐未安装",Toast.LENGTH_SHORT).show()
        }catch (e:ActivityNotFoundException){
            Toast.makeText(context, "无法找到QQ音乐APP",Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 搜狐视频
     */
    fun startActivitySohuVideo(context: Context) {
        // Same lookup-then-start pattern as the other methods; only the package name and the two
        // toast texts differ, so a new target app is added by copying one method and changing
        // those three strings.
        try {
            val launchIntentForPackage: Intent? = context.packageManager.getLaunchIntentForPackage("com.sohu.sohuvideo")
            launchIntentForPackage?.let {
                context.startActivity(it)
            } ?: Toast.makeText(context, "搜狐视频未安装",Toast.LENGTH_SHORT).show()
        }catch (e:ActivityNotFoundException){
            Toast.makeText(context, "无法找到搜狐视频APP",Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 西瓜视频
     */
    fun startActivityIxigua(context: Context) {
        try {
            val launchIntentForPackage: Intent? = context.packageManager.getLaunchIntentForPackage("com.ss.android.artcle.video")
            launchIntentForPackage?.let {
                context.startActivity(it)
            } ?: Toast.makeText(context, "西瓜视频未安装",Toast.LENGTH_SHORT).show()
        }catch (e:ActivityNotFoundException){
            Toast.makeText(context, "无法找到西瓜视频APP",Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 抖音
     */
    fun startActivityDouyin(context: Context) {
        try {
            // The package name is passed to the PackageManager exactly as written; if it does not
            // match an installed package, the lookup returns null and the not-installed toast is
            // shown.
            val launchIntentForPackage: Intent? = context.packageManager.getLaunchIntentForPackage("com.ss.android.ugc.aweme")
            launchIntentForPackage?.let {
                context.startActivity(it)
            } ?: Toast.makeText(context, "抖音未安装",Toast.LENGTH_SHORT).show()
        }catch (e:ActivityNotFoundException){
            Toast.makeText(context, "无法找到抖音APP",Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 哔哩哔哩
     */
    fun startActivityBILI(context: Context) {
        try {
            val launchIntentForPackage: Intent? = context.packageManager.getLaunchIntentForPackage("tv.danmaku.bibi")
            // startActivity returns once the request is handed to the system, not when the other
            // app is visible.
            launchIntentForPackage?.let {
                context.startActivity(it)
            } ?: Toast.makeText(context, "哔哩哔哩未安装",Toast.LENGTH_SHORT).show()
        }catch (e:ActivityNotFoundException){
            Toast.makeText(context, "无法找到哔哩哔哩APP",Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 网易云音乐
     */
    fun startActivityNetEaseCloudMusic(context: Context) {
        try {
            val launchIntentForPackage: Intent? = context.packageManager.getLaunchIntentForPackage("com.netase.cloudmusic")
            launchIntentForPackage?.let {
                context.startActivity(it)
            } ?: Toast.makeText(context, "网易云音乐未安装",Toast.LENGTH_SHORT).show()
        }catch (e:ActivityNotFoundException){
            Toast.makeText(context, "无法找到网易云音乐APP",Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 快手
     */
    fun startActivityKuaiShou(context: Context) {
        try {
            val launchIntentForPackage: Intent? = context.packageManager.getLaunchIntentForPackage("com.smile.gifmaker")
            launchIntentForPackage?.let {
                context.startActivity(it)
            } ?: Toast.makeText(context, "快手未安装",Toast.LENGTH_SHORT).show()
        }catch (e:ActivityNotFoundException){
            Toast.makeText(context, "无法找到快手APP",Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 乐视
     */
    fun startActivityLetv(context: Context) {
        try {
            val launchIntentForPackage: Intent? = context.packageManager.getLaunchIntentForPackage("com.letv.android.client")
            launchIntentForPackage?.let {
                context.startActivity(it)
            } ?: Toast.makeText(context, "乐视未安装",Toast.LENGTH_SHORT).show()
        }catch (e:ActivityNotFoundException){
            Toast.makeText(context, "无法找到乐视APP",Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 暴风影音电影
     */
    fun startActivityCorePlayer(context: Context) {
        try {
            val launchIntentForPackage: Intent? = context.packageManager.getLaunchIntentForPackage("com.storm.smart")
            // run passes the intent as this instead of it; like let it yields Unit after the
            // start, so the elvis fallback still fires only for a null intent.
            launchIntentForPackage?.run{
                context.startActivity(this)
            } ?: Toast.makeText(context, "暴风影音未安装",Toast.LENGTH_SHORT).show()
        }catch (e:ActivityNotFoundException){
            Toast.makeText(context, "无法找到暴风影音APP",Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 芒果TV
     */
    fun startActivityMangoTv(context: Context) {
        try {
            val launchIntentForPackage: Intent? = context.packageManager.getLaunchIntentForPackage("com.hunantv.imgo.activity")
            launchIntentForPackage?.let {
                context.startActivity(it)
            } ?: Toast.makeText(context, "芒果TV未安装",Toast.LENGTH_SHORT).show()
        }catch (e:ActivityNotFoundException){
            Toast.makeText(context, "无法找到芒果TVAPP",Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 土豆
     */
    fun startActivityTuDou(context: Context) {
        try {
            val launchIntentForPackage: Intent? = context.packageManager.getLaunchIntentForPackage("com.tudou.android")
            launchIntentForPackage?.let {
                context.startActivity(it)
            } ?: Toast.makeText(context, "土豆未安装",Toast.LENGTH_SHORT).show()
        }catch (e:ActivityNotFoundException){
            Toast.makeText(context, "无法找到土豆APP",Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 酷狗音乐
     */
    fun startActivityKugouMusic(context: Context) {
        try {
            val launchIntentForPackage: Intent? = context.packageManager.getLaunchIntentForPackage("com.kugou.android")
            // As in the method above, the toast after ?: depends on the null check alone.
            launchIntentForPackage?.run{
                context.startActivity(this)
            } ?: Toast.makeText(context, "酷狗音乐未安装",Toast.LENGTH_SHORT).show()
        }catch (e:ActivityNotFoundException){
            Toast.makeText(context, "无法找到酷狗音乐APP",Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 腾讯视频
     */
    fun startActivityTencentVideo(context: Context) {
        try {
            val launchIntentForPackage: Intent? = context.packageManager.getLaunchIntentForPackage("com.tencent.qqlive")
            launchIntentForPackage?.let {
                context.startActivity(it)
            } ?: Toast.makeText(context, "腾讯视频未安装",Toast.LENGTH_SHORT).show()
        }catch (e:ActivityNotFoundException){
            Toast.makeText(context, "无法找到腾讯视频APP",Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 咪咕
     */
    fun startActivityMiGu(context: Context) {
        try {
            val launchIntentForPackage: Intent? = context.packageManager.getLaunchIntentForPackage("com.cmcc.cmvideo")
            // Each call looks the package up again; nothing is cached between calls, so an app
            // installed or removed meanwhile is seen on the next call.
            launchIntentForPackage?.let {
                context.startActivity(it)
            } ?: Toast.makeText(context, "咪咕未安装", Toast.LENGTH_SHORT).show()
        }catch (e:ActivityNotFoundException){
            Toast.makeText(context, "无法找到咪咕APP", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 咪咕音乐
     */
    fun startActivityMiGuMusic(context: Context) {
        try {
            val launchIntentForPackage: Intent? = context.packageManager.getLaunchIntentForPackage("cmccwm.mobilemusic")
            launchIntentForPackage?.let {
                context.startActivity(it)
            } ?: Toast.makeText(context, "咪咕音乐未安装", Toast.LENGTH_SHORT).show()
        }catch (e:ActivityNotFoundException){
            // The toasts use hard-coded text rather than string resources, so changing or
            // translating their wording means editing each method.
            Toast.makeText(context, "无法找到咪咕音乐APP", Toast.LENGTH_SHORT).show()
        }
    }
}
