package callback;

/**
 * Result of creating a Wi-Fi P2P group.
 */
public interface GroupActionListener {
    void createGroupSuccess(String deviceName, String deviceAddress);

    void createGroupFailure(int errorCode);
}
