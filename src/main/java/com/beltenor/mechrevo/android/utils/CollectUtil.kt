/*
 * Sends analytics events through the Umeng MobclickAgent SDK, using one shared CollectUtil reached
 * through the companion. The constants and enums hold category, label and action codes, but the
 * tracking methods take plain strings, and nothing here converts the enums. connectedTrack
 * forwards to connectedTrackType, which builds an attribute map and posts it under the action id.
 * shareScreenTrack does the same with its own keys.
 */
package com.beltenor.mechrevo.android.utils

import android.text.TextUtils
import com.beltenor.common.AppConfigure
import com.beltenor.common.L
import com.umeng.analytics.MobclickAgent

class CollectUtil {

    /**
     * Log tag passed to every L.d call in this class.
     */
    private val TAG: String = "CollectUtil"

    companion object {
        const val CATEGORY_SHOW: String = "show"
        const val CATEGORY_CLICK: String = "click"
        const val CATEGORY_REPORT: String = "report"


        const val LABEL_OOBE: String = "oobe"
        const val LABEL_MAIN: String = "Main"
        const val LABEL_SHARESCREEN: String = "sharescreen"
        const val LABEL_SERCER: String = "serve"
        const val LABEL_SETUP: String = "setup"
        const val LABEL_CONNECTED: String = "Connected"
        const val LABEL_ACCOUNT: String = "account"
        const val LABEL_UPDATE: String = "update"
        const val LABEL_AD: String = "advertisement"
        const val LABEL_MEMBER = "member"
        const val LABEL_FIRING = "firing"

        /**
         * SYNCHRONIZED makes concurrent first callers still create and share a single instance.
         */
        val instance: CollectUtil by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            CollectUtil()
        }
        /**
         * The JvmName avoids a JVM signature clash with the generated getter for instance, so Java
         * sees getInstanceFn() while Kotlin calls getInstance().
         */
        @JvmName("getInstanceFn") fun getInstance(): CollectUtil = instance


    }

    /**
     * Enum constant names are the action codes; no method here reads them.
     */
    enum class OOBEAction {
        O1000,
        O1002,
        O1003,
        O1004
    }

    enum class ConnectedAction {
        L1000,
        L1001,
        L1002,
        L1003,
        L1004,
        L1005,
        L1008,
        L1009,
        L1010,
        L1011,
        L1012,
        L1013,
    }

    enum class MainAction {
        M1000,
        M1001,
        M1002,
        M1003,
        M1004,
    }

    enum class ShareScreenAction {
        T1000,
        T1001,
        T1002,
        T1003,
        T1004,

        T1016,
        T1017,
        T1018,
        T1019,
        T1020,
        T1021,

        C1000,
        C1001,
        C1002,
        C1003,
        C1004,
        C1005,
        C1006,
        C1007,
        C1008,
    }

    enum class SetupAction {
        S1000,
        S1001,
        S1002,
        S1003,
        S1004,

        S1006,
        S1007,
        S1008,

        S1011,

    }

    enum class AccountAction {
        A1001,
        A1002,
        A1003,
    }

    enum class UpdateAction {
        UP1000,
        UP1001,
        UP1002,
        UP1003,
        UP1004,
        UP1005,
        UP1006,
        UP1007,
    }

    enum class AdvertisementAction {
        AD1000,
        AD1001,
        AD1002,
        AD1003,
        AD1004,
        AD1005,
        AD1006,
        AD1007,
        AD1008,
        AD1009,
        AD1010,
        AD1011,
        AD1012,
        AD1013,
        AD1014,
        AD1015,
        AD1016
    }

    enum class MemberAction {
        HY1000,
        HY1001,
        HY1002,
        HY1003,
        HY1004,
        HY1005,
        HY1006,
        HY1007,
        HY1008,
        HY1009,
        HY1010,
        HY1011,
        HY1012,
        HY1013,
        HY1014,
        HY1015
    }

    /**
     * Always passes an empty errorMsg, so events from this path never carry an errorMsg key.
     */
    @JvmOverloads
    fun connectedTrack(category: String, action: String, from: String = "", devType: String = "") {
        connectedTrackType(category, action, from, "", devType)
    }

    /**
     * devType has no default, so it must be passed by name whenever errorMsg is left at its
     * default.
     */
    fun connectedTrackType(
        category: String,
        action: String,
        from: String = "",
        errorMsg: String = "",
        devType: String
    ) {
        L.d(TAG, "connectedTrackType action:$action, connectWay:${from},errorMsg:$errorMsg,deviceType:${devType}")
        // A fresh map for each call, so attributes never carry over between events.
        val map: MutableMap<String, Any> = HashMap()

        // Empty strings, which are the defaults, are skipped. For example, from="wifi" with
        // devType="" yields the map {connectWay=wifi}.
        if (!TextUtils.isEmpty(from)) {
            map["connectWay"] = from
        }

        if (!TextUtils.isEmpty(errorMsg)) {
            map["errorMsg"] = errorMsg
        }

        if (!TextUtils.isEmpty(devType)) {
            map["deviceType"] = devType
        }

        // The action string is the event id, and the map becomes its attributes. category is not
        // passed on.
        MobclickAgent.onEventObject(AppConfigure.getContext(), action, map)
    }

    @JvmOverloads
    fun shareScreenTrack(action: String, from: String, errorMsg: String = "") {
        L.d(TAG, "shareScreenTrack action:$action, from:${from},errorMsg:$errorMsg")
        val map: MutableMap<String, Any> = HashMap()

        // Unlike connectedTrackType, from is always added, even when empty.
        map["from"] = from

        if (!TextUtils.isEmpty(errorMsg)) {
            map["errorMsg"] = errorMsg
        }

        MobclickAgent.onEventObject(AppConfigure.getContext(), action, map)
    }

}
