package app.transport;

import com.beltenor.common.L;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.Buffer;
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

    public void sendLoop() {
        UdpSocketManager udpSocketManager = this;
        try {
            // Sends one packet per pass until started turns true, then closes the socket;
            // there is no delay between sends.
            while (!udpSocketManager.started) {
                udpSocketManager.sequence++;
                ((Buffer) udpSocketManager.packetBuffer).clear();
                // Layout: byte 1, int 1015, the sequence number, then the receive buffer
                // bytes.
                udpSocketManager.packetBuffer.put((byte) 1);
                udpSocketManager.packetBuffer.putInt(1015);
                udpSocketManager.packetBuffer.putInt(udpSocketManager.sequence);
                udpSocketManager.packetBuffer.put(udpSocketManager.receiveBuffer);
                ((Buffer) udpSocketManager.packetBuffer).flip();
                // Checked again after building, so a start during assembly skips the send.
                if (udpSocketManager.started) {
                    break;
                }
                // Sends the whole backing array, not just the bytes up to the limit.
                udpSocketManager.socket.send(new DatagramPacket(udpSocketManager.packetBuffer.array(), udpSocketManager.packetBuffer.array().length, udpSocketManager.address, udpSocketManager.port));
            }
            DatagramSocket datagramSocket = udpSocketManager.socket;
            if (datagramSocket != null) {
                datagramSocket.close();
                return;
            }
            return;
        } catch (Exception e4) {
            udpSocketManager.getClass();
            L.e("UdpClient", "e:" + e4.getMessage());
            e4.printStackTrace();
            return;
        }
    }
}
