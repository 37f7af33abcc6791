package app.transport;

import com.beltenor.common.L;
import com.beltenor.transport.TcpStateCallback;

import org.json.JSONObject;

import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.bytes.ByteArrayEncoder;

import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

/**
 * Pipeline of NettyTcpClient. Outgoing byte[] are whole frames built by the client. Incoming bytes
 * are cut into frames [1-byte type][4-byte big-endian length][payload]: type 0x10 is the PC's
 * answer to the system hello (state 1 accepts, 2 cancels, any other value refuses with that
 * code), 18 a custom JSON message, 0 a heartbeat; other types go to rev_msg.
 */
public final class PipelineInitializer extends ChannelInitializer<Channel> {
    private static final int MAX_FRAME = 64 * 1024 * 1024;
    private final NettyTcpClient client;

    public PipelineInitializer(NettyTcpClient client) {
        this.client = client;
    }

    @Override
    protected void initChannel(Channel ch) {
        ch.pipeline().addLast(new LengthFieldBasedFrameDecoder(MAX_FRAME, 1, 4, 0, 0));
        ch.pipeline().addLast(new ByteArrayEncoder());
        ch.pipeline().addLast(new FrameHandler());
    }

    private String host(ChannelHandlerContext ctx) {
        return ctx.channel().remoteAddress() instanceof InetSocketAddress
                ? ((InetSocketAddress) ctx.channel().remoteAddress()).getHostString() : client.host;
    }

    private final class FrameHandler extends SimpleChannelInboundHandler<ByteBuf> {
        @Override
        public void channelActive(ChannelHandlerContext ctx) throws Exception {
            client.channel = ctx.channel();
            client.startTime = System.currentTimeMillis();
            L.d("igrs_tcp", "NettyClient channelActive index:" + client.connectIndex + " code:" + client.hashCode());
            if (client.callback != null) {
                client.callback.stateChange(host(ctx), "", 0, TcpStateCallback.StateEnum.STATE_CONNECTED_TCP, client.connectIndex, false);
            }
            NettyTcpClient.sendSystemMessage(client);
            super.channelActive(ctx);
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, ByteBuf frame) throws Exception {
            byte type = frame.readByte();
            byte[] data = new byte[frame.readInt()];
            frame.readBytes(data);
            TransportCallback callback = client.callback;
            if (type == 0 || callback == null) {
                return;
            }
            if (type == 0x10) {
                JSONObject sys = new JSONObject(new String(data));
                int state = sys.optInt("state");
                L.d("igrs_tcp", "NettyClient rev sys:" + sys);
                if (state == 1) {
                    client.connected.set(true);
                    callback.stateChange(sys.optString("dev_id"), sys.optString("mac"), sys.optInt("version"),
                            TcpStateCallback.StateEnum.STATE_CONNECTED, 0, false);
                } else {
                    callback.stateChange(sys.optString("dev_id"), sys.optString("mac"), sys.optInt("version"),
                            state == 2 ? TcpStateCallback.StateEnum.STATE_CANCEL : TcpStateCallback.StateEnum.STATE_REFUSE, state, false);
                }
            } else if (type == 18) {
                callback.rev_custom_msg(host(ctx), type, data);
            } else {
                callback.rev_msg(host(ctx), type, data);
            }
        }

        /** A link that drops while the client lives is reported and re-opened. */
        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            L.e("igrs_tcp", "NettyClient channelInactive isExit:" + client.isExit + " code:" + client.hashCode());
            if (!client.isExit && client.channel == ctx.channel()) {
                client.channel = null;
                if (client.callback != null) {
                    client.callback.stateChange(host(ctx), "", 0, TcpStateCallback.StateEnum.STATE_CONNECTING, client.connectIndex, false);
                }
                ctx.channel().eventLoop().schedule(client::reconnect, 1, TimeUnit.SECONDS);
            }
            super.channelInactive(ctx);
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            L.e("igrs_tcp", "NettyClient exceptionCaught:" + cause + " code:" + client.hashCode());
            ctx.close();
        }
    }
}
