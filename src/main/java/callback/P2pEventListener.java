package callback;

/**
 * What the Wi-Fi P2P side reports to the connect flow: this device's P2P name and address, the
 * group owner's MAC and IP, and a discovery response after a busy retry.
 */
public interface P2pEventListener {
    void onP2PName(String p2pName, String deviceAddress);

    void onPcIP(String pcMac, String pcIp);

    void onResponse(int arg);
}
