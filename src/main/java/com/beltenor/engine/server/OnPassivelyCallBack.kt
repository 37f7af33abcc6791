package com.beltenor.engine.server

import com.beltenor.engine.entity.Device

/** A known PC asks through its iBeacon advert to be connected; index tells repeated asks apart. */
interface OnPassivelyCallBack {
    fun onPassively(passivelyDevice: Device, index: String)
}
