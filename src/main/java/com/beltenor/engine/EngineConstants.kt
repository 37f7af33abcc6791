package com.beltenor.engine

import com.beltenor.engine.entity.Device

object EngineConstants {
    /** Devices found by BLE adverts and NSD, keyed by btMac. */
    val deviceMap: MutableMap<String, Device> = LinkedHashMap()
}
