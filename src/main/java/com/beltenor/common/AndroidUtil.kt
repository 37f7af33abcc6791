/*
 * Wraps Android system services, the package manager, resources and standard codecs behind
 * stateless helpers, plus a small amount of process-wide state. Conversions (dp to px, bitmap to
 * Base64, number and string formatting) are pure apart from reading display density. Queries about
 * installed apps, services, location providers and the display go through the Context passed in.
 * The only mutable state is an in-memory clipboard string and a foreground flag, each changed only
 * through its setter.
 */
package com.beltenor.common

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import android.util.Base64
import android.view.WindowManager

import java.io.ByteArrayOutputStream
import java.io.UnsupportedEncodingException
import java.lang.reflect.Field
import java.nio.charset.Charset
import java.text.DecimalFormat
import java.util.regex.Pattern

import kotlin.text.Regex

object AndroidUtil {
    /**
     * Adds 0.5 before truncating so the result rounds to nearest: at density 2.75, 10dp gives 27.5
     * + 0.5 = 28px.
     */
    fun dip2px( dpValue: Float): Int {
        val scale = AppConfigure.getContext().resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * Density is read from AppConfigure's context, not from the context argument.
     */
    fun dip2px( context: Context, dpValue: Float): Int {
        val scale = AppConfigure.getContext().resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    private fun byte2Base64(bytes: ByteArray?): String? {
        return if(bytes == null) null else Base64.encodeToString(bytes, Base64.NO_WRAP)
    }

    /**
     * Matches six pairs of hex digits separated by ':' or '-', anchored at both ends.
     */
    private val MAC_ADDRESS_PATTERN = "^([0-9A-Fa-f]{2}[:-]){5}([0-9A-Fa-f]{2})$"
    private val pattern: Pattern = Pattern.compile(MAC_ADDRESS_PATTERN)

    /**
     * 获取手机所有安装的包名
     */
    fun getAllInstalledApps(context: Context, containSysApp: Boolean = false): List<ApplicationInfo> {
        val appInfos: List<ApplicationInfo>
        val pm = context.packageManager
        // The flag only changes which packages the query returns; the result is passed back
        // without any further filtering.
        val flags = if (containSysApp) {
            PackageManager.GET_META_DATA
    
        } else {
            PackageManager.GET_META_DATA or
                    PackageManager.GET_UNINSTALLED_PACKAGES
        }
        val installedApps = pm.getInstalledApplications(flags)
        appInfos = installedApps
    
        return appInfos
    }

    private fun isSystemApp(info: ApplicationInfo): Boolean {
        return info.flags and ApplicationInfo.FLAG_SYSTEM == ApplicationInfo.FLAG_SYSTEM
    }

    fun addWhiteList(context: Context) {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        val isIgnoring = powerManager.isIgnoringBatteryOptimizations(context.packageName)
        // Opens this app's system details page only when battery optimization still applies, so a
        // second call after the user exempts the app does nothing.
        if (!isIgnoring) {
            val i = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            i.setData(Uri.parse("package:" + context.packageName))
            context.startActivity(i)
        }
    }

    fun base642Bitmap(iconUrl: String?): Bitmap? {
        // A null argument throws at the !! cast. Only the text before the first comma is decoded,
        // and a decoded result that is not an image gives null from decodeByteArray.
        val split = Regex(",").split(iconUrl!!)
        val pureBase64Encoded = split.dropLastWhile { it.isEmpty() }.toTypedArray()
        val decodedString = Base64.decode(pureBase64Encoded[0], Base64.NO_WRAP)
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
    }

    fun bitmap2String(bitmap: Bitmap?): String? {
        // 将Bitmap转换为字节数组
        val outputStream = ByteArrayOutputStream()
        var quality = 100
        bitmap!!.compress(Bitmap.CompressFormat.JPEG, quality, outputStream) // 压缩图片
    
        // 如果生成数据大于20KB，则降低质量再次生成
        while (outputStream.toByteArray().size > 20 * 1024) { // 大于20KB
            if (quality <= 10) break // 已是最低质量，无法继续压缩
            outputStream.reset() // 清空outputStream
            quality -= 10 // 每次降低10质量
            if (quality < 10) quality = 10 // 确保质量不低于10
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
            L.d("bitmap2String length:${outputStream.toByteArray().size}")
        }
        // 将字节数组转换为Base64格式的字符串
        val byteArray = outputStream.toByteArray()
    
        return byte2Base64(byteArray)
    }

    fun double2String(num: Double): String {
        // 3.0 gives "3.00" and then "3", while 3.5 stays "3.50"; values are rounded to two
        // decimals first.
        var format = DecimalFormat("0.00").format(num)
        if (format.endsWith(".00")) {
            format = format.replace(".00", "")
        }
        return format
    }

    fun getDeviceName(context: Context): String {
        val deviceName = Settings.Global.getString(context.contentResolver, "device_name")
        return deviceName
    }

    fun getMaxRefreshRate(context: Context): Int {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val supportedModes = display.supportedModes
        // 30 is a floor: if every mode reports 24Hz the result is still 30. Rates are truncated,
        // so 59.94Hz gives 59.
        var maxRefreshRate = 30.0f
        if (supportedModes != null) {
            for (mode in supportedModes) {
                if (mode.refreshRate > maxRefreshRate) {
                    maxRefreshRate = mode.refreshRate
                }
            }
        }
        return maxRefreshRate.toInt()
    }

    fun getNavigationBarHeight(context: Context): Int {
        val resourceId = context.resources.getIdentifier("navigation_bar_height", "dimen", "android")
        // Falls back to 0 when the platform dimension is not defined.
        return if (resourceId > 0) {
            context.resources.getDimensionPixelSize(resourceId)
        } else {
            0
        }
    }

    fun getStatusBarHeight(context: Context): Int {
        val resources = context.resources
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return resources.getDimensionPixelSize(resourceId)
    }

    fun getVersion(context: Context, packageName: String): Long {
        return try {
            // Any exception, including an unknown package, gives 0 instead of a version code.
            val pinfo = context.packageManager.getPackageInfo(
                packageName, 0
            )
            val versionName = pinfo.versionName
            //返回版本号
            pinfo.longVersionCode;
        } catch (e: Exception) {
            0;
        }
    }

    fun gpsIsOpen(context: Context): Boolean {
        val locationManager =
            context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        // True when either the GPS or the network provider is enabled, so a device with only
        // network location counts as open.
        return gpsEnabled || networkEnabled
    }

    /**
     * Only checks whether the WebView provider singleton is already created, by reading the static
     * field through reflection; it logs the outcome and changes nothing. A missing class or field,
     * or a null value, is caught and logged as a warning.
     */
    fun hookWebView() {
        var sProviderInstance: Field? = null
        try {
            val factoryClass = Class.forName("android.webkit.WebViewFactory")
            sProviderInstance = factoryClass.getDeclaredField("sProviderInstance")
            sProviderInstance.isAccessible = true
            // 为null时抛出异常，按失败处理
            val sProviderInstanceObject: Any = sProviderInstance[null]
            L.i("hookWebView", "sProviderInstance isn't null")
            return
        } catch (e: Throwable) {
            e.printStackTrace()
            L.w("hookWebView", e.toString())
            return
        }
    }

    fun isAppInstalled(context: Context, uri: String?): Boolean {
        val pm = context.packageManager
        var installed = false
        installed = try {
            // A null uri throws at !! and is not caught; only NameNotFoundException maps to false.
            pm.getPackageInfo(uri!!, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
        return installed
    }

    fun isEmail(email: String): Boolean {
        return email.matches("^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}$".toRegex())
    }

    fun isHarmonyOS2(context: Context?): Boolean {
        // True only when the build codename is exactly "Q"; the context is not read.
        return "Q" == Build.VERSION.CODENAME
    }

    fun isPhoneNumber(phone: String): Boolean {
        // Accepts exactly 11 digits, starting with 1 followed by 3 to 9.
        return phone.matches("^1[3-9]\\d{9}$".toRegex())
    }

    /**
     * 判断服务是否开启
     *
     * @return 是否开启
     */
    fun isServiceExisted(context: Context, className: String): Boolean {
        try {
            val myManager = context
                .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // The name must equal a running service's fully qualified class name. Any exception
            // from the service query is swallowed and reported as false.
            val runningService = myManager
                .getRunningServices(Integer.MAX_VALUE)
            for (i in runningService.indices) {
                if (runningService[i].service.className == className) { // 判断服务是否开启
                    return true
                }
            }
        } catch (exception: Exception) {
        }
        return false
    }

    fun isValidMacAddress(macAddress: String?): Boolean {
        if (macAddress == null) {
            return false
        }
        return pattern.matcher(macAddress).matches()
    }

    fun isWeChatInstalled(context: Context): Boolean {
        val packageManager = context.packageManager
        val packageInfoList = packageManager.getInstalledPackages(0)
        // Scans every installed package for one fixed package name.
        for (packageInfo in packageInfoList) {
            val packageName = packageInfo.packageName
            if ("com.tencent.mm" == packageName) {
                return true
            }
        }
        return false
    }

    fun setIsForeground(isForeground: Boolean) {
        this.isForeground = isForeground
    }

    /**
     * Cuts hz to at most size bytes in GBK without splitting a two-byte character. A null hz or
     * size of 0 or less returns "", and a size covering the whole string returns hz itself.
     */
    @Throws(UnsupportedEncodingException::class)
    fun splitString(hz: String?, size: Int): String? {
        var result: String? = ""
        if (hz != null && size > 0) {
            val x = hz.toByteArray(Charset.forName("gbk"))
            if (size >= x.size) {
                return hz
            }
            // A positive last byte is a single-byte character, so a cut after it is clean.
            if (x[size - 1] > 0) {
                result = String(x, 0, size, Charset.forName("gbk"))
            } else {
                // A negative byte opens a two-byte character. If the last one runs past size, it is
                // cut, so one byte is dropped: "a中" with size 2 gives "a".
                var pl = 0
                var i = 0
                while (i < size) {
                    // Steps one character at a time, so i ends at size or at size + 1 when the
                    // last character straddles the cut; pl is therefore 0 or 1.
                    i += if (x[i] < 0) 2 else 1
                }
                pl = i - size
                result = String(x, 0, size - pl, Charset.forName("gbk"))
            }
        } else {
            println("splitString is null or size=0")
        }
        return result
    }

    fun stringToUnicode(str: String): String {
        val sb = StringBuffer()
        val len = str.length
        for (i in 0 until len) {
            val c = str[i]
            L.i("stringToUnicode charCode=${c.code}")
            // Each UTF-16 unit becomes "u" and its hex code without padding: "A" gives "u41", "中"
            // gives "u4e2d".
            sb.append("u" + Integer.toHexString(c.code))
        }
        L.e("stringToUnicode unicode=$sb")
        return sb.toString()
    }

    /**
     * Held in memory only and starts empty; it is not read from the system clipboard.
     */
    private var clipboardContent = ""

    fun getClipboardContent() = clipboardContent

    fun setClipboardContent(content: String) {
        clipboardContent = content
    }

    /**
     * Starts true; outside code can read it but change it only through setIsForeground.
     */
    var isForeground = true
        private set
}
