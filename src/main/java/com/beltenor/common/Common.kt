package com.beltenor.common

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager

object Common {
    /** True when the active network can reach the internet. */
    fun isNetConnection(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    fun px2sp(context: Context, pxValue: Float): Float {
        return pxValue / context.resources.displayMetrics.scaledDensity
    }

    fun getNavigationBarHeight(context: Context): Int = AndroidUtil.getNavigationBarHeight(context)

    /** "2.4GHz" or "5GHz" for the connected Wi-Fi, "" otherwise. */
    fun getConnectedWifiFrequency(context: Context): String {
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val frequency = wifiManager.connectionInfo?.frequency ?: return ""
        return if (NetManager.is24GHz(frequency)) "2.4GHz" else if (NetManager.is5GHz(frequency)) "5GHz" else ""
    }
}
