package app.transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.beltenor.transport.TcpStateCallback;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FramePipelineTest {
    private static byte[] frame(int type, String payload) {
        byte[] data = payload.getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(5 + data.length).put((byte) type).putInt(data.length).put(data).array();
    }

    @Test
    public void helloAnswerAndSplitFramesReachTheCallback() throws Exception {
        List<String> events = new ArrayList<>();
        List<byte[]> custom = new ArrayList<>();
        NettyTcpClient client = new NettyTcpClient();
        client.deviceId = "PHONE01";
        client.callback = new TransportCallback() {
            public void stateChange(String host, String message, int code, TcpStateCallback.StateEnum state, int index, boolean flag) {
                events.add(state + ":" + host + ":" + code);
            }
            public void rev_custom_msg(String host, byte type, byte[] data) {
                custom.add(data);
            }
            public void rev_msg(String host, byte type, byte[] data) {
                events.add("rev_msg:" + type);
            }
            public void sendSuccess(byte type, byte[] data) {
            }
        };
        EmbeddedChannel channel = new EmbeddedChannel(new PipelineInitializer(client));
        try {
            // the system hello leaves as one frame [0x10][length][JSON] carrying the phone's id
            byte[] hello = null;
            for (ByteBuf out; (out = channel.readOutbound()) != null; out.release()) {
                if (out.getByte(0) == 0x10) hello = ByteBufUtil.getBytes(out);
            }
            ByteBuffer helloBuf = ByteBuffer.wrap(hello);
            helloBuf.get();
            assertEquals(hello.length - 5, helloBuf.getInt());
            assertEquals("PHONE01", new JSONObject(new String(hello, 5, hello.length - 5, StandardCharsets.UTF_8)).getString("dev_id"));

            // the PC's answer and a custom message arrive cut at arbitrary points
            byte[] answer = frame(0x10, "{\"cmd\":0,\"dev_id\":\"PC01\",\"state\":1,\"version\":7}");
            String json = "{\"msgType\":1,\"bizType\":1,\"payload\":{\"clipboardData\":\"hi\"}}";
            byte[] msg = frame(18, json);
            ByteBuf all = Unpooled.buffer().writeBytes(answer).writeBytes(msg);
            channel.writeInbound(all.readRetainedSlice(3));
            channel.writeInbound(all.readRetainedSlice(answer.length));
            assertEquals(0, custom.size());
            channel.writeInbound(all.readRetainedSlice(all.readableBytes()));
            all.release();

            assertEquals(List.of(TcpStateCallback.StateEnum.STATE_CONNECTED_TCP + "::0",
                    TcpStateCallback.StateEnum.STATE_CONNECTED + ":PC01:7"), events);
            assertEquals(1, custom.size());
            assertArrayEquals(json.getBytes(StandardCharsets.UTF_8), custom.get(0));
        } finally {
            client.destroy();
        }
    }
}
