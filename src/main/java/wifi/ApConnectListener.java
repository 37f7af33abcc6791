package wifi;

/**
 * Listener for joining the PC's access point. Nothing calls it yet, so it declares no members.
 */
public interface ApConnectListener {
}
