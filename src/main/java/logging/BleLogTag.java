package logging;

/**
 * The log tag of the Bluetooth LE layer.
 */
public final class BleLogTag {
    public static String getTag() {
        return "BleManager";
    }
}
