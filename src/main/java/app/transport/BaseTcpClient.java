package app.transport;

/**
 * Thread base of the TCP client: the phone's id sent in the system hello, the transport callback
 * and an optional hello payload that replaces the built one.
 */
public class BaseTcpClient extends Thread {
    public String deviceId = "";
    public TransportCallback callback;
    public Object payload;

    /** The 4-byte big-endian length of a frame header. */
    public static byte[] lengthToBytes(int len) {
        return new byte[]{(byte) (len >>> 24), (byte) (len >>> 16), (byte) (len >>> 8), (byte) len};
    }
}
