package codec;

/**
 * Holds this device's Wi-Fi P2P name as WifiP2PServiceHelp$P2pManager$1 last received it.
 */
public abstract class SpsParser {
    public static String deviceName;
}
