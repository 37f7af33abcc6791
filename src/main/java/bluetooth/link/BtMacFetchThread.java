/*
 * Worker thread that takes peer addresses from macQueue one at a time, connects over RFCOMM, sends
 * a fixed type 0x10 handshake frame and checks the single reply for a MAC. A MAC it finds goes to
 * AppConfigure.boundResult and onGetMyBtMac and ends the thread. A peer that cannot be reached on
 * either UUID is reported through onFail. The thread starts itself in its constructor, exits after
 * 20 seconds without a queued address, then closes its socket and clears the static instance.
 */
package bluetooth.link;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.text.TextUtils;

import com.beltenor.common.AppConfigure;
import com.beltenor.common.HexUtil;
import com.beltenor.common.L;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@SuppressLint("MissingPermission")
public final class BtMacFetchThread extends Thread {

    public final String tag = "BluetoothClientThread";

    /**
     * Socket of the latest attempt; fetchMac closes the previous one first, and it stays open
     * after a reply until the next fetchMac or the thread's exit.
     */
    public BluetoothSocket socket;
    public final UUID uuidMain = UUID.fromString("00001104-0000-1000-8000-00805F9B34FB");
    public final UUID uuidAlt = UUID.fromString("00001105-0000-1000-8000-00805F9B34FB");

    public InputStream inputStream;
    public OutputStream outputStream;
    /**
     * Set by fetchMac once a MAC is parsed and by run on exit; run checks it before and after each
     * wait.
     */
    public volatile boolean isDone;
    public long startTime;

    /**
     * run blocks on this queue for up to 20 seconds per wait and handles each address in order.
     */
    public final LinkedBlockingQueue<String> macQueue = new LinkedBlockingQueue<>();
    /**
     * Built once in the constructor and written unchanged on every connection.
     */
    public final byte[] handshakeData;
    public BtConnectListener listener;

    public static BtMacFetchThread instance;

    public BtMacFetchThread() {
        L.i("BluetoothClientThread init--");

        // The frame carries the stored BT MAC, or the fake one when none is stored, with colons
        // removed so HexUtil can turn it into bytes.
        String btMac = AppConfigure.getBtMac();
        String btmac;
        if (TextUtils.isEmpty(btMac)) {
            btmac = AppConfigure.getFakeBtMac();
        } else {
            btmac = btMac;
        }

        String macWithoutColons = btmac.replace(":", "");

        ByteBuffer po = ByteBuffer.allocate(40);
// 给po赋值
        po.put((byte) 0x10);
        po.put((byte) 0x00);
        po.put((byte) 0x00);
        po.put((byte) 0x00);
        po.put((byte) 0x0C);
        po.put((byte) 0xF0);
        po.put((byte) 0xF0);
        // The MAC bytes sit between seven fixed leading bytes and four fixed trailing ones; the
        // first byte 0x10 is the type value BluetoothConnectThread parses as a MAC reply.
        po.put(HexUtil.hexStringToBytes(macWithoutColons));
        po.put((byte) 0x00);
        po.put((byte) 0x00);
        po.put((byte) 0x01);
        po.put((byte) 0x02);

// 翻转po，以准备读取
        po.flip();

// 从po中获取数据
        handshakeData = new byte[po.limit()];
        // flip trims the 40-byte buffer to what was written, so handshakeData holds only the
        // frame.
        po.get(handshakeData);

// 清空po
        po.clear();
        L.d(tag, "BluetoothClientThread dataSend=" + HexUtil.formatHexString(handshakeData));
        // The constructor starts the thread, so callers must not call start again; a second start
        // throws IllegalThreadStateException.
        start();
    }

    @Override
    public void run() {
        super.run();
        while (!isDone) {
            // An interrupt during poll is swallowed like any other exception, and the loop waits
            // again unless isDone is set.
            try {
                // poll returns null after 20 s with no address, which TextUtils.isEmpty treats as
                // empty, so the thread exits.
                String macAddress = macQueue.poll(20000L, TimeUnit.MILLISECONDS);
                if (!TextUtils.isEmpty(macAddress)) {
                    // Rechecked after the wait, so an address that arrives after a MAC was found
                    // is not connected.
                    if (isDone) {
                        break;
                    }
                    //有数据
                    startTime = System.currentTimeMillis();

                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    BluetoothDevice device = bluetoothAdapter.getRemoteDevice(macAddress);
                    try {
                        // uuidAlt is tried first and uuidMain only if that throws; onFail is
                        // called only when both throw, with false for isPair.
                        fetchMac(device, uuidAlt);
                    } catch (Exception e) {
                        L.e(tag + " connect 105 err dif:" + (System.currentTimeMillis() - startTime) + " name:" + device.getName() + " mac:" + device.getAddress() + " 1 connect e:" + e.toString());
                        try {
                            fetchMac(device, uuidMain);
                        } catch (Exception ex) {
                            if (listener != null) {
                                listener.onFail(false, macAddress);
                            }
                            L.e(tag + " connect 101 err dif:" + (System.currentTimeMillis() - startTime) + " name:" + device.getName() + " mac:" + device.getAddress() + " 2 connect e:" + e.toString());
                        }
                    }
                } else {
                    // 等待超时未收到地址，退出线程
                    break;
                }
            } catch (Exception ignored) {
            }
        }
        L.i("BluetoothClientThread out");
        L.i("BluetoothClientThread onDestroy");
        //子线程销毁
        isDone = true;
        // Runs on every exit from the loop and releases the socket left open by the last fetchMac.
        closeStreams();
        synchronized (BtMacFetchThread.class) {
            instance = null;
        }
    }

    /**
     * Closes each resource in its own try so a failing close does not skip the rest, and nulls it
     * so a repeat call does nothing.
     */
    public final void closeStreams() {
        try {
            if (null != inputStream) {
                inputStream.close();
                inputStream = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (null != outputStream) {
                outputStream.close();
                outputStream = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (null != socket) {
                socket.close();
                socket = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 连接并获取MAC地址
     *
     * @throws IOException IO异常
     */
    public final void fetchMac(BluetoothDevice device, UUID uuid) throws IOException {
        // Releases the previous attempt's socket before opening a new one.
        closeStreams();
        L.d(tag + "  name:" + device.getName() + " mac:" + device.getAddress() + " uuid:" + uuid.toString());
        socket = device.createInsecureRfcommSocketToServiceRecord(uuid); // 建立蓝牙套接字
        socket.connect();
        L.d(tag + "  success dif:" + (System.currentTimeMillis() - startTime) + " uuid:" + uuid.toString());
        outputStream = socket.getOutputStream(); // 输出流
        inputStream = socket.getInputStream(); // 输入流
        L.e(tag + " init connect bt success name:" + device.getName() + " mac:" + device.getAddress() + " uuid:" + uuid.toString());

        // 发送0x10握手数据
        outputStream.write(handshakeData);
        outputStream.flush();
        byte[] buffer = new byte[50];
        // 只读取一次回复
        if (inputStream.read(buffer) != -1) {
            ByteBuffer po = ByteBuffer.wrap(buffer);

            // 将接收到的数据转换为 Hex 字符串
            L.d(tag, HexUtil.formatHexString(buffer));

            // 第 12 个字节为 0x02 时，后跟 6 字节 MAC
            po.position(11);
            //BRMAC
            byte brmac = po.get();

            // With flag 0x02, bytes 12..17 become the MAC, e.g. 0A 1B 2C 3D 4E 5F gives
            // 0A:1B:2C:3D:4E:5F; any other flag returns without setting isDone, so run waits for
            // the next address.
            if (brmac == 0x02) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < 6; i++) {
                    if (i == 5) {
                        sb.append(String.format("%02X", po.get()));
                    } else {
                        sb.append(String.format("%02X:", po.get()));
                    }
                }
                String mac = sb.toString();
                L.i(tag, "BluetoothClientThread revHandler dif:" + (System.currentTimeMillis() - startTime) + " name:" + device.getName() + " 0x02->更新 mac:" + mac);
                AppConfigure.boundResult(mac);
                if (listener != null) {
                    listener.onGetMyBtMac(mac);
                }
                // Ends the loop in run once this address is handled.
                isDone = true;
            }
        }
    }
}
