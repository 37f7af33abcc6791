package com.beltenor.engine.util

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.os.Handler
import android.os.Looper
import com.beltenor.common.L
import com.beltenor.engine.EngineConstants
import com.beltenor.engine.entity.Device
import com.beltenor.engine.observer.ConcreteSubject

/**
 * Finds PCs announced over DNS-SD (NsdManager) on the local network and puts them into
 * EngineConstants.deviceMap / ConcreteSubject, as EngineServer does for BLE adverts. The service's
 * TXT record may carry "mac" (the PC's Bluetooth MAC, the list key), "devType" and "devId";
 * without "mac" the service name is the key.
 */
class NSDClient {
    private val TAG = "NSDClient"
    private var nsdManager: NsdManager? = null
    private var discoveryListener: NsdManager.DiscoveryListener? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    private val keys = HashMap<String, String>()
    private val pendingResolves = ArrayDeque<NsdServiceInfo>()
    private var resolving = false

    fun init(context: Context) {
        nsdManager = context.applicationContext.getSystemService(Context.NSD_SERVICE) as NsdManager
    }

    fun discoveryNSDServer() {
        val manager = nsdManager ?: return
        if (discoveryListener != null) return
        val listener = object : NsdManager.DiscoveryListener {
            override fun onDiscoveryStarted(serviceType: String) {
                L.d(TAG, "onDiscoveryStarted $serviceType")
            }

            override fun onServiceFound(serviceInfo: NsdServiceInfo) {
                L.d(TAG, "onServiceFound ${serviceInfo.serviceName}")
                mainHandler.post {
                    pendingResolves.addLast(serviceInfo)
                    resolveNext()
                }
            }

            override fun onServiceLost(serviceInfo: NsdServiceInfo) {
                L.d(TAG, "onServiceLost ${serviceInfo.serviceName}")
                mainHandler.post {
                    val device = keys.remove(serviceInfo.serviceName)?.let { EngineConstants.deviceMap.remove(it) }
                    if (device != null) ConcreteSubject.getInstance().remove(device)
                }
            }

            override fun onDiscoveryStopped(serviceType: String) {
                L.d(TAG, "onDiscoveryStopped $serviceType")
            }

            override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {
                L.e(TAG, "onStartDiscoveryFailed $errorCode")
                discoveryListener = null
            }

            override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) {
                L.e(TAG, "onStopDiscoveryFailed $errorCode")
            }
        }
        discoveryListener = listener
        manager.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, listener)
    }

    private fun resolveNext() {
        val manager = nsdManager ?: return
        if (resolving) return
        val info = pendingResolves.removeFirstOrNull() ?: return
        resolving = true
        manager.resolveService(info, resolveListener())
    }

    /** The resolve in progress has ended: the next queued one may start. */
    private fun resolved() = mainHandler.post {
        resolving = false
        resolveNext()
    }

    private fun resolveListener() = object : NsdManager.ResolveListener {
        override fun onResolveFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {
            L.e(TAG, "onResolveFailed ${serviceInfo.serviceName} $errorCode")
            resolved()
        }

        override fun onServiceResolved(serviceInfo: NsdServiceInfo) {
            resolved()
            val attrs = serviceInfo.attributes
            fun attr(key: String) = attrs[key]?.let { String(it) } ?: ""
            val key = attr("mac").ifEmpty { serviceInfo.serviceName }
            val ip = serviceInfo.host?.hostAddress ?: return
            L.d(TAG, "onServiceResolved ${serviceInfo.serviceName} $ip:${serviceInfo.port} key=$key")
            mainHandler.post {
                keys[serviceInfo.serviceName] = key
                val known = EngineConstants.deviceMap[key]
                val device = known ?: Device()
                device.btMac = key
                device.btName = serviceInfo.serviceName
                device.devIp = ip
                device.devPort = serviceInfo.port
                attr("devType").toIntOrNull()?.let { device.devType = it }
                if (known == null || attr("devId").isNotEmpty()) device.devId = attr("devId")
                EngineConstants.deviceMap[key] = device
                if (known == null) ConcreteSubject.getInstance().addDevice(device)
                else ConcreteSubject.getInstance().update(device)
            }
        }
    }

    fun stopServer() {
        val listener = discoveryListener ?: return
        discoveryListener = null
        try {
            nsdManager?.stopServiceDiscovery(listener)
        } catch (e: Exception) {
            L.e(TAG, "stopServer $e")
        }
    }

    companion object {
        const val SERVICE_TYPE = "_pccompanion._tcp."
        private val instance = NSDClient()

        fun getInstance() = instance
    }
}
