package app.transport;

import com.beltenor.common.L;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

/** Logs a heartbeat that could not be written; a dead link is noticed by channelInactive. */
public final class HeartbeatListener implements ChannelFutureListener {
    private final int type;
    private final NettyTcpClient client;

    public HeartbeatListener(int type, NettyTcpClient client) {
        this.type = type;
        this.client = client;
    }

    @Override
    public void operationComplete(ChannelFuture future) {
        if (!future.isSuccess()) {
            L.e("igrs_tcp", "NettyClient heartbeat type:" + type + " seq:" + client.heartbeatSeq + " e:" + future.cause());
        }
    }
}
