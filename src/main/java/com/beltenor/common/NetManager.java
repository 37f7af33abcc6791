package com.beltenor.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;

public class NetManager {
    /***
     * 获取WIFI 设备IP
     * @return
     */
    private static String getWifiIPAddress() {
        // Returns the first non-loopback IPv4 address on wlan0 or on any interface whose name
        // starts with eth in any case; it returns null if none is found or the scan throws.
        try {
            Enumeration<NetworkInterface> enNetI = NetworkInterface.getNetworkInterfaces();
            while (enNetI.hasMoreElements()) {
                NetworkInterface netI = enNetI.nextElement();
                // 检查是否是WLAN或以太网接口
                if (netI.getName().equalsIgnoreCase("wlan0") || netI.getName().toUpperCase().startsWith("eth".toUpperCase())) {
                    Enumeration<InetAddress> enumIpAddr = netI.getInetAddresses();
                    while (enumIpAddr.hasMoreElements()) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        // A four-byte raw address selects IPv4 and skips IPv6 entries.
                        if (!inetAddress.isLoopbackAddress() && inetAddress.getAddress().length == 4) {
                            L.i("getWifiIPAddress address=" +  inetAddress.getHostAddress());
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            L.e("Failed to get WiFi IP address: " + ex.getMessage());
        }
        return null;
    }

    /**
     * Returns an empty string for a null context, a null WifiInfo or an address of 0, so callers
     * never receive null.
     */
    public static String getWifiIPAddress(Context context) {
        if (context == null) return "";
        String ip = "";
        WifiManager wifiManager= (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            int ipInt = wifiInfo.getIpAddress();//注意获取的IP是int型
            if(ipInt == 0){
                ip = "";
            }else{
                ip = intToIp(ipInt);
            }
        }
        L.d("getWifiIPAddress:" + ip);
        return ip;
    }

    /****
     * 获取当前已连接网络（WiFi或移动数据）的IP
     * @return
     */
    @SuppressLint("MissingPermission")
    public static String getConnectedIPAddress() {
        String ipAddress = null;
        try {
            // The result stays null when nothing is connected, when the active type is neither
            // Wi-Fi nor mobile, or when any step throws.
            ConnectivityManager connectivityManager = (ConnectivityManager) AppConfigure.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    ipAddress = getWifiIPAddress();
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    ipAddress = getMobileIPAddress();
                }
            }
        } catch (Exception ex) {
            L.e("Failed to get IP address: " + ex.getMessage());
        }
        return ipAddress;
    }
    /*
    * WiFi已连接时获取int型IP地址
    * */
    @SuppressLint("MissingPermission")
    public static int getIpAddress(Context context) {
        // Returns the raw int address only while the Wi-Fi network reports connected; otherwise it
        // returns 0.
        if (null == context)return 0;
        ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean mWiFiConnected = networkInfo != null && networkInfo.isConnected();
        if (mWiFiConnected) {
            return getWifiAddress(context);
        }
        return 0;
    }

    /**
     * 获取本地ip
     * @return
     */
    public static String getLocalIpAddress() {
        try {
            // Guards Collections.list, which cannot take a null enumeration.
            if (NetworkInterface.getNetworkInterfaces() != null)
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.getName().toLowerCase().startsWith("wlan") &&
                    !networkInterface.getName().toLowerCase().startsWith("eth")) {
                    continue;
                }
                // Only the first qualifying address is checked, since all three branches below
                // return.
                for (InetAddress inetAddress : Collections.list(networkInterface.getInetAddresses())) {
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        // Each call to getConnectedIPAddress queries the system again; when it is
                        // empty the scanned address wins, when it matches the scanned address is
                        // returned, and otherwise the connected address is returned.
                        if (TextUtils.isEmpty(getConnectedIPAddress())) {
                            L.i("getLocalIpAddress 0 address=" + inetAddress.getHostAddress());
                            return inetAddress.getHostAddress();
                        }

                        if (Objects.equals(inetAddress.getHostAddress(), getConnectedIPAddress())) {
                            L.i("getLocalIpAddress 1 address=" + inetAddress.getHostAddress());
                            return inetAddress.getHostAddress();
                        }
                        L.i("getLocalIpAddress 2 address=" + getConnectedIPAddress());
                        return getConnectedIPAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "0.0.0.0";
    }

    /***
     * 获取移动数据IP
     * @return
     */
    private static String getMobileIPAddress() {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                // 检查是否是移动网络接口
                if (intf.getName().equalsIgnoreCase("rmnet0")) {
                    Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                    while (enumIpAddr.hasMoreElements()) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress() && inetAddress.getAddress().length == 4) {
                            L.i("getMobileIPAddress address=" + inetAddress.getHostAddress());
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            L.e("Failed to get mobile IP address: " + ex.getMessage());
        }
        return null;
    }
    /**
     * 获取P2P创建的wifi ip地址
     *
     * @return
     */
    public static String getP2pIp() {
        String ip = "";
        try {
            for (NetworkInterface netInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                L.e("P2pUtil->getP2pIp name:"+netInterface.getName()+" "+netInterface);
                if (netInterface.getName().toLowerCase().startsWith("p2p")) {
                    for (Enumeration<InetAddress> enumIpAddr = netInterface.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (inetAddress instanceof Inet6Address) {
                            continue;
                        }
                        ip = inetAddress.getHostAddress();
                        if (!"127.0.0.1".equals(ip)) {
                            return ip;
                        }
                    }
                    return "";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    /****
     * 获取P2P创建的wifi Mac address 地址
     * @return
     */
    public static String getP2pMac() {
        String p2pMac = "";
        try {
            List<NetworkInterface> interfaceList = Collections.list(NetworkInterface.getNetworkInterfaces());
            L.e("P2pUtil->getP2pMac name:"+interfaceList.toString());
            for (NetworkInterface netInterface : interfaceList) {
                    if (netInterface.getName().toLowerCase().startsWith("p2p")) {
                        L.e("P2pUtil->getP2pMac name:"+netInterface.getName());
                        L.e("P2pUtil->getP2pMac getDisplayName:"+netInterface.getDisplayName());
                        byte[] byteMac = netInterface.getHardwareAddress();
                        L.e("P2pUtil->getP2pMac byteMac:"+byteMac.length);
                        StringBuilder strBuf = new StringBuilder();
                        for (int i = 0; i < byteMac.length; i++) {
                            // %02X formats a negative byte as its unsigned value, so 0xAB prints
                            // "AB"; the trailing colon is removed after the loop, giving e.g.
                            // "AB:01:FF".
                            strBuf.append(String.format("%02X:", byteMac[i]));
                        }
                        if (strBuf.length() > 0)
                            strBuf.deleteCharAt(strBuf.length() - 1);

                        p2pMac = strBuf.toString();
                        L.e("P2pUtil->getP2pMac p2pMac:"+p2pMac);
                        // This fixed value is returned as an empty string, the same result as when
                        // no p2p interface exists.
                        if("02:00:00:00:00:00".equals(p2pMac)){
                            return "";
                        }else{
                            return strBuf.toString();
                        }
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";

    }
    /**
     * 获取已连接WiFi的SSID.
     * 若无法从WifiInfo获取（返回&lt;unknown ssid&gt;），则尝试从当前活动网络的ExtraInfo获取；
     * 无ExtraInfo时返回"unknown"，未连接时返回"none"。
     *
     * @return String
     */
    @Deprecated
    public static String getSSID() {
        String ssidTemp = "";
        WifiManager wifiManager = (WifiManager) AppConfigure.getContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info != null) {
            int networkid = info.getNetworkId();
            if( info.getSSID() != null){
                // Quotes around the name are removed, so "\"Home\"" becomes Home; a name other
                // than <unknown ssid> is returned at once.
                ssidTemp = info.getSSID().replaceAll("\"", "");
                if(!"<unknown ssid>".equals(ssidTemp)){
                    L.i("WifiAdmin->0 getSSID:"+ssidTemp+" networkId:"+networkid);
                    return ssidTemp;
                }
            }
        }

        // The fallback runs only for <unknown ssid>; if WifiInfo or its SSID was null, the empty
        // string is returned unchanged.
        if("<unknown ssid>".equals(ssidTemp)){
            ConnectivityManager connectivityManager = (ConnectivityManager)  AppConfigure.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if(networkInfo != null && networkInfo.isConnected()){
                if(null != networkInfo.getExtraInfo()){
                    ssidTemp = networkInfo.getExtraInfo().replace("\"", "");
                    L.i("WifiAdmin->2 getSSID:"+ssidTemp);
                }else{
                    L.e("WifiAdmin->getSSID->getExtraInfo:null");
                    ssidTemp = "unknown";
                }
            }else{
                L.e("WifiAdmin->getSSID->isConnected:false");
                ssidTemp = "none";
            }
        }
        return ssidTemp;
    }
    /*
     * WiFi获取IP.
     */
    public static int getWifiAddress(Context context) {
        if (null == context)return 0;
        int ipAddr = 0;
        WifiManager wifiManager= (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiinfo = wifiManager.getConnectionInfo();
        // Returns the raw int without checking connection state; use getIpAddress to get 0 when
        // Wi-Fi is not connected.
        ipAddr = wifiinfo.getIpAddress();
        return ipAddr;
    }
    /*
    * 整数IP转为常见IP模式
    * */
    private static String intToIp(int ipInt) {
        L.e("NetManager ip="+ipInt);
        String str = (ipInt & 0xFF) + "."
                + ((ipInt >> 8) & 0xFF) + "."
                + ((ipInt >> 16) & 0xFF) + "."
                +(ipInt >> 24 & 0xFF);
        L.e("NetManager ip str="+str);
        return str;
    }
    /*
    * 整数IP转为int类型IP
    * */
    private static int intToIp2(int ipInt) {
        L.e("NetManager ip="+ipInt);
        String ipStr = String.format("%s%s%s%s",
                (ipInt & 0xFF),
                ((ipInt >> 8) & 0xFF),
                ((ipInt >> 16) & 0xFF),
                (ipInt >> 24 & 0xFF));
        L.e("NetManager ipStr="+ipStr);

        String str = (ipInt & 0xFF) + "."
                + ((ipInt >> 8) & 0xFF) + "."
                + ((ipInt >> 16) & 0xFF) + "."
                +(ipInt >> 24 & 0xFF);
        L.e("NetManager ipStr2="+str);
        int intIp = Integer.parseInt(str);
        L.e("NetManager ipStr3="+intIp);
        return Integer.parseInt(str);
    }
    public static boolean is24GHz(int freq) {
        // Both bounds are exclusive MHz values: 2412 is true and 2400 is false.
        return freq > 2400 && freq < 2500;
    }
    public static boolean is5GHz(int freq) {
        // Exclusive bounds again: 5180 is true and 5900 is false.
        return freq > 4900 && freq < 5900;
    }
    /****
     * 是否支持连接wifi 5G信号
     * @return
     */
    @SuppressLint("NewApi")
    public static boolean supportWifi5G(Context context) {
        // Uses the context as passed rather than its application context, so a null context throws
        // here.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.is5GHzBandSupported();
    }
    /****
     * // 该方法尝试向给定的主机地址发送ping命令，并检查返回结果中是否包含"ttl="字符串。
     * // 如果包含，则说明主机是可达的，方法返回true；否则，返回false。
     * @param host ip/主机地址
     * @return true 或者 false
     */
    @SuppressLint("NewApi")
    public static boolean ping(String host) {
        // 主机地址作为单独参数传入，避免被拆分成额外的命令参数
        String[] cmd = {"ping", "-c", "1", "-W", "10", host};

        try {
            // The array form runs ping directly without a shell and sends one echo request, so the
            // host stays a single argument.
            Process process = Runtime.getRuntime().exec(cmd);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
                // Reads standard output until a line contains "ttl=" and returns true right away;
                // finally destroys the process either way, and false is returned when the output
                // ends without a match or an IOException occurs.
                while ((line = reader.readLine()) != null ) {
                if (line.contains("ttl=")) {
                    return true;
                }
            }
            } finally {
                process.destroy();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return  false;
    }
}
