package app.transport;

import com.beltenor.common.L;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

/**
 * Confirms a sent frame to the transport callback (the engine tears down after a sent disconnect).
 */
public final class SendListener implements ChannelFutureListener {
    private final NettyTcpClient client;
    private final byte type;
    private final byte[] data;

    public SendListener(NettyTcpClient client, byte type, byte[] data) {
        this.client = client;
        this.type = type;
        this.data = data;
    }

    @Override
    public void operationComplete(ChannelFuture future) throws Exception {
        if (!future.isSuccess()) {
            L.e("igrs_tcp", "NettyClient index:" + client.connectIndex + " send type:" + type + " e:" + future.cause());
            return;
        }
        client.sendCount++;
        if (client.callback != null) {
            client.callback.sendSuccess(type, data);
        }
    }
}
