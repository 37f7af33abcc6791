package com.beltenor.common

import android.content.Context
import android.net.wifi.WifiManager
import java.io.IOException
import java.io.InputStreamReader
import java.io.LineNumberReader
import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.SocketException
import java.util.StringTokenizer

object SameLAN {
    fun isInSameLAN(localAddress: Int, localMask: Int, otherAddress: Int, otherMask: Int): Boolean {
        L.i("isInSameLAN localMask=" + localMask + " ,localAddress=" + toIP(localAddress) + "  ----otherMask=" + otherMask + " ,otherAddress=" + toIP(otherAddress))
        return localAddress and localMask == otherAddress and otherMask
    }

    fun isInSameLAN(context: Context, otherAddress: String): Boolean {
        // getIpAddrMask and getIpAddr walk interfaces in the same order with the same filter, so
        // the mask belongs to the address as long as the interface list doesn't change between the
        // two calls.
        val ipAddrInt = toInt2(getIpAddrMask())

        // A missing or unparsable mask gives 0 from toInt2, and a zero mask would match every
        // address, so it is reported as not same LAN.
        if (ipAddrInt == 0) {
            return false
        }

        // The local mask is applied to both sides; toInt2 turns a malformed otherAddress into a
        // partial or zero value instead of throwing.
        return isInSameLAN(toInt2(getIpAddr()), ipAddrInt, toInt2(otherAddress), ipAddrInt)
    }

    fun isInSameLAN(localAddress: String, localMask: String, otherAddress: String, otherMask: String): Boolean {
        // toInt throws on any string without four numeric dot-separated parts; its byte order
        // differs from toInt2 but is the same for all four values, so the masked comparison still
        // holds.
        return isInSameLAN(toInt(localAddress), toInt(localMask), toInt(otherAddress), toInt(otherMask))
    }

    fun isInSameLAN(ipAddress: String): Boolean {
        var isSameLan = false
        var p: Process? = null
        try {
            // Sends one echo request with a one-second deadline; the answer rests only on the
            // reply text, not on masks.
            p = Runtime.getRuntime().exec(arrayOf("ping", "-c", "1", "-w", "1", ipAddress))
            // Reading stdout to its end waits for ping to exit; lines are joined without
            // separators, so words at line joins run together.
            val ret = LineNumberReader(InputStreamReader(p.inputStream)).use { input ->
                val content = StringBuilder()
                var line: String?
                while (null != input.readLine().also { line = it }) {
                    content.append(line)
                }
                content.toString()
            }
            val tmpInfo: Array<String> = ret.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (item in tmpInfo) {
                // A token counts when it contains ttl and one of the listed values as a substring;
                // any match sets the result and later tokens can't clear it.
                if (item.contains("ttl") &&
                    (item.contains("32") || item.contains("64") || item.contains("128") || item.contains("255"))
                ) {
                    isSameLan = true
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            // Runs on every path, including when exec failed and p is still null; an IOException
            // leaves the result false.
            p?.errorStream?.close()
            p?.outputStream?.close()
            p?.destroy()
        }
        return isSameLan
    }

    //获取本机IP
    fun getIpAddr(): String {
        var ipAddr = ""
        try {
            val enNetI = NetworkInterface
                .getNetworkInterfaces()
            while (enNetI.hasMoreElements()) {
                val netI = enNetI
                    .nextElement()

                if (!netI.isUp) {
                    continue
                }

                // The first qualifying address on the first up interface wins; interface order is
                // whatever NetworkInterface enumerates.
                for (interfaceAddress in netI.getInterfaceAddresses()) {
                    //仅仅支持IPV4
                    if (interfaceAddress.getAddress() is Inet4Address && "127.0.0.1" != interfaceAddress.getAddress()
                            .hostAddress
                    ) {
                        L.e("isInSameLAN getIpAddrMask localIp=" + interfaceAddress.getAddress().hostAddress)
                        ipAddr = interfaceAddress.getAddress().hostAddress
                        return ipAddr
                    }
                }
            }
        } catch (ex: SocketException) {
            ex.printStackTrace()
        }
        // Stays empty when no address qualifies or enumeration throws SocketException.
        return ipAddr
    }

    /**
     * 计算本机IPv4地址的子网掩码
     */
    fun getIpAddrMask(): String {
        try {
            val enNetI = NetworkInterface.getNetworkInterfaces()
            while (enNetI.hasMoreElements()) {
                val netI = enNetI.nextElement()

                if (!netI.isUp) {
                    continue
                }

                for (interfaceAddress in netI.interfaceAddresses) {
                    //仅仅支持IPV4
                    if (interfaceAddress.address is Inet4Address && "127.0.0.1" != interfaceAddress.address.hostAddress
                    ) {
                        L.e("isInSameLAN getIpAddrMask localIp=" + interfaceAddress.address.hostAddress)
                        val mask = calcMaskByPrefixLength(interfaceAddress.networkPrefixLength.toInt())
                        return mask
                    }
                }
            }
        } catch (ex: SocketException) {
            ex.printStackTrace()
        }

        return ""
    }

    /**
     * 根据前缀长度算子网掩码
     */
    fun calcMaskByPrefixLength(prefixLength: Int): String {
        // Shifting all-ones left clears the host bits: 24 gives 0xFFFFFF00. The JVM uses only the
        // low five bits of the shift count, so prefix 0 shifts by 0 and gives 255.255.255.255.
        val netmask = -1 shl (32 - prefixLength)

        // shr keeps the sign, but and 0xff takes one byte each, high byte first, so the string
        // reads in network order.
        val netmaskInt = intArrayOf(
                netmask shr 24 and 0xff,
                netmask shr 16 and 0xff,
                netmask shr 8 and 0xff,
                netmask and 0xff
        )

        val sb: StringBuilder = StringBuilder().append(netmaskInt[0])
        for (i in 1..3) {
            sb.append(".").append(netmaskInt[i])
        }
        val mask = sb.toString()

        L.i("isInSameLAN->getIpAddrMask:$mask")
        return mask
    }

    fun getWifiManager(context: Context): WifiManager {
        return context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    }

    fun getIpAddressInt(context: Context): Int {
        // dhcpInfo holds the first octet in the low byte, the layout toIP decodes.
        return getWifiManager(context).dhcpInfo.ipAddress
    }

    fun getIpAddress(context: Context): String {
        return toIP(getIpAddressInt(context))
    }

    fun getNetmaskInt(context: Context): Int {
        return getWifiManager(context).dhcpInfo.netmask
    }

    fun getNetmask(context: Context): String {
        return toIP(getNetmaskInt(context))
    }

    fun getGatewayInt(context: Context): Int {
        return getWifiManager(context).dhcpInfo.gateway
    }

    fun getGateway(context: Context): String {
        return toIP(getGatewayInt(context))
    }

    fun isMask(): Boolean {
        // True only when a mask was found and parsed to a nonzero value.
        return toInt2(getIpAddrMask()) != 0
    }

    /**
     * Low byte printed first: 0x0100A8C0 becomes 192.168.0.1.
     */
    fun toIP(address: Int): String {
        val sb = StringBuffer()
                .append(address and 0xff).append('.')
                .append(address shr 8 and 0xff).append('.')
                .append(address shr 16 and 0xff).append('.')
                .append(address shr 24 and 0xff)
        return sb.toString()
    }

    fun toInt(ip: String): Int {
        val st = StringTokenizer(ip, ".")
        val i = st.nextToken().toInt() shl 24
        val j = st.nextToken().toInt() shl 16
        val k = st.nextToken().toInt() shl 8
        val m = st.nextToken().toInt()
        return i + j + k + m
    }

    fun toInt2(ip: String): Int {
        var r = 0
        val st = StringTokenizer(ip, ".")
        // A parse failure is swallowed and keeps the octets summed so far: 10.0.x yields 10, and
        // input with no tokens yields 0.
        try {
            var i = st.nextToken().toInt()
            r += i
            i = st.nextToken().toInt() shl 8
            r += i
            i = st.nextToken().toInt() shl 16
            r += i
            i = st.nextToken().toInt() shl 24
            r += i
        } catch (e: Exception) {
        }
        return r
    }
}
