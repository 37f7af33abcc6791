package com.beltenor.engine

/** Told when the PC ends the PC-screen view. */
interface ISmartControlCallBack {
    fun onStop()
}
