/*
 * Holds app-wide settings and device identity as static members, most of them reading and writing
 * keys through PreferenceUtils.INSTANCE. A few values live only in memory: the local IP, the
 * AP-started flag, the Application and the cached Android ID. The Application is set by
 * configure() or found by reflection, and the methods that need a context depend on it. Identity
 * values fall back in chains: the hotspot name falls back to the device ID, which falls back from
 * the Android ID to a generated MAC stored in preferences. The Bluetooth bond helpers call hidden
 * BluetoothDevice methods by reflection.
 */
package com.beltenor.common;

import android.annotation.SuppressLint;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AppConfigure {
    private static  String androidId;

    /**
     * Preference key for the MAC stored by boundResult(); getBtMac() reads the same key.
     */
    private static final String SP_BT_MAC = "bt_mac";
    /**
     * 模拟mac
     */
    private static final String SP_BT_MAC2 = "bt_mac2";
    private static final String BLUETOOTH_NAME = "bluetooth_name";
    private static final String DEFAULT_MAC = "00:00:00:00:00:00";
    private static String localIp = "";
    /**
     * Set to true only by setIsOpenHot(true); nothing in this class sets it back to false.
     */
    private static boolean isStartAp;

    public static boolean isIsStartAp() {
        return isStartAp;
    }

    public static void setLocalIp(String localIp) {
        AppConfigure.localIp = localIp;
    }

    public static String getLocalIp() {
        return localIp;
    }

    /**
     * A value equal to DEFAULT_MAC is never stored; it only logs a stack trace so the caller can
     * be found, and the earlier stored MAC stays.
     */
    public static void boundResult(String serialNumber) {
        if (DEFAULT_MAC.equals(serialNumber)) {
            L.i("BtSocket boundResult-----mac is null test:" + Log.getStackTraceString(new Exception("test")));
        } else {
            PreferenceUtils.INSTANCE.commitString(SP_BT_MAC, serialNumber);
        }
    }

    /**
     * Returns "" until boundResult() has stored a value.
     */
    public static String getBtMac() {
        return PreferenceUtils.INSTANCE.getString(SP_BT_MAC, "").toUpperCase();
    }

    /**
     * The MAC is generated on the first call and saved, so later calls return the same value. It
     * is saved as generated and upper-cased only on return.
     */
    public static String getFakeBtMac() {
        final String string = PreferenceUtils.INSTANCE.getString(SP_BT_MAC2, "");
        if (TextUtils.isEmpty(string)) {
            String mac = Temp.randomMacAddress();
            PreferenceUtils.INSTANCE.commitString(SP_BT_MAC2, mac);
            return mac.toUpperCase();
        }
        return string.toUpperCase();
    }

    private static volatile Application application;

    /**
     * Double-checked locking on the volatile field reads ActivityThread's private
     * mInitialApplication and falls back to its getApplication(). On any reflection failure it
     * prints the trace and returns null without caching anything, so the next call tries again.
     */
    public static <T extends Application> T getApplication() {

        try {
            if (application == null) {
                synchronized (AppConfigure.class) {
                    if (application == null) {
                        Class<?> activityThread = Class.forName("android.app.ActivityThread");
                        Object thread = activityThread.getMethod("currentActivityThread").invoke(null, (Object[]) null);
                        Field mInitialApplication = activityThread.getDeclaredField("mInitialApplication");
                        mInitialApplication.setAccessible(true);
                        application = (Application) mInitialApplication.get(thread);
                        if (application == null) {
                            application = (Application) activityThread.getMethod("getApplication").invoke(thread, (Object[]) null);
                        }
                    }
                }
            }
            return (T) application;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }


    }

    public static Context getApplicationContext() {
        return getApplication();
    }

    public static Context getContext() {
        return getApplicationContext();
    }

    /**
     * Uses the same class monitor as the lazy lookup, so an Application set here is never
     * overwritten by the reflection path.
     */
    public synchronized static void configure(Application application) {
        AppConfigure.application = application;
    }


    /**
     * 利用反射调用createBond(1)创建绑定，失败或返回false时改用createBond()。
     */
    @SuppressLint("MissingPermission")
    public static boolean createBond(BluetoothDevice device) {
        if (null == device) return false;
        boolean b = false;
        try {
            // Discovery is stopped first because a running scan competes with bonding for the
            // adapter.
            if (BluetoothAdapter.getDefaultAdapter().isDiscovering()) {
                BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
            }
            L.i("createBond old getBondState:" + device.getBondState());

            // Calls a hidden createBond overload that takes an int; if it returns false, the
            // public no-argument createBond() is tried.
            Method m = device.getClass().getMethod("createBond", int.class);
            b = (boolean) m.invoke(device, 1);
            L.i("配对“" + device.getName() + "” " + device.getAddress() + "createBond(1) result:" + b);
            if (!b) {
                b = device.createBond();
                L.e("createBond(1) result false, retry createBond() result:" + b);
            }

        } catch (Exception e) {
            // Reached when the hidden overload is missing or fails to invoke. An exception from
            // this fallback call is not caught and reaches the caller.
            b = device.createBond();
            L.e("createBond(1) has been failed. " + e.getMessage() + " createBond() result:" + b);
        }
        return b;
    }


    public static void setBtName(String btName) {PreferenceUtils.INSTANCE.applyString("bt_name", btName);
    }
    @SuppressLint("MissingPermission")
    public static String getBtName() {
       String deviceName = "";
        String btName = PreferenceUtils.INSTANCE.getString("bt_name", "");
        if (TextUtils.isEmpty(btName)) {
            try {
                btName = Settings.Secure.getString(AppConfigure.getContext().getContentResolver(), BLUETOOTH_NAME);
                L.e("getBtName name=" + btName);
            } catch (Exception e) {
                e.printStackTrace();
                L.e("getBtName name= e:" + e.toString());
                btName = "";
            }
        }
        try {
            if (TextUtils.isEmpty(btName)) {
                // getDefaultAdapter() returns null on hardware without Bluetooth; the resulting
                // exception leads to Build.DEVICE.
                deviceName = BluetoothAdapter.getDefaultAdapter().getName();
            } else {
                deviceName = btName;
            }

        }catch (Exception e){
            try {
                deviceName =  Build.DEVICE;
            }catch (Exception e1){
                deviceName ="";
            }
       }

        // A generated 4-character name is stored so that later calls return it from the first
        // lookup.
        if (TextUtils.isEmpty(deviceName)) {
            deviceName = Temp.randomStr(4);
            deviceName = deviceName.toUpperCase();
            setBtName(deviceName);
        }

        return (deviceName);
    }

    public static void setP2PMac(String p2PMac) {PreferenceUtils.INSTANCE.applyString("p2p_mac", p2PMac);
    }
    /**
     * Returns DEFAULT_MAC when no P2P MAC has been stored.
     */
    public static String getP2pMac() {return PreferenceUtils.INSTANCE.getString("p2p_mac", DEFAULT_MAC);
    }

    public static void setIsConnectHot(boolean isConnectHot) {PreferenceUtils.INSTANCE.applyBoolean("hot_connect", isConnectHot);
    }
    public static boolean isConnectHot() {return PreferenceUtils.INSTANCE.getBoolean("hot_connect", false);
    }

    public static void setWifiConnectType(int wifiConnectType) {PreferenceUtils.INSTANCE.applyInt("wifi_connect_type", wifiConnectType);
    }

    public static int wifiConnectType() {return PreferenceUtils.INSTANCE.getInt("wifi_connect_type", 0);
    }

    public static void setLockPwd(String lockPwd) {PreferenceUtils.INSTANCE.applyString("lock_pwd", lockPwd);
    }

    public static String getLockPwd() {return PreferenceUtils.INSTANCE.getString("lock_pwd", "");
    }

    public static void setHotName(String hotName) {
        PreferenceUtils.INSTANCE.applyString("hot_name", hotName);
    }

    public static void setHotPwd(String hotPwd) {
        PreferenceUtils.INSTANCE.applyString("hot_pwd", hotPwd);
    }

    /**
     * The device-ID fallback is not stored, so it is recomputed on each call.
     */
    public static String getHotName() {
        String name = PreferenceUtils.INSTANCE.getString("hot_name", "");
        if (TextUtils.isEmpty(name)) {
            name = getDeviceId();
        }
        return name;
    }

    /**
     * The Android ID's bytes are hex-encoded, two characters per byte, and the first 12 are kept.
     * For example, "a1b2c3..." gives "613162326333". When there is no Android ID, the stored
     * generated MAC has its colons removed, which gives 12 characters for a six-part MAC.
     */
    public static String getDeviceId(){
        String deviceId = getAndroidID();

        if (TextUtils.isEmpty(deviceId)){
            deviceId = getFakeBtMac();
            deviceId = deviceId.replaceAll(":","").toUpperCase();
        }
        else{
            deviceId =  HexUtil.encodeHexStr(deviceId.getBytes());
            deviceId = deviceId.substring(0,12).toUpperCase();
        }

        return deviceId;
    }

    /**
     * A generated 8-character password is saved so that repeated calls agree until
     * setIsOpenHot(false) clears it.
     */
    public static String getHotPwd() {
        String name = PreferenceUtils.INSTANCE.getString("hot_pwd", "");
        if (TextUtils.isEmpty(name)) {
            name = Temp.randomStr(8);
            setHotPwd(name);
        }
        return name;
    }

    public static void setIsOpenHot(boolean isHot) {
        // isStartAp latches true here and is left unchanged when the hotspot is turned off.
        if (isHot) {
            isStartAp = true;
        }
        PreferenceUtils.INSTANCE.applyBoolean("hot_open", isHot);
        // Clears the stored name and password so getHotName() falls back to the device ID and
        // getHotPwd() generates and stores a new random password.
        if (!isHot) {
            setHotName("");
            setHotPwd("");
        }
    }

    public static boolean isHotOpen() {
        return PreferenceUtils.INSTANCE.getBoolean("hot_open", false);
    }

    @SuppressLint("MissingPermission")
    public static boolean removeBond(BluetoothDevice device) {
        // A null or unbonded device counts as success, since there is no bond to remove.
        if (device == null || device.getBondState() != BluetoothDevice.BOND_BONDED)
            return true;

        boolean b = false;
        try {
            @SuppressWarnings({"rawtypes", "unchecked"})
            Method m = device.getClass().getMethod("removeBond");
            // removeBond is hidden, so it is invoked by reflection. Any failure is logged and the
            // method returns false.
            b = (boolean) m.invoke(device);
            L.e("removeBond“" + device.getName() + "” result:" + b);
        } catch (Exception e) {
            L.e("removeBond->e" + e.getMessage());
        }
        return b;
    }

    /**
     * Returns 0 when no port has been stored.
     */
    public static int getPort() {
        return PreferenceUtils.INSTANCE.getInt("DEV_PORT",0);
    }

    public static void setPort(int port) {
        PreferenceUtils.INSTANCE.applyInt("DEV_PORT",port);
    }

    public static boolean get_moon() {
        return PreferenceUtils.INSTANCE.getBoolean("moon",false);
    }
    public static void set_moon(boolean moon) {
        PreferenceUtils.INSTANCE.applyBoolean("moon",moon);
    }

    /**
     * Returns 0 if the package lookup throws.
     */
    public static int getAppVersionCode() {
        int appVersionCode = 0;
        try {
            // 获取packagemanager的实例
            PackageManager packageManager = AppConfigure.getContext().getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(AppConfigure.getContext().getPackageName(), 1);
            appVersionCode = packInfo.versionCode;
        } catch (Exception e) {

        }
        return appVersionCode;
    }

    /**
     * Returns "" on failure; versionName itself can also be null.
     */
    public static String getAppVersionName() {
        String appVersionName = "";
        try {
            // 获取packagemanager的实例
            PackageManager packageManager = AppConfigure.getContext().getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(AppConfigure.getContext().getPackageName(), 1);
            appVersionName = packInfo.versionName;
        } catch (Exception e) {

        }
        return appVersionName;
    }

    /**
     * The result is cached only while it is non-empty, so an empty result is fetched again on the
     * next call. It reads the application field directly, so it returns "" until configure() or
     * getApplication() has set that field.
     */
    public static String getAndroidID() {
        if (TextUtils.isEmpty(androidId)) {
            try {
                    androidId = Settings.System.getString(application.getContentResolver(), Settings.System.ANDROID_ID);

            }catch (Exception e){
                androidId ="";
            }
        }

        return androidId;
    }

    /**
     * Reads the label from the manifest. A fixed literal name is returned only on
     * NameNotFoundException; any other exception reaches the caller.
     */
    public static String getAppName(){

        String packName = getContext().getPackageName();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = getApplicationContext().getPackageManager().getApplicationInfo(packName, PackageManager.GET_META_DATA);
            CharSequence charSequence =  getApplicationContext().getPackageManager().getApplicationLabel(applicationInfo);

            Log.d("AppName",charSequence.toString());

            return charSequence.toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return  "享屏";


    }

}
