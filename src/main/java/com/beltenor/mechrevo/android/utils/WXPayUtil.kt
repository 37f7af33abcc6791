/*
 * Wraps the WeChat open SDK for payment and mini-program launch through one lazily created shared
 * instance. regToWx must run first: it creates the IWXAPI, registers the app id and listens for
 * the SDK refresh broadcast so it can register again. Until then api is null, and onPay and
 * toWXContact send nothing. onPay parses a JSON payment string with Gson into PaymentInfoEntity
 * and copies its fields into a PayReq.
 */
package com.beltenor.mechrevo.android.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.google.gson.Gson
import com.beltenor.common.AppConfigure
import com.beltenor.common.L
import com.beltenor.mechrevo.android.entity.PaymentInfoEntity
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 *微信支付
 *
 */
class WXPayUtil {

    private val TAG = "WXPayUtil"
    private var api: IWXAPI? = null
    companion object {

        val instance: WXPayUtil by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            WXPayUtil()
        }
        @JvmName("getInstanceFn") fun getInstance(): WXPayUtil = instance
    }

    fun onPay(paymentInfo: String) {
        // Malformed JSON makes Gson throw here, and nothing in this method catches it.
        val paymentInfobean: PaymentInfoEntity =
            Gson().fromJson(paymentInfo, PaymentInfoEntity::class.java)
        val req = PayReq()
        req.appId = paymentInfobean.getAppid()
        req.partnerId = paymentInfobean.getPartnerId()
        req.prepayId = paymentInfobean.getPrepayId()
        req.packageValue = paymentInfobean.getPackageVal()
        req.nonceStr = paymentInfobean.getNonceStr()
        req.timeStamp = paymentInfobean.getTimestamp()
        req.sign = paymentInfobean.getSign()
        // The callback only logs the boolean that the SDK reports for the send.
        api?.sendReq(req) { boolean ->
            L.d(TAG, boolean.toString())
        }
    }

    fun regToWx() {

        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(AppConfigure.getApplicationContext(), "YOUR_WECHAT_APP_ID", true)
        // 将该app注册到微信
        api?.registerApp("YOUR_WECHAT_APP_ID")
        // From Android 14 a receiver registered at runtime must state whether it is exported, so
        // the flag form is used there and older versions take the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            AppConfigure.getApplicationContext().registerReceiver(object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    // 将该app注册到微信
                    api?.registerApp("YOUR_WECHAT_APP_ID")
                }
            }, IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"), Context.RECEIVER_EXPORTED)
        } else {
            AppConfigure.getApplicationContext().registerReceiver(object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    // 将该app注册到微信
                    api?.registerApp("YOUR_WECHAT_APP_ID")
                }
            }, IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"))
        }

    }

    //跳转微信小程序
    fun toWXContact(needAfterSaleOrder: Boolean) {
        val req = WXLaunchMiniProgram.Req()
        req.userName = "YOUR_MINIPROGRAM_ID" // 填小程序原始id

        req.path =
            ""
        req.miniprogramType =
            0
        // This is sent through the same api as onPay, so it also needs regToWx to have run.
        api?.sendReq(req)
    }

}
