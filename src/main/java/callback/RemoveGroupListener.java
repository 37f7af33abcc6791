package callback;

/**
 * Result of removing a Wi-Fi P2P group.
 */
public interface RemoveGroupListener {
    void removeGroupSuccess();

    void removeGroupFailure(int errorCode);
}
