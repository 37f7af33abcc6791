package app.transport;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

import java.util.concurrent.TimeUnit;

/**
 * Result of NettyTcpClient.reconnect(): a failed attempt is logged and tried again a second later
 * until the client is destroyed.
 */
public final class ConnectListener implements ChannelFutureListener {
    private final NettyTcpClient client;

    public ConnectListener(NettyTcpClient client) {
        this.client = client;
    }

    @Override
    public void operationComplete(ChannelFuture future) {
        if (future.isSuccess()) {
            client.channel = future.channel();
            client.connected.set(true);
            return;
        }
        client.onConnectError(future.cause());
        if (!client.isExit) {
            future.channel().eventLoop().schedule(client::reconnect, 1, TimeUnit.SECONDS);
        }
    }
}
