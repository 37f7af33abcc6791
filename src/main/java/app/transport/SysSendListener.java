package app.transport;

import com.beltenor.common.L;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

/** Logs the outcome of the system hello. */
public final class SysSendListener implements ChannelFutureListener {
    private final NettyTcpClient client;
    private final byte[] data;

    public SysSendListener(NettyTcpClient client, byte[] data) {
        this.client = client;
        this.data = data;
    }

    @Override
    public void operationComplete(ChannelFuture future) {
        if (future.isSuccess()) {
            L.d("igrs_tcp", "NettyClient index:" + client.connectIndex + " send sys:" + new String(data));
        } else {
            L.e("igrs_tcp", "NettyClient index:" + client.connectIndex + " send sys e:" + future.cause());
        }
    }
}
