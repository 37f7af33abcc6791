package app.transport;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;

/**
 * Lazily created singleton. instance is volatile, so the double-checked lock in getInstance hands
 * other threads a fully constructed object.
 */
public final class UdpSocketManager {

    public static volatile UdpSocketManager instance;

    public DatagramSocket socket;
    public int port;

    public final byte[] receiveBuffer = new byte[1015];
    public int sequence = 0;
    public final ByteBuffer packetBuffer = ByteBuffer.allocate(1024);

    public InetAddress address;

    public boolean started = false;

    public static UdpSocketManager getInstance() {
        if (instance == null) {
            synchronized (UdpSocketManager.class) {
                if (instance == null) {
                    instance = new UdpSocketManager();
                }
            }
        }
        return instance;
    }


}
