/*
 * Sets up app-wide services at process start and follows activity lifecycles to tell foreground
 * from background. A counter of started activities marks the switches: going from 0 to 1 means
 * foreground, and falling back to 0 means background. Each switch sets the AndroidUtil and
 * Constants flags and sends a "foreground" broadcast with isForeground. Weak references to created
 * activities are pruned as activities are destroyed, and the process is killed once nothing is
 * started and no theme change is underway. Analytics is pre-initialized every launch but fully
 * initialized only after a stored agreement flag is true.
 */
package com.beltenor.mechrevo.android

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import com.beltenor.common.AndroidUtil
import com.beltenor.common.AppConfigure
import com.beltenor.common.CrashHandler
import com.beltenor.common.L
import com.beltenor.common.PreferenceUtils
import com.beltenor.engine.entity.CustomBizManager
import com.beltenor.mechrevo.android.utils.NotificationUtil
import com.beltenor.mechrevo.android.utils.ThemeManager
import com.beltenor.mechrevo.android.utils.WXPayUtil
import com.beltenor.mechrevo.android.viewModel.view.CustomToast
import com.umeng.commonsdk.UMConfigure
import java.lang.ref.WeakReference
import java.util.Stack
import org.litepal.LitePal

class UiApplication : Application() {
    private var isDebug = true

    private fun onStrictMode() {}


    //记录当前已经打开界面的数量
    var mFinalCount = 0

    private var isGetInfo = false

    //已打开的Activity
    internal val mActivityStack = Stack<WeakReference<Activity>>()


    internal val TAG = "UiApplication"

    //初始化
    private fun registerActivityLifecycle() {
        registerActivityLifecycleCallbacks(LifecycleCallbacks(this))
    }

    private class LifecycleCallbacks(private val owner: UiApplication) : ActivityLifecycleCallbacks {
        /**
         * Its callback only logs. Start and resume remove all of its pending messages, and nothing
         * shown here posts to it.
         */
        private val discoverHandler: Handler =
            Handler {
                L.e(owner.TAG, "discoverHandler stopService")
                false
            }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

            owner.mActivityStack.add(WeakReference(activity))
        }

        override
        fun onActivityStarted(activity: Activity) {
            // Only the 0→1 step runs the block below, so the broadcast and clipboard handoff
            // happen once per return to foreground, not on every activity start.
            owner.mFinalCount++
            if (owner.mFinalCount == 1) {
                //说明从后台回到了前台


                AndroidUtil.setIsForeground(true)
                Constants.IS_FOREGROUND = true
                val boundIntent = Intent("com.beltenor.mechrevo.android.foreground")
                boundIntent.putExtra("isForeground", true)
                owner.sendBroadcast(boundIntent)

                //取消前台广播
                discoverHandler.removeCallbacksAndMessages(null)


                //对剪切板的操作
                if (!TextUtils.isEmpty(AndroidUtil.getClipboardContent())) {
                    CustomBizManager.INSTANCE.setClipboardContent(owner, AndroidUtil.getClipboardContent())
                    AndroidUtil.setClipboardContent("")
                }

            }

            L.e(
                owner.TAG,
                "onActivityStarted mFinalCount " + owner.mFinalCount + " ,activity=" + activity
            )
        }

        /**
         * Unlike onActivityStarted, this resends the foreground broadcast on every resume, even
         * within the foreground.
         */
        override fun onActivityResumed(activity: Activity) {
            //前台展示
            AndroidUtil.setIsForeground(true)
            L.e(
                owner.TAG,
                "onActivityResumed mFinalCount " + owner.mFinalCount + " ,activity=" + activity
            )

            Constants.IS_FOREGROUND = true
            val intent =
                Intent("com.beltenor.mechrevo.android.foreground")
            intent.putExtra("isForeground", true)
            owner.sendBroadcast(intent)

            //取消前台广播
            discoverHandler.removeCallbacksAndMessages(null)

        }

        override fun onActivityPaused(activity: Activity) {
            //后台展示
            L.e(owner.TAG,
                "onActivityPaused mFinalCount ${owner.mFinalCount} ," +
                        "activity=$activity"
            )
            // Only the AndroidUtil flag drops here; Constants and the broadcast change only when
            // the started count reaches 0.
            AndroidUtil.setIsForeground(false)
        }

        override fun onActivityStopped(activity: Activity) {
            // Reaching 0 means no activity is visible; this is the only place the background
            // broadcast and the notification stop happen.
            owner.mFinalCount--
            if (owner.mFinalCount == 0) {
                //说明从前台退到了后台
                //应用退到后台，关闭前台广播
                //前台停止
                AndroidUtil.setIsForeground(false)
                Constants.IS_FOREGROUND = false
                NotificationUtil.onStopNotification()
                //"com.beltenor.mechrevo.android.foreground" 标记App是否处于前台
                //Data 说明App在前台 值为true
                //Data 说明App在后台 值为false
                val boundIntent = Intent("com.beltenor.mechrevo.android.foreground")
                boundIntent.putExtra("isForeground", false)
                owner.sendBroadcast(boundIntent)
            }
            L.e(owner.TAG,
                "onActivityStopped mFinalCount=${owner.mFinalCount} ,activity=$activity"
            )
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

        }

        /**
         * Walks the stack, dropping cleared references and the destroyed activity itself. The
         * process-kill check runs only for live entries, so a stack with no live references never
         * reaches it.
         */
        override fun onActivityDestroyed(activity: Activity) {
            //remove掉当前销毁的activity
            val iterator = owner.mActivityStack.iterator()
            while (iterator.hasNext()) {
                val next = iterator.next()
                val activityReference = next.get()
                if (activityReference == null) {
                    iterator.remove()
                    continue
                }
                L.e(owner.TAG,
                    "onActivityDestroyed mFinalCount=${owner.mFinalCount} activity=$activity"
                )

                if (activityReference === activity) {
                    iterator.remove()
                }
                if (owner.mFinalCount == 0) {

                    // Skipping this during a theme change lets activities be recreated without the
                    // process being killed.
                    if (!ThemeManager.isChangeTheme()) {
                        // 当前处于最后界面销毁并且不是发生主题色切换的时候 将主题色进行初始化
                        ThemeManager.setDevice(null)

                        L.d(owner.TAG, "BaseActivity 退出所有服务:"+ ThemeManager.getCurrentTheme()
                                + "," + ThemeManager.getCurrentTheme())

                        // Killing the process ends all state, including the counter and stack held
                        // here.
                        android.os.Process.killProcess(android.os.Process.myPid())
                    }

                }
            }

        }

    }

    /**
     * Order matters: instance is set before anything else. LitePal is initialized before any
     * database access, and PreferenceUtils is set up before is_show_agreement is read.
     */
    override fun onCreate() {
        super.onCreate()
        instance = this
        // Both branches assign false, so L and UMConfigure logging are off in every build.
        if (BuildConfig.DEBUG) {
            isDebug = false
        } else {
            isDebug=false
        }
        //初始化微信id
        WXPayUtil.instance.regToWx()

        CustomToast.instance.init(this)
        CrashHandler.getInstance().init()
        L.init(this, isDebug, true, true)
        registerActivityLifecycle()
        LitePal.initialize(this); //调用初始化方法
        //偏好设置工具
        PreferenceUtils.init("OMUIEnjoy")


        // setting log 是否启用  默认false // 正式上架 设置为false
        UMConfigure.setLogEnabled(isDebug);
        UMConfigure.preInit(
            this,
            BuildConfig.APPKEY,
            BuildConfig.CHANNEL
        );
        // Full analytics init waits until is_show_agreement has been saved as true; until then
        // only preInit has run.
        if (PreferenceUtils.getBoolean("is_show_agreement", false)) {
            val androidId: String = AppConfigure.getAndroidID()
            L.e(TAG, "androidId=$androidId")
            //进行友盟初始化
            UMConfigure.init(
                this,
                BuildConfig.APPKEY,
                BuildConfig.CHANNEL,
                UMConfigure.DEVICE_TYPE_PHONE,
                ""
            );
        }
    }

    companion object {

        /**
         * Set at the start of onCreate; reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: UiApplication
    }
}
