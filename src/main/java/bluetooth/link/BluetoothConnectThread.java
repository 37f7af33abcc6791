/*
 * Opens an RFCOMM link to the device in mac, sends the request frame that sendConnectRequest
 * built, and reads the peer's replies, handing the outcome to a BtConnectListener.
 * sendConnectRequest must run before the thread connects, because connectDevice writes sendData as
 * it stands. run calls connectDevice, alternating between the two service UUIDs, until a call
 * returns normally or 13 attempts have failed. connectDevice takes the peer's MAC from a type 16
 * frame and reports the first cmd 1 or cmd 2 JSON reply. When reading stops, cleanup closes the
 * streams and socket, marks the thread finished and clears the shared instance, so getInstance
 * builds a fresh one.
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
import com.beltenor.common.NetManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("MissingPermission")
public final class BluetoothConnectThread extends Thread {

    public final String tag = "BTClientConnect";

    /**
     * Socket of the current attempt; connectDevice replaces it on each try, and run checks
     * isConnected on it to decide whether to connect again.
     */
    public BluetoothSocket socket;
    /**
     * Used on odd-numbered attempts by run; uuidAlt is used on even ones.
     */
    public final UUID uuidMain = UUID.fromString("00001104-0000-1000-8000-00805F9B34FB");
    public final UUID uuidAlt = UUID.fromString("00001105-0000-1000-8000-00805F9B34FB");

    public InputStream inputStream;
    public OutputStream outputStream;
    /**
     * Set by cleanup; run checks it before each attempt, so it is what ends the retry loop after a
     * finished session.
     */
    public volatile boolean isExit = false;
    /**
     * Set once a type 16 reply is parsed; while true, a retry within the same run skips resending
     * sendData. cleanup resets it.
     */
    public volatile boolean handshakeDone = false;
    public volatile boolean isConnecting;
    // index of the next cancel frame
    public int index;

    /**
     * Taken at the start of each attempt and used only for elapsed-time logging.
     */
    public long startTime;

    /**
     * Target device address; run does not try to connect while it is empty, and cleanup clears it.
     */
    public String mac = "";
    public byte[] sendData;

    public BtConnectListener listener;
    /**
     * p2pName, p2pMac and connectType go into the request JSON; p2pMac also identifies the device
     * in the onDisconnect reports of the retry loop.
     */
    public String p2pName;
    public String p2pMac;
    public int connectType;
    public int retries = 0;

    public static volatile BluetoothConnectThread instance;

    /**
     * Lazily creates the shared instance with double-checked locking on the class; the volatile
     * field makes the constructed object visible to other threads. It does not start the thread.
     */
    public static BluetoothConnectThread getInstance() {
        if (instance == null) {
            synchronized (BluetoothConnectThread.class) {
                if (instance == null) {
                    instance = new BluetoothConnectThread();
                }
            }
        }
        return instance;
    }

    public BluetoothConnectThread() {
        isExit = false;
    }

    /**
     * Scratch space for framing the request; its 1024-byte size caps the frame, so JSON longer
     * than 1019 bytes overflows, the exception is swallowed and sendData keeps its previous value.
     */
    public final ByteBuffer buffer = ByteBuffer.allocate(1024);

    /**
     * 组装连接请求数据
     */
    @SuppressLint("MissingPermission")
    public final void sendConnectRequest() {
        // Uses the device id when set, otherwise the fake BT MAC; colons are stripped before it
        // goes into dev_id.
        String deviceId = AppConfigure.getDeviceId();
        String btmac;
        if (TextUtils.isEmpty(deviceId)) {
            btmac = AppConfigure.getFakeBtMac();
        } else {
            btmac = deviceId;
        }

        String macWithoutColons = btmac.replace(":", "");

        try {
            // Fields are cmd 1, this device's id, the P2P name and MAC, the local IP, the connect
            // type and a millisecond timestamp as index; a JSONException leaves out the field that
            // failed and every field after it.
            JSONObject data = new JSONObject();
            try {
                data.put("cmd", 1);
                data.put("dev_id", macWithoutColons);
                data.put("p2p_name", p2pName);
                data.put("p2p_mac", p2pMac);
                data.put("ip", NetManager.getLocalIpAddress());

                data.put("connect_type", connectType);
                data.put("index", System.currentTimeMillis());
            } catch (JSONException ignored) {
            }

            L.e(tag, "data=" + data.toString());
            byte[] jsonBytes = data.toString().getBytes(StandardCharsets.UTF_8);
            L.e(tag, "data.length=" + jsonBytes.length);
            buffer.clear(); // 重置 Buffer，清空所有长度和 position
            // 类型 0x11
            buffer.put((byte) 17);
            // 写入 JSON 长度（int）
            buffer.putInt(jsonBytes.length);
            // 写入 JSON 数据（byte[]）
            buffer.put(jsonBytes);
            // The frame is one type byte, a 4-byte big-endian length (ByteBuffer's default order)
            // and the UTF-8 JSON, so 200 JSON bytes give a 205-byte sendData; flip sets the limit
            // to the written size so only the frame is copied.
            buffer.flip();
            int size = buffer.limit();
            sendData = new byte[size];
            buffer.get(sendData);
            buffer.clear();

            L.d(tag, "发送前，组数据dataSend=" + HexUtil.formatHexString(sendData));
            if (socket != null) {
                L.d(tag, "bluetoothSocket.isConnected()" + socket.isConnected());
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void run() {
        super.run();
        // Counts attempts across passes; its parity picks the UUID and its value sets the retry
        // limit.
        int tryCount = 0;
        //只负责连接
        L.d(tag, "isExit:" + isExit);
        // Each pass either skips because mac is empty, makes one connection attempt, or leaves
        // once the socket is connected; with mac empty the pass only logs and loops again.
        while (!isExit) {
            try {
                if (isExit) {
                    return;
                }
                if (TextUtils.isEmpty(mac)) {
                    L.d(tag, "mac is empty.");
                } else {
                    startTime = System.currentTimeMillis();
                    // A socket closed by the failure path no longer reports connected, so the next
                    // pass connects again.
                    if (socket == null || !socket.isConnected()) {
                        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
                        tryCount++;
                        // A normal return from connectDevice means the reply loop ended and
                        // cleanup already ran and set isExit, so the while condition ends the
                        // thread.
                        try {
                            // Attempts 1, 3 and 5 use uuidMain; attempts 2, 4 and 6 use uuidAlt.
                            if (tryCount % 2 == 0) {
                                connectDevice(device, uuidAlt);
                            } else {
                                connectDevice(device, uuidMain);
                            }
                        } catch (Exception e) {
                            // Any exception from connecting or from the reply loop lands here,
                            // including a link dropped after the handshake.
                            L.e(tag, "connect 105 err dif:" + (System.currentTimeMillis() - startTime) + " name:" + device.getName() + " mac:" + device.getAddress() + " 1 connect e:" + e.toString());
                            try {
                                if (socket != null) {
                                    socket.close();
                                }
                            } catch (IOException ignored) {
                            }
                            // 连接失败，12 次以内继续重试，之后停止
                            if (tryCount <= 12) {
                                // Attempts 1 to 12 report reason 7 with the attempt count; the
                                // 13th failure reports reason 6 with 0 and leaves the loop.
                                if (listener != null) {
                                    listener.onDisconnect(p2pMac, 7, tryCount);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onDisconnect(p2pMac, 6, 0);
                                }
                                break;
                            }
                        }
                    } else {
                        //连接成功，停止连接
                        break;
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * 连接并处理对端回复
     *
     * @throws IOException IO异常
     */
    public final void connectDevice(BluetoothDevice device, UUID uuid) throws IOException {
        L.d(tag, "name:" + device.getName() + " mac:" + device.getAddress() + " uuid:" + uuid.toString());
        // Each call creates a new insecure RFCOMM socket; connect blocks until the link is up or
        // throws, and the exception propagates to the retry handling in run.
        socket = device.createInsecureRfcommSocketToServiceRecord(uuid); // 建立蓝牙套接字
        socket.connect();
        L.d(tag, "success dif:" + (System.currentTimeMillis() - startTime) + " uuid:" + uuid.toString());
        outputStream = socket.getOutputStream(); // 输出流
        inputStream = socket.getInputStream(); // 输入流
        L.d(tag, "init connect bt success name:" + device.getName() + " mac:" + device.getAddress() + " uuid:" + uuid.toString());

        // handshakeDone stays true across retries in the same run, so a reconnect after a parsed
        // type 16 reply does not resend the request; a null sendData throws NullPointerException
        // on write, which run treats as a failed attempt.
        if (!handshakeDone) {
            //第一次连接, 发送0x11
            outputStream.write(sendData);
            outputStream.flush();
        }
        // 将发送的数据转换为 Hex 字符串
        L.d(tag, "已发送 dataSend=" + HexUtil.formatHexString(sendData));

        // Reply accumulator: total counts buffered bytes and each read appends after them. total
        // resets to 0 once a frame is consumed or rejected, so bytes after a frame in the same
        // read are not kept.
        byte[] buffer = new byte[1024];
        // 持续监听 `InputStream`，以防远程设备传输其他消息
        int total = 0;
        int n;
        // read returns -1 when the peer closes the stream, which ends listening; a socket error
        // throws instead and reaches run.
        while ((n = inputStream.read(buffer, total, buffer.length - total)) != -1) {
            total += n;
            ByteBuffer po = ByteBuffer.wrap(buffer, 0, total);
            L.d(tag, "收到数据：" + HexUtil.formatHexString(Arrays.copyOf(buffer, total)));
            po.position(0); //第一个字节为类型
            byte type = po.get();
            // Type 0 ends listening at once without any callback.
            if (type == 0) {
                break;
            }
            if (type == 16) {
                // A type 16 reply needs 12 bytes to reach its flag at index 11, and 18 when the
                // flag is 0x02 so that the six MAC bytes at 12..17 are present; shorter data waits
                // for the next read.
                if (total < 12 || (buffer[11] == 0x02 && total < 18)) {
                    continue;
                }
                total = 0;
                po.position(11);
                //BRMAC
                byte brmac = po.get();

                if (brmac == 0x02) {
                    StringBuilder sb = new StringBuilder();
                    // Formats six bytes as uppercase colon-separated hex, e.g. bytes 1A 2B 3C 4D
                    // 5E 6F give 1A:2B:3C:4D:5E:6F.
                    for (int i = 0; i < 6; i++) {
                        if (i == 5) {
                            sb.append(String.format("%02X", po.get()));
                        } else {
                            sb.append(String.format("%02X:", po.get()));
                        }
                    }
                    String mac = sb.toString();
                    L.d(tag, "revHandler dif:" + (System.currentTimeMillis() - startTime) + " name:" + device.getName() + " 0x02->更新 mac:" + mac);
                    AppConfigure.boundResult(mac);
                }
                // handshakeDone is set whether or not the reply carried a MAC, and listening
                // continues for the JSON reply.
                handshakeDone = true;
                continue;
            }
            // 其余类型：4 字节长度 + JSON 数据
            if (total < 5) {
                continue;
            }
            // The length is read big-endian from bytes 1..4, after the type byte already consumed.
            int len = po.getInt();
            // A negative length, or one that cannot fit the 1024-byte buffer after the 5-byte
            // header, discards everything buffered.
            if (len < 0 || len > buffer.length - 5) {
                total = 0;
                continue;
            }
            // A frame not yet fully received waits for more bytes, e.g. total 9 with len 10 leaves
            // 4 of 10 payload bytes, so the loop reads again.
            if (len > po.remaining()) {
                continue;
            }
            total = 0;
            byte[] tempData = new byte[len];
            po.get(tempData);
            po.clear();

            // Decoded with the platform default charset, which is UTF-8 on Android.
            String data = new String(tempData);
            L.d(tag, "tempData" + ":" + data);
            try {
                JSONObject result = new JSONObject(data);
                int cmd = result.getInt("cmd");
                // State 1 reports success with the peer's ip and port and stores phoneip locally,
                // state 4 reports nothing, and any other state goes to onDisconnect as the reason.
                // A missing version counts as 0, but a missing ip, phoneip or port throws and
                // listening goes on.
                if (cmd == 1) {
                    int success = result.getInt("state");
                    int vers = 0;
                    try {
                        vers = result.getInt("version");
                    } catch (Exception ignored) {

                    }
                    if (success == 1) {
                        String ip = result.getString("ip");
                        String phoneip = result.getString("phoneip");
                        AppConfigure.setLocalIp(phoneip);
                        int port = result.getInt("port");
                        if (listener != null) {
                            listener.onSuccess(device.getAddress(), ip, port, vers);
                        }
                        L.d(tag, "p2p已连接成功");
                    } else if (success != 4) {
                        if (listener != null) {
                            listener.onDisconnect(device.getAddress(), success, vers);
                        }
                    }
                } else if (cmd == 2) {
                    //热点连接
                    L.d(tag, "收到热点连接请求");
                    // p2p_ssid and p2p_pwd are required; a missing state or version defaults to 0.
                    String ssid = result.getString("p2p_ssid");
                    String password = result.getString("p2p_pwd");
                    int success = 0;
                    try {
                        success = result.getInt("state");
                    } catch (Exception ignored) {
                    }
                    int vers = 0;
                    try {
                        vers = result.getInt("version");
                    } catch (Exception ignored) {
                    }
                    if (listener != null) {
                        listener.onHotConnect(ssid, password, success, vers);
                    }
                } else {
                    // Other commands are ignored and listening goes on.
                    continue;
                }
            } catch (Exception e) {
                // Malformed JSON or a missing required field is logged, and the next frame is
                // awaited.
                e.printStackTrace();
                continue;
            }
            // 已处理 cmd 1 或 2 的回复，结束监听
            break;
        }
        L.d(tag, "蓝牙连接结束");
        // Reached on type 0, end of stream, or a handled cmd 1 or cmd 2 reply.
        cleanup();
    }

    /**
     * Closes input, output and socket each in its own try, so one failing close does not skip the
     * others, then resets per-session state. It is called at the end of connectDevice and so runs
     * on this thread, where join(30) just waits 30 ms because the thread is still alive.
     */
    public final void cleanup() {
        L.d(tag, "onDestroy");
        L.d(tag, "close");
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

        try {
            join(30);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // isExit true stops the loop in run; clearing instance lets getInstance create a new
        // thread, since a finished Thread cannot be started again.
        handshakeDone = false;
        isExit = true;
        mac = "";
        sendData = null;
        synchronized (BluetoothConnectThread.class) {
            instance = null;
        }
    }
}
