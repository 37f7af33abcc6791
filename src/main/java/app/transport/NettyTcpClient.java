package app.transport;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.beltenor.common.AppConfigure;
import com.beltenor.common.L;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.net.ConnectException;
import java.nio.channels.ClosedChannelException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Maintains one TCP connection through Netty and, from run(), sends a heartbeat frame about once a
 * second until destroy() sets isExit.
 */
public final class NettyTcpClient extends BaseTcpClient {
    public volatile Channel channel;
    public String host = "";
    public int port;
    public volatile ChannelFuture connectFuture;
    public NioEventLoopGroup workerGroup;

    public final Bootstrap bootstrap;

    public volatile boolean isExit = false;

    public final AtomicBoolean connected = new AtomicBoolean(false);
    public int connectIndex = 0;
    public int heartbeatSeq = 0;
    public int sendCount = 0;
    public long startTime = 0;
    public String label;

    public NettyTcpClient() {
        System.out.println("NettyClient  1111  code:" + hashCode());
        workerGroup = new NioEventLoopGroup();

        // Sockets get 64 MiB buffers (1024 * 1024 * 64 = 67,108,864 bytes), and connects fail
        // after 5000 ms, the same as the 5-second waits in TransportManager.init.
        bootstrap = new Bootstrap()
                .group(workerGroup)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.SO_BACKLOG, 1024)
                .option(ChannelOption.SO_SNDBUF, 1024 * 1024 * 64)
                .option(ChannelOption.SO_RCVBUF, 1024 * 1024 * 64)
                .option(ChannelOption.SO_KEEPALIVE, true)
                .option(ChannelOption.TCP_NODELAY, true)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 5000)
                .handler(new PipelineInitializer(this));
        isExit = false;
        // Called last, so whatever start() triggers sees bootstrap and workerGroup already
        // assigned.
        start();
    }

    @Override
    public final void run() {
        super.run();
        L.d("igrs_tcp", "NettyClient run  isExit:" + isExit + " code:" + hashCode());
        // Any exception in an iteration is logged and the loop continues, so a failed heartbeat
        // never ends the thread.
        while (!isExit) {
            try {
                if (channel != null) {
                    heartbeatSeq = heartbeatSeq + 1;
                    // Heartbeat payload is "seq_hash" as text, e.g. heartbeatSeq 3 and hashCode
                    // 12345 give "3_12345", 7 bytes, so a 12-byte frame of type 0.
                    String value = heartbeatSeq + "_" + hashCode();
                    byte[] rawData = value.getBytes();
                    int len = rawData.length;
                    byte[] data = new byte[5 + len];
                    data[0] = 0;
                    byte[] dataLen = lengthToBytes(len);
                    System.arraycopy(dataLen, 0, data, 1, 4);
                    System.arraycopy(rawData, 0, data, 5, len);
                    if (channel.isRegistered()) {
                        channel.writeAndFlush(data).addListener(new HeartbeatListener(0, this));
                    } else {
                        L.d("igrs_tcp", "NettyClient 发送心跳 isRegistered=false code:" + hashCode());
                    }
                } else {
                    L.d("igrs_tcp", "NettyClient 发送心跳 clientChannel is null code:" + hashCode());
                }
                // Ten 100 ms naps instead of one 1 s sleep, so after destroy() the loop ends
                // within about 100 ms.
                for (int i = 0; i < 10 && !isExit; i++) {
                    Thread.sleep(100);
                }
            } catch (Exception e) {
                L.d("igrs_tcp", "NettyClient 发送心跳 e:" + e.toString() + " code:" + hashCode());
            }
        }
        L.d("igrs_tcp", "NettyClient run " + hashCode() + " 发送心跳 isExit:" + isExit + " out end code:" + hashCode());
    }

    /**
     * Does nothing once destroyed. The result arrives in ConnectListener, not here.
     */
    public final void reconnect() {
        if (isExit) {
            return;
        }
        connected.set(false);
        // Counted before connecting, so logs and the system message's index and retry fields name
        // this attempt.
        connectIndex = connectIndex + 1;
        connectFuture = bootstrap.connect(host, port);
        connectFuture.addListener(new ConnectListener(this));
    }

    /**
     * Only logs, choosing the text by exception type. It does not retry or close anything.
     */
    public final void onConnectError(Throwable throwable) {
        if (throwable instanceof ConnectException) {
            L.e("igrs_tcp", "NettyClient  index:" + connectIndex + " 连接异常:{" + throwable.getMessage() + "} code:" + hashCode());
        } else if (throwable instanceof ClosedChannelException) {
            L.e("igrs_tcp", "NettyClient  index:" + connectIndex + " connect error:{client has destroy} code:" + hashCode());
        } else {
            L.e("igrs_tcp", "NettyClient  index:" + connectIndex + " connect error:" + throwable + " code:" + hashCode());
        }
    }

    /**
     * Sends nothing when deviceId is null or empty. A set payload object is sent as Gson JSON
     * instead of the built string.
     */
    public static void sendSystemMessage(NettyTcpClient clientRef) {
        if (!TextUtils.isEmpty(clientRef.deviceId)) {
            byte[] rawData;
            if (clientRef.payload == null) {
                // retry is 0 only on the first connect (connectIndex 0) and 1 on every later one.
                String payload = "{\"cmd\":0,\"dev_id\":\"" + clientRef.deviceId + "\",\"state\":1,\"index\":" + clientRef.connectIndex + ",\"retry\":" + (clientRef.connectIndex == 0 ? 0 : 1) + ",\"connect_type2\":0,\"debuginfo\":\"" + clientRef.hashCode() + "\",\"os\":0,\"version\":" + AppConfigure.getAppVersionCode() + "}";
                rawData = payload.getBytes();
            } else {
                rawData = new Gson().toJson(clientRef.payload).getBytes();
            }
            // Frame: 1 type byte, 4 length bytes, then the payload
            int len = rawData.length;
            byte[] data = new byte[5 + len];
            data[0] = (byte) 0x10;
            byte[] dataLen = lengthToBytes(len);
            System.arraycopy(dataLen, 0, data, 1, 4);
            System.arraycopy(rawData, 0, data, 5, len);
            // A null channel throws here and is only logged. sendCount is still reset below.
            try {
                clientRef.channel.writeAndFlush(data).addListener(new SysSendListener(clientRef, rawData));
            } catch (Exception e) {
                e.printStackTrace();
                L.e("igrs_tcp", "NettyClient index:" + clientRef.connectIndex + " sendSys ->send sys e=" + e.toString() + " code:" + clientRef.hashCode());
            }
            clientRef.sendCount = 0;
            return;
        }
        L.e("igrs_tcp", "NettyClient index:" + clientRef.connectIndex + " sendSys ->send sys e= dev id is null code:" + clientRef.hashCode());
    }

    /**
     * Only the first call tears down. Later calls only log.
     */
    public final void destroy() {
        L.d("igrs_tcp", "NettyClient destroy-- code:" + hashCode() + "\n" + Log.getStackTraceString(new Exception("test")));
        if (!isExit) {
            startTime = 0;
            // Set before closing, so the heartbeat loop, reconnect() and sendMessage stop using
            // the channel.
            isExit = true;
            try {
                if (channel != null) {
                    try {
                        // Flushes pending writes before close. A flush failure must not stop the
                        // close.
                        channel.flush();
                    } catch (Exception e) {
                    }
                    channel.close();
                    channel = null;
                }
                L.d("igrs_tcp", "NettyClient destroy--clientChannel  code:" + hashCode());

                if (connectFuture != null) {
                    connectFuture.cancel(false);
                    connectFuture = null;
                }
                L.d("igrs_tcp", "NettyClient destroy--channelFuture  code:" + hashCode());
                // Shut down last because the channel and connect future run on this group.
                if (workerGroup != null) {
                    workerGroup.shutdownGracefully();
                    workerGroup = null;
                }
                L.d("igrs_tcp", "NettyClient destroy--workerGroup  code:" + hashCode());
            } catch (Exception e) {
            }
        }
        L.d("igrs_tcp", "NettyClient destroy--end  code:" + hashCode());
    }

    /**
     * Frames data as type byte, 4 length bytes, payload. Dropped without notice when there is no
     * channel or after destroy().
     */
    public final void sendMessage(byte cmd, byte[] data) {
        try {

            // Only these types are logged, with their payload decoded as text.
            if (cmd == 17 || cmd == 18 || cmd == 68) {
                L.d("igrs_tcp", "NettyClient " + " index:" + connectIndex + ",type:" + cmd + ", send_cmd:" + (new String(data)));
            }
            if (channel != null && !isExit) {
                int len = data.length;
                byte[] sendData = new byte[5 + len];
                sendData[0] = cmd;
                byte[] dataLen = lengthToBytes(len);
                System.arraycopy(dataLen, 0, sendData, 1, 4);
                System.arraycopy(data, 0, sendData, 5, len);
                channel.writeAndFlush(sendData).addListener(new SendListener(this, cmd, data));
            }
        } catch (Exception e) {
            if (channel != null) {
                L.e("igrs_tcp", "NettyClient  index:" + connectIndex + " send " + channel.hashCode() + " e:" + e.toString());
            }
            L.e("igrs_tcp", "NettyClient  index:" + connectIndex + " send e:" + e.toString());

            e.printStackTrace();
        }
    }
}
