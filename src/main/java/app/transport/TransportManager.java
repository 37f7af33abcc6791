package app.transport;

import android.text.TextUtils;

import com.beltenor.common.AppConfigure;
import com.beltenor.common.L;

import io.netty.util.concurrent.Future;

import java.util.concurrent.TimeUnit;

/**
 * Process-wide entry point that owns at most one NettyTcpClient at a time through tcpClient.
 */
public final class TransportManager {

    public String deviceId = "";

    public NettyTcpClient tcpClient;

    public String operateDevId = "ignore";

    public TransportCallback callback;

    public static volatile TransportManager instance;

    public TransportManager() {
        AppConfigure.getAppVersionCode();
        L.e("TransportSDK->new->this:  " + this.hashCode());
    }

    public static TransportManager getInstance() {
        if (instance == null) {
            synchronized (TransportManager.class) {
                if (instance == null) {
                    instance = new TransportManager();
                }
            }
        }
        return instance;
    }

    /**
     * devIp must be non-empty but is only logged. The frame always goes to the current tcpClient
     * as type 18.
     */
    public final void sendXpCmd(String devIp, byte[] data) {
        // operateDevId starts as "ignore", so sends go through until it is set to null or empty.
        if (!TextUtils.isEmpty(devIp) && !TextUtils.isEmpty(operateDevId)) {
            L.i("TransportSDK->sendXpCMDMessage:dev_id =" + devIp + ",data=" + new String(data));
            if (tcpClient != null) {
                tcpClient.sendMessage((byte) 18, data);
            }
        }
    }

    public final void setOperateDevId(String ipStr) {
        this.operateDevId = ipStr;
        L.i("TransportSDK->setOperate_dev_id:" + ipStr);
    }

    /**
     * Returns port on connect, -1 on empty host or failure. Blocks the caller for up to about 10
     * seconds (two 5-second waits).
     */
    public final int init(int port, String host) {
        L.e("TransportSDK->init->host:" + host + "  hashCode:" + this.hashCode());
        if (!TextUtils.isEmpty(host)) {
            tcpClient = new NettyTcpClient();
            NettyTcpClient innerClient = tcpClient;
            // callback and deviceId are copied now. Later changes to this manager do not reach
            // this client.
            String local_id = deviceId;
            innerClient.callback = this.callback;
            innerClient.deviceId = local_id;
            innerClient.payload = null;
            Future ch = null;
            // Locks on the class, so connects from any manager instance run one at a time.
            synchronized (NettyTcpClient.class) {
                innerClient.host = host;
                innerClient.port = port;
                innerClient.connectIndex = 0;
                L.i("igrs_tcp", "NettyClient init 0 尝试连接到服务端: " + host + ":" + port + " code:" + innerClient.hashCode());
                innerClient.connected.set(false);
                try {
                    innerClient.connectFuture = innerClient.bootstrap.connect(host, port);
                    L.i("igrs_tcp", "NettyClient init  ---1");
                    ch = innerClient.connectFuture;
                    boolean notTimeout = ch.awaitUninterruptibly(5, TimeUnit.SECONDS);
                    L.i("igrs_tcp", "NettyClient init  ---2 notTimeout:" + notTimeout);
                    if (notTimeout) {
                        innerClient.channel = innerClient.connectFuture.channel();
                        L.i("igrs_tcp", "NettyClient init  ---3.0 clientChannel:" + innerClient.channel + " code:" + innerClient.hashCode());
                        if (innerClient.channel == null || !innerClient.channel.isActive()) {
                            L.i("igrs_tcp", "NettyClient init  ---4");
                            Throwable cause = innerClient.connectFuture.cause();
                            L.i("igrs_tcp", "NettyClient init  ---5");
                            // Retries once only when the first attempt finished with a cause. A
                            // finished attempt with no cause and no active channel gives -1 at
                            // once.
                            if (cause != null) {
                                L.i("igrs_tcp", "NettyClient init  ---5_1");
                                innerClient.connectFuture = innerClient.bootstrap.connect(host, port);
                                if (innerClient.connectFuture.awaitUninterruptibly(5, TimeUnit.SECONDS)) {
                                    innerClient.channel = innerClient.connectFuture.channel();
                                    L.i("igrs_tcp", "NettyClient init  ---5_2 clientChannel:" + innerClient.channel);
                                    if (innerClient.channel != null && innerClient.channel.isActive()) {
                                        L.i("igrs_tcp", "NettyClient init started 5_3 !!! {" + innerClient.channel.localAddress() + "} connect to server code:" + innerClient.hashCode());
                                        innerClient.connected.set(true);
                                        return port;
                                    }
                                }
                                innerClient.onConnectError(innerClient.connectFuture.cause());
                            }
                            L.i("igrs_tcp", "NettyClient init  ---6");
                        } else {
                            L.i("igrs_tcp", "NettyClient init started !!! {" + innerClient.channel.localAddress() + "} connect to server code:" + innerClient.hashCode());
                            innerClient.connected.set(true);
                            return port;
                        }
                    } else {
                        innerClient.channel = innerClient.connectFuture.channel();
                        L.i("igrs_tcp", "NettyClient init  ---3 clientChannel:" + innerClient.channel);
                        if (innerClient.channel == null || !innerClient.channel.isActive()) {
                            L.e("igrs_tcp", "NettyClient connect remote host[" + innerClient.channel.remoteAddress() + "] timeout 10s code:" + innerClient.hashCode());
                        } else {
                            L.i("igrs_tcp", "NettyClient init started !!! {" + innerClient.channel.localAddress() + "} connect to server code:" + innerClient.hashCode());
                            innerClient.connected.set(true);
                            return port;
                        }
                    }
                } catch (Exception ex) {
                    L.e("igrs_tcp", "NettyClient connect e:" + ex.toString());
                    ex.printStackTrace();
                    // On an exception any half-open channel is closed and cleared before returning
                    // -1.
                    innerClient.onConnectError(ex);
                    if (innerClient.channel != null) {
                        innerClient.channel.close();
                        innerClient.channel = null;
                    }
                }
            }
            L.i("igrs_tcp", "NettyClient init  ---end code:" + innerClient.hashCode());
            return -1;
        }
        return -1;
    }

    /**
     * After this, init must run again before sendXpCmd sends anything.
     */
    public final void disconnect() {
        L.e("TransportSDK->disConnectTcp  hashCode:" + this.hashCode());
        if (this.tcpClient != null) {
            NettyTcpClient nettyTcpClient = this.tcpClient;
            nettyTcpClient.destroy();
            this.tcpClient = null;
        }
    }
}
