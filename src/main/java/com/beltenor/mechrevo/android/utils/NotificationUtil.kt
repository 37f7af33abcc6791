/*
 * Puts a service in the foreground with an ongoing notification, posts and cancels a separate
 * notification, and asks the user to enable notifications when they are off. The builder, the
 * NotificationManager and the prompt dialog are kept in fields of this one object between calls.
 * So setStop acts only after createNotificationChannel has run, and onStopNotification acts only
 * after one of the two posting methods has stored the manager. Both posting paths use the package
 * name as channel id and name, so they share one low-importance channel.
 */
package com.beltenor.mechrevo.android.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.view.View
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.beltenor.common.L
import com.beltenor.common.PreferenceUtils
import com.beltenor.mechrevo.android.R
import com.beltenor.mechrevo.android.dialog.CommonDialog

object NotificationUtil {

    private var builder: Notification.Builder? = null
    private var mNotificationManager: NotificationManager? = null
    /**
     * Holds the prompt between calls so a dialog already on screen is reused; either button sets
     * it back to null so the next prompt builds a new one.
     */
    private var commonDialog: CommonDialog? = null

    private fun openNotificationSettings(context: Context, view: View?) {
        commonDialog?.dismiss()
        // Opens the system notification settings page for this package; unlike cancel, this path
        // does not save the flag, so the prompt returns on the next check while notifications stay
        // disabled.
        val intent = Intent("android.settings.APP_NOTIFICATION_SETTINGS")
        intent.putExtra("android.provider.extra.APP_PACKAGE", context.packageName)
        context.startActivity(intent)
        commonDialog = null
    }

    fun createNotificationChannel(service: Service, text: String?) {
        try {
            // The builder is assigned first, so even if a later step throws and the catch swallows
            // it, builder is non-null and setStop will still call stopForeground.
            builder = Notification.Builder(service.applicationContext, service.packageName)
            val nfIntent2 =
                service.packageManager.getLaunchIntentForPackage(service.packageName)!!
            val serviceIntent2 = nfIntent2.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
            )
            val pendingIntent2 = PendingIntent.getActivity(
                service, 0, serviceIntent2, PendingIntent.FLAG_IMMUTABLE
            )
            builder!!.setContentIntent(pendingIntent2)
                .setLargeIcon(BitmapFactory.decodeResource(service.resources, R.mipmap.ic_launcher_logo))
                .setSmallIcon(R.mipmap.ic_launcher_logo, 1)
                .setContentText(text)
                .setOngoing(true)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
            val channelId = service.packageName
            builder!!.setChannelId(channelId)
            mNotificationManager =
                service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val importance = NotificationManager.IMPORTANCE_LOW
            val channel = NotificationChannel(channelId, service.packageName, importance)
            channel.setShowBadge(false)
            // On Android 8 and later the channel must exist before a notification is posted to it;
            // creating it again with the same id does not reset what the user changed on it.
            mNotificationManager?.createNotificationChannel(channel)
            val notification = builder!!.build()
            notification.defaults = Notification.DEFAULT_ALL
            // 110 is the foreground notification id, kept apart from id 1 used by
            // onCreateNotification, so onStopNotification cancels only the separate notification.
            service.startForeground(110, notification)
            if (Build.MANUFACTURER.equals("motorola", ignoreCase = true)) {
                mNotificationManager?.cancelAll()
            }
        } catch (e: Exception) {
        }
    }

    fun notificationPermission(context: Context) {
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            // The flag stays false until the user taps cancel; once it is true the dialog is never
            // shown again, though its title and listeners are still set on a hidden dialog.
            val isShow = PreferenceUtils.getBoolean("save_notification_show", false)
            // A showing dialog is kept; otherwise a new one is created on every call, replacing
            // any hidden one.
            if (commonDialog?.isShowing != true) commonDialog = CommonDialog(context)
            if (!isShow) {
                L.e("NotificationUtil === isShow111")
                if (!commonDialog?.isShowing!!) {
                    L.e("NotificationUtil === isShow222")
                    commonDialog?.show()
                }
            }

            commonDialog?.setTitle(context.getString(R.string.txt_notification_hint))
            commonDialog
                ?.setConfirmingClickListener(
                    context.getString(R.string.txt_to_set)
                ) { view: View? -> openNotificationSettings(context, view) }
            commonDialog?.setCancelClickListener(
                context.getString(R.string.txt_cancel)
            ) { _: View? ->
                commonDialog?.dismiss()
                PreferenceUtils.applyBoolean("save_notification_show", true)
                commonDialog = null
            }

        }
    }

    fun onCreateNotification(context: Context, content: String) {
        val channelId = context.packageName // 通知渠道的id

        val builder =
            NotificationCompat.Builder(context, channelId)
        builder.setSmallIcon(R.mipmap.ic_launcher_logo)
        builder.setContentText(content)
        // 优先级
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT)
        builder.setOngoing(true)
        builder.setAutoCancel(true)
        builder.setDefaults(Notification.DEFAULT_ALL)

        // Same launch intent as in createNotificationChannel, but here nothing catches the
        // exception the !! throws if the package has no launcher activity.
        val nfIntent2 = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val serviceIntent2 = nfIntent2
            .setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                        or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
            )
        val pendingIntent2 = PendingIntent.getActivity(
            context, 0, serviceIntent2, PendingIntent.FLAG_IMMUTABLE
        )
        builder.setContentIntent(pendingIntent2)
        builder.setChannelId(context.packageName)

        val channelName: CharSequence = context.packageName
        val importance = NotificationManager.IMPORTANCE_LOW
        mNotificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = NotificationChannel(channelId, channelName, importance)
        channel.setShowBadge(false)
        mNotificationManager?.createNotificationChannel(channel)
        val notification: Notification = builder.build()
        // Posting again with id 1 replaces the earlier notification of this kind instead of adding
        // a second one.
        mNotificationManager!!.notify(1, notification)
    }

    fun onStopNotification() {
        // Does nothing until onCreateNotification or createNotificationChannel has stored the
        // manager.
        mNotificationManager?.cancel(1)
    }

    fun setStop(service: Service) {
        if (null != builder) {
            // 0x01 is the value of Service.STOP_FOREGROUND_REMOVE, so the foreground notification
            // is removed too; builder is never reset to null, so every call after the first
            // createNotificationChannel reaches this.
            service.stopForeground(0x01)
        }
    }

}
