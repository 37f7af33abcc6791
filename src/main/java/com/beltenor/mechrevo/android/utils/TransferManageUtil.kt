/*
 * Holds one shared TransferFileCallBack in a lazily created process-wide instance, so whoever sets
 * it and whoever reads it later see the same value; reads return null until the setter has run.
 */
package com.beltenor.mechrevo.android.utils

import com.beltenor.mechrevo.android.callBack.TransferFileCallBack

/**
 * 单例类 只能保存一份
 *
 */
class TransferManageUtil {

    private var transferFileCallBack: TransferFileCallBack? = null

    fun getTransferFileCallBack(): TransferFileCallBack? {
        return transferFileCallBack
    }

    fun setTransferFileCallBack(transferFileCallBack: TransferFileCallBack) {
        this.transferFileCallBack = transferFileCallBack
    }

    companion object {

        val instance: TransferManageUtil by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            TransferManageUtil()
        }
    }
}
