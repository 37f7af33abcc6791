/*
 * Callbacks the Bluetooth threads use to report connection results, failures, disconnect reasons,
 * hotspot credentials and a MAC.
 */
package bluetooth.link;

public interface BtConnectListener {
    void onPairSuccess(String mac);

    void onFail(boolean isPair, String mac);

    void onDisconnect(String mac, int reason, int type);

    void onHotConnect(String ssid, String password, int isWholeBusiness, int version);

    void onSuccess(String mac, String ip, int port, int version);
    void onGetMyBtMac(String mac);
}
