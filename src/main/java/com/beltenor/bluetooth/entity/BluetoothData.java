package com.beltenor.bluetooth.entity;

/**
 * One device as a BLE advert or a Wi-Fi P2P group describes it. btMac is the key the BLE scan
 * keeps results under; an empty btMac marks a result that is neither stored nor reported.
 */
public final class BluetoothData {
    public String btName = "";
    public String devIp = "";
    public String btMac = "";
    public String pwd = "";
    public int devPort;
    // when this device was last seen, in milliseconds
    public long scanTime;
    public String bleMac = "";
    public int devType;
    public int p2pFlag = -1;
    public int btSdkVer = 1;

    public BluetoothData() {
    }

    public BluetoothData(String btName, String devIp, String btMac, String pwd, int devPort, long scanTime,
                         String bleMac, int devType, int p2pFlag, int btSdkVer) {
        this.btName = btName;
        this.devIp = devIp;
        this.btMac = btMac;
        this.pwd = pwd;
        this.devPort = devPort;
        this.scanTime = scanTime;
        this.bleMac = bleMac;
        this.devType = devType;
        this.p2pFlag = p2pFlag;
        this.btSdkVer = btSdkVer;
    }

    @Override
    public String toString() {
        return "BluetoothData{btName=" + btName + ", devIp=" + devIp + ", btMac=" + btMac + ", devPort=" + devPort
                + ", bleMac=" + bleMac + ", devType=" + devType + ", p2pFlag=" + p2pFlag + ", btSdkVer=" + btSdkVer + "}";
    }
}
