package standin.pc;

import com.beltenor.transferlib.FileTransferEventListener;
import com.beltenor.transferlib.FileTransferUtil;
import com.beltenor.transferlib.entity.FileTransferError;
import com.beltenor.transferlib.entity.FileTransferProgress;
import com.beltenor.transferlib.entity.FileTransferRequestInfo;
import com.beltenor.transferlib.entity.FileTransferState;
import com.beltenor.transferlib.entity.LineMsgInfo;
import com.beltenor.transferlib.entity.TransferFileInfo;
import com.beltenor.transferlib.enums.CoverStrategy;
import com.beltenor.transferlib.enums.ResponseType;
import com.beltenor.transferlib.enums.TaskState;
import com.beltenor.transferlib.enums.TransferType;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Stand-in for the PC companion program (a host that cannot be had): the peer the phone's engine
 * (SDKEngineImpl over app/transport) connects to. It listens on loopback for the phone's TCP
 * connection and speaks the same frames, [1-byte type][4-byte big-endian length][payload]:
 * 0 heartbeat, 0x10 system hello, 17 legacy command, 18 custom JSON envelope (msgType 1 request /
 * 2 response, bizType 0..9), 51 video ([8-byte BE pts ns][Annex-B]), 34 audio, 68 touch, 1 flow
 * test. It answers from what it receives and from its settings (the public fields), records what
 * arrives, and sends its own requests through the send methods. Its UDP port takes the network
 * test's datagrams; a second FileTransferUtil on its own control/data ports sends and receives
 * files. Runs inside a test (start/stop, the public fields, the send and await methods) or as a
 * program on its own:
 * mvn -q compile exec:java -Dexec.classpathScope=compile -Dexec.mainClass=standin.pc.PcStandIn -Dexec.args="--port 56764"
 * (compile scope puts android-all on the class path: the transfer library's entities are Parcelable).
 */
public final class PcStandIn {
    // ---- settings: what this PC is and how it answers (set before or while running) ----
    public volatile String devId = "PC0A1B2C3D4E5F";
    public volatile String devName = "StandIn-PC";
    /** The PC's Bluetooth address. */
    public volatile String devMac = "0A:1B:2C:3D:4E:5F";
    public volatile String devManufactor = "StandIn";
    public volatile String devModel = "PC";
    public volatile int devType = 1;
    public volatile int devOS = 1;
    public volatile int verCode = 100;
    /** The address it announces (devIp): where the phone sends the network test's datagrams. */
    public volatile String devIp = "127.0.0.1";
    /** Answer to the system hello: 1 accepts, 2 cancels, any other value refuses. */
    public volatile int helloState = 1;
    /** Device-check status: 0 accepts, 102 refuses, 201/202 non-member. */
    public volatile int checkStatus = 0;
    /** A key left out of the device-check answer (payload or envelope), or null. */
    public volatile String omitCheckKey;
    public volatile int bleStatus = 1;
    public volatile int hidStatus = 1;
    public volatile int a2dpStatus = 1;
    public volatile int isSysPermission = 1;
    /** The PC's theme, as Device reads it: 0 system, 1 dark, 2 light. */
    public volatile int themeType = 0;
    /** 1 asks the phone for a network test right after the device check. */
    public volatile int trafficMonitor = 0;
    /**
     * The network between phone and PC for the network test, in MB/s: datagrams are taken no
     * faster than this and the rest are lost (0: as fast as they come).
     */
    public volatile double linkMBps = 0;
    /** This PC's screen, sent when it opens the PC-screen view on the phone. */
    public volatile int screenWidth = 1920;
    public volatile int screenHeight = 1080;
    /** Largest side it decodes from the phone (0: no limit), and whether it decodes HEVC. */
    public volatile int maxDecodeSize = 1920;
    public volatile boolean decodesHevc = false;
    /** Answer to oecast_request_enable_control. */
    public volatile int controlResult = 1;
    public volatile int controlMode = 1;
    /** Answer to oecast_check_bt_pair_state: 1 the PC holds a bond with the phone. */
    public volatile int btPaired = 1;
    /** controlState answered to oecast_enable_control: 1 HID control started, 0 failed. */
    public volatile int hidControlState = 1;
    /** The PC's paired Bluetooth devices (deviceType, deviceMac, deviceName), oecast_bt_paired_devices. */
    public final List<Map<String, Object>> pairedDevices = new CopyOnWriteArrayList<>();
    /** Files the phone offers are accepted (CoverStrategy.ReWrite) or refused. */
    public volatile boolean acceptFiles = true;
    public volatile File receiveDir;
    /** When the phone asks for remote control (mirror type 2) the PC opens its screen view. */
    public volatile boolean openScreenOnRequest = true;
    /** Frames streamed once the phone opened the PC-screen view; null: made by TinyH264. */
    public volatile List<byte[]> screenFrames;
    public volatile int streamWidth = 320;
    public volatile int streamHeight = 180;
    public volatile int streamFps = 15;
    /** One line per message on stdout. */
    public volatile boolean log = true;

    // ---- what it received ----
    public final List<JsonObject> received = new CopyOnWriteArrayList<>();
    public final List<JsonObject> hellos = new CopyOnWriteArrayList<>();
    public final List<JsonObject> legacyCommands = new CopyOnWriteArrayList<>();
    public final List<String> clipboardTexts = new CopyOnWriteArrayList<>();
    public final List<JsonObject> clipboardReplies = new CopyOnWriteArrayList<>();
    public final List<JsonObject> mirrorRequests = new CopyOnWriteArrayList<>();
    /** BIZ 4 requests and notifications from the phone (payloads: parameterType, angle, state...). */
    public final List<JsonObject> castStates = new CopyOnWriteArrayList<>();
    public final List<JsonObject> disconnects = new CopyOnWriteArrayList<>();
    /** The last MAX_FRAMES type-51 frames from the phone; videoFrameCount counts them all. */
    public final List<VideoFrame> videoFrames = new CopyOnWriteArrayList<>();
    public static final int MAX_FRAMES = 300;
    public volatile int videoFrameCount;
    public final List<Touch> touches = new CopyOnWriteArrayList<>();
    public final List<FlowResult> flowResults = new CopyOnWriteArrayList<>();
    public final Map<String, JsonObject> responses = new ConcurrentHashMap<>();
    /** Last TaskState value of each file task, sent or received. */
    public final Map<String, Integer> fileTasks = new ConcurrentHashMap<>();
    public final List<File> receivedFiles = new CopyOnWriteArrayList<>();
    public volatile int heartbeats;
    public volatile int audioFrames;
    public volatile long audioBytes;
    /** The phone's announced file ports and address (device check). */
    public volatile int phoneDataPort;
    public volatile int phoneCtrlPort;
    public volatile String phoneIp;
    public volatile boolean mirroring;
    public volatile int mirrorCodec = 1;
    public volatile boolean screenViewOpen;
    public volatile boolean controlGranted;
    public volatile boolean hidControl;
    public volatile String clipboard = "";

    private final Gson gson = new Gson();
    private final Object lock = new Object();
    private ServerSocket server;
    private DatagramSocket udp;
    private FileTransferUtil files;
    private int port;
    private int udpPort;
    private int ctrlPort;
    private int dataPort;
    private volatile Socket peer;
    private volatile DataOutputStream out;
    private volatile boolean running;
    private volatile Thread streamer;
    // network test counters, reset by each {flag 0}
    private volatile boolean flowCounting;
    private long flowPackets;
    private long flowBytes;
    private long flowFirst;
    private long flowLast;

    /** The phone's type-51 frame: pts, whether it holds a key frame and codec config. */
    public static final class VideoFrame {
        public final long ptsNs;
        public final boolean keyFrame;
        public final boolean codecConfig;
        public final byte[] data;

        VideoFrame(long ptsNs, boolean keyFrame, boolean codecConfig, byte[] data) {
            this.ptsNs = ptsNs;
            this.keyFrame = keyFrame;
            this.codecConfig = codecConfig;
            this.data = data;
        }

        @Override
        public String toString() {
            return "video pts=" + ptsNs + " key=" + keyFrame + " config=" + codecConfig + " bytes=" + data.length;
        }
    }

    /** A type-68 frame: ms since the gesture's down, MotionEvent's masked action, per pointer {id, x, y}. */
    public static final class Touch {
        public final int elapsedMs;
        public final int action;
        public final List<int[]> pointers;

        Touch(int elapsedMs, int action, List<int[]> pointers) {
            this.elapsedMs = elapsedMs;
            this.action = action;
            this.pointers = pointers;
        }

        @Override
        public String toString() {
            StringBuilder s = new StringBuilder("touch t=" + elapsedMs + " action=" + action);
            for (int[] p : pointers) {
                s.append(" [id=").append(p[0]).append(" x=").append(p[1]).append(" y=").append(p[2]).append(']');
            }
            return s.toString();
        }
    }

    /** The network test as measured here and answered to {flag 1}. */
    public static final class FlowResult {
        public final long startTimestamp;
        public final long stopTimestamp;
        public final long totalPackage;
        public final double MBps;

        FlowResult(long startTimestamp, long stopTimestamp, long totalPackage, double MBps) {
            this.startTimestamp = startTimestamp;
            this.stopTimestamp = stopTimestamp;
            this.totalPackage = totalPackage;
            this.MBps = MBps;
        }

        @Override
        public String toString() {
            return "flow packets=" + totalPackage + " ms=" + (stopTimestamp - startTimestamp) + " MBps=" + MBps;
        }
    }

    // ---- life cycle ----

    /** Listens on 127.0.0.1:port (0 picks one); udp/ctrl/data ports of 0 are picked free. */
    public void start(int port) throws IOException {
        start(port, 0, 0, 0);
    }

    public synchronized void start(int port, int udpPort, int ctrlPort, int dataPort) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(loopback, port));
        this.port = server.getLocalPort();
        udp = new DatagramSocket(new InetSocketAddress(loopback, udpPort));
        udp.setReceiveBufferSize(4 * 1024 * 1024);
        this.udpPort = udp.getLocalPort();
        this.ctrlPort = ctrlPort != 0 ? ctrlPort : freePort();
        this.dataPort = dataPort != 0 ? dataPort : freePort();
        if (receiveDir == null) {
            receiveDir = Files.createTempDirectory("pc-standin").toFile();
        }
        running = true;
        startFiles();
        thread("accept", this::acceptLoop);
        thread("udp", this::udpLoop);
        thread("heartbeat", this::heartbeatLoop);
        say("listening on 127.0.0.1:" + this.port + " udp " + this.udpPort + " file ctrl " + this.ctrlPort
                + " data " + this.dataPort + " receiving into " + receiveDir);
    }

    public synchronized void stop() {
        running = false;
        stopStream();
        closeQuietly(server);
        closeQuietly(peer);
        if (udp != null) {
            udp.close();
        }
        if (files != null) {
            files.unInit();
            files = null;
        }
        peer = null;
        out = null;
        say("stopped");
    }

    public int getPort() {
        return port;
    }

    public int getUdpPort() {
        return udpPort;
    }

    public int getFileCtrlPort() {
        return ctrlPort;
    }

    public int getFileDataPort() {
        return dataPort;
    }

    public boolean isConnected() {
        Socket s = peer;
        return s != null && !s.isClosed();
    }

    /** Forgets everything received so far (settings stay). */
    public void clearRecords() {
        for (List<?> list : Arrays.asList(received, hellos, legacyCommands, clipboardTexts, clipboardReplies,
                mirrorRequests, castStates, disconnects, videoFrames, touches, flowResults, receivedFiles)) {
            list.clear();
        }
        responses.clear();
        fileTasks.clear();
        heartbeats = 0;
        videoFrameCount = 0;
        audioFrames = 0;
        audioBytes = 0;
    }

    // ---- waiting in tests ----

    /** Waits until cond holds or timeoutMs passes; returns whether it holds. */
    public boolean await(BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (lock) {
            while (!cond.getAsBoolean()) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                try {
                    lock.wait(Math.min(left, 50));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
            return true;
        }
    }

    /** The first received envelope that matches, waiting up to timeoutMs; null if none came. */
    public JsonObject awaitMessage(Predicate<JsonObject> match, long timeoutMs) {
        JsonObject[] found = new JsonObject[1];
        await(() -> {
            for (JsonObject o : received) {
                if (match.test(o)) {
                    found[0] = o;
                    return true;
                }
            }
            return false;
        }, timeoutMs);
        return found[0];
    }

    /** A request (msgType 1) of bizType from the phone. */
    public JsonObject awaitRequest(int bizType, long timeoutMs) {
        return awaitMessage(o -> o.get("msgType").getAsInt() == 1 && o.get("bizType").getAsInt() == bizType, timeoutMs);
    }

    /** A BIZ 4 payload with this parameterType from the phone. */
    public JsonObject awaitCastState(String parameterType, long timeoutMs) {
        JsonObject[] found = new JsonObject[1];
        await(() -> {
            for (JsonObject p : castStates) {
                if (parameterType.equals(string(p, "parameterType"))) {
                    found[0] = p;
                    return true;
                }
            }
            return false;
        }, timeoutMs);
        return found[0];
    }

    /** The phone's response to the request this stand-in sent under taskId. */
    public JsonObject awaitResponse(String taskId, long timeoutMs) {
        await(() -> responses.containsKey(taskId), timeoutMs);
        return responses.get(taskId);
    }

    // ---- requests it sends ----

    /** Sends a custom request (msgType 1); returns its taskId. */
    public String sendRequest(int bizType, Map<String, ?> payload) {
        String taskId = UUID.randomUUID().toString();
        sendEnvelope(envelope(taskId, 1, bizType, payload));
        return taskId;
    }

    /** BIZ 1: the PC's clipboard text for the phone. */
    public String sendClipboard(String text) {
        clipboard = text;
        return sendRequest(1, map("clipboardData", text));
    }

    /** BIZ 9: the PC's theme (0 system, 1 dark, 2 light). */
    public String sendTheme(int theme) {
        themeType = theme;
        return sendRequest(9, map("themeType", theme));
    }

    /** BIZ 4 oecast_idr_request: asks the phone's encoder for a key frame. */
    public String sendIdrRequest() {
        return sendRequest(4, map("parameterType", "oecast_idr_request"));
    }

    /** BIZ 4 oecast_audio_play_status: playState 1 asks for the phone's audio, 0 stops it. */
    public String sendAudioPlayStatus(int playState) {
        return sendRequest(4, map("parameterType", "oecast_audio_play_status", "playState", playState));
    }

    /** BIZ 3 {type 0}: stop mirroring (also ends the PC-screen view). */
    public String sendStopMirror() {
        mirroring = false;
        stopStream();
        return sendRequest(3, map("type", 0));
    }

    /** BIZ 3 {type 2}: asks the phone to negotiate mirroring again. */
    public String sendRenegotiate() {
        return sendRequest(3, map("type", 2));
    }

    /** BIZ 3 {type 1, screenWidth, screenHeight}: opens the PC-screen view on the phone. */
    public String openPcScreen() {
        return sendRequest(3, map("type", 1, "screenWidth", screenWidth, "screenHeight", screenHeight));
    }

    /** BIZ 2 {type 0}: ends remote control. */
    public String sendStopRemoteControl() {
        controlGranted = false;
        stopStream();
        return sendRequest(2, map("type", 0));
    }

    /** BIZ 5 {disconnectReason}: 0 a normal disconnect. */
    public String sendDisconnect(int reason) {
        return sendRequest(5, map("disconnectReason", reason));
    }

    /** One type-51 frame: 8-byte big-endian pts in ns, then the Annex-B data. */
    public void sendVideoFrame(long ptsNs, byte[] annexB) {
        ByteBuffer b = ByteBuffer.allocate(8 + annexB.length);
        b.putLong(ptsNs).put(annexB);
        sendFrame(51, b.array());
    }

    /** Streams frames (type 51) at fps on its own thread, looping when loop is set, until stopped. */
    public void startStream(List<byte[]> frames, int fps, boolean loop) {
        stopStream();
        Thread t = new Thread(() -> {
            long start = System.nanoTime();
            long period = 1_000_000_000L / Math.max(1, fps);
            int i = 0;
            try {
                while (running && streamer == Thread.currentThread() && (loop || i < frames.size())) {
                    sendVideoFrame(i * period, frames.get(i % frames.size()));
                    i++;
                    long wait = start + i * period - System.nanoTime();
                    if (wait > 0) {
                        Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
                    }
                }
            } catch (InterruptedException | IllegalStateException ignored) {
            } finally {
                if (streamer == Thread.currentThread()) {
                    streamer = null;
                }
            }
        }, "PcStandIn-stream");
        t.setDaemon(true);
        streamer = t;
        t.start();
    }

    public void stopStream() {
        Thread t = streamer;
        streamer = null;
        if (t != null) {
            t.interrupt();
        }
    }

    public boolean isStreaming() {
        return streamer != null;
    }

    /** Sends files to the phone's announced file ports; returns the task id. */
    public String sendFiles(String... paths) {
        if (files == null || phoneCtrlPort == 0) {
            throw new IllegalStateException("no file transfer: phone ports " + phoneCtrlPort + "/" + phoneDataPort);
        }
        String taskId = files.RequestFileTransfer(phoneAddress(), phoneCtrlPort, phoneDataPort, TransferType.File, paths);
        say("-> files " + Arrays.toString(paths) + " task " + taskId);
        return taskId;
    }

    public void cancelFileTransfer(String taskId) {
        if (files != null) {
            files.cancelFileTransfer(taskId);
        }
    }

    /** Waits for a file task to reach state (a TaskState); returns whether it did. */
    public boolean awaitFileState(String taskId, TaskState state, long timeoutMs) {
        return await(() -> Integer.valueOf(state.getValue()).equals(fileTasks.get(taskId)), timeoutMs);
    }

    /**
     * Registers this PC under a projection code with the HTTP API stand-in: POST
     * apiBase/device/registerProjection {projectionCode, deviceType, deviceName, deviceMac, ip,
     * port, deviceId}. Returns whether the API answered code 200.
     */
    public boolean registerProjectionCode(String apiBase, String code) throws IOException {
        Map<String, Object> device = new LinkedHashMap<>();
        device.put("projectionCode", code);
        device.put("deviceType", devType);
        device.put("deviceName", devName);
        device.put("deviceMac", devMac);
        device.put("ip", devIp);
        device.put("port", port);
        device.put("deviceId", devId);
        HttpURLConnection c = (HttpURLConnection) new URL(apiBase.replaceAll("/+$", "") + "/device/registerProjection").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream o = c.getOutputStream()) {
            o.write(gson.toJson(device).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            JsonObject reply = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            say("registered projection code " + code + ": " + reply);
            return reply.has("code") && reply.get("code").getAsInt() == 200;
        } finally {
            c.disconnect();
        }
    }

    public void addPairedDevice(String name, String mac, int deviceType) {
        pairedDevices.add(map("deviceType", deviceType, "deviceMac", mac, "deviceName", name, "mac", devMac));
    }

    // ---- connection ----

    private void acceptLoop() {
        while (running) {
            Socket s;
            try {
                s = server.accept();
            } catch (IOException e) {
                return;
            }
            closeQuietly(peer);
            try {
                s.setTcpNoDelay(true);
                peer = s;
                out = new DataOutputStream(s.getOutputStream());
            } catch (IOException e) {
                closeQuietly(s);
                continue;
            }
            say("phone connected from " + s.getRemoteSocketAddress());
            thread("read", () -> readLoop(s));
        }
    }

    private void readLoop(Socket s) {
        try (DataInputStream in = new DataInputStream(s.getInputStream())) {
            while (running) {
                int type = in.readUnsignedByte();
                int len = in.readInt();
                if (len < 0 || len > 64 * 1024 * 1024) {
                    throw new IOException("bad frame length " + len);
                }
                byte[] data = new byte[len];
                in.readFully(data);
                try {
                    onFrame(type, data);
                } catch (RuntimeException e) {
                    say("bad frame type " + type + ": " + e);
                }
                signal();
            }
        } catch (IOException e) {
            // the phone closed the connection
        }
        if (peer == s) {
            peer = null;
            out = null;
            mirroring = false;
            screenViewOpen = false;
            stopStream();
        }
        closeQuietly(s);
        say("phone disconnected");
        signal();
    }

    private void onFrame(int type, byte[] data) {
        switch (type) {
            case 0:
                heartbeats++;
                say("<- heartbeat " + text(data));
                break;
            case 0x10:
                onHello(JsonParser.parseString(text(data)).getAsJsonObject());
                break;
            case 17:
                JsonObject cmd = JsonParser.parseString(text(data)).getAsJsonObject();
                legacyCommands.add(cmd);
                say("<- command " + cmd);
                break;
            case 18:
                onEnvelope(JsonParser.parseString(text(data)).getAsJsonObject());
                break;
            case 51:
                onVideo(data);
                break;
            case 34:
                audioFrames++;
                audioBytes += data.length;
                say("<- audio bytes=" + data.length);
                break;
            case 68:
                onTouch(data);
                break;
            case 1:
                // the TCP form of the network test frame: [int seq][1015 bytes] after its header
                countFlow(data.length);
                say("<- flow frame bytes=" + data.length);
                break;
            default:
                say("<- unknown type " + type + " bytes=" + data.length);
        }
    }

    private void onHello(JsonObject hello) {
        hellos.add(hello);
        say("<- hello " + hello);
        Map<String, Object> answer = map("cmd", 0, "dev_id", devId, "state", helloState, "mac", devMac,
                "version", verCode, "os", devOS);
        sendFrame(0x10, gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        say("-> hello " + gson.toJson(answer));
    }

    private void onEnvelope(JsonObject o) {
        received.add(o);
        int msgType = o.get("msgType").getAsInt();
        int bizType = o.get("bizType").getAsInt();
        String taskId = string(o, "taskId");
        JsonObject payload = o.has("payload") && o.get("payload").isJsonObject() ? o.getAsJsonObject("payload") : new JsonObject();
        say("<- " + (msgType == 1 ? "request" : "response") + " biz " + bizType + " " + bizName(bizType) + " " + payload);
        if (msgType == 2) {
            onResponse(taskId, bizType, o, payload);
            return;
        }
        switch (bizType) {
            case 0:
                onDeviceCheck(taskId, payload);
                break;
            case 1:
                String text = string(payload, "clipboardData");
                clipboardTexts.add(text == null ? "" : text);
                if (text != null && !text.isEmpty()) {
                    clipboard = text;
                }
                respond(taskId, 1, status(text == null || text.isEmpty() ? 100 : 0));
                break;
            case 3:
                onMirror(taskId, payload);
                break;
            case 4:
                onCastState(taskId, payload);
                break;
            case 5:
                disconnects.add(payload);
                mirroring = false;
                screenViewOpen = false;
                stopStream();
                break;
            case 8:
                onFlow(taskId, payload);
                break;
            default:
                respond(taskId, bizType, status(0));
        }
    }

    private void onResponse(String taskId, int bizType, JsonObject o, JsonObject payload) {
        if (taskId != null) {
            responses.put(taskId, o);
        }
        if (bizType == 1) {
            clipboardReplies.add(payload);
        } else if (bizType == 3 && payload.has("type") && payload.get("type").getAsInt() == 1) {
            // the phone opened the PC-screen view
            screenViewOpen = true;
            List<byte[]> frames = screenFrames;
            startStream(frames != null ? frames : TinyH264.stream(streamWidth, streamHeight, 30, 30), streamFps, true);
        }
    }

    /** BIZ 0: {bizPorts [fileDataPort, fileControlPort], devIp} -> this PC's own values. */
    private void onDeviceCheck(String taskId, JsonObject payload) {
        if (payload.has("bizPorts") && payload.get("bizPorts").isJsonArray() && payload.getAsJsonArray("bizPorts").size() >= 2) {
            phoneDataPort = payload.getAsJsonArray("bizPorts").get(0).getAsInt();
            phoneCtrlPort = payload.getAsJsonArray("bizPorts").get(1).getAsInt();
        }
        phoneIp = string(payload, "devIp");
        Map<String, Object> answer = status(checkStatus);
        if (checkStatus == 0) {
            answer.put("bleStatus", bleStatus);
            answer.put("hidStatus", hidStatus);
            answer.put("a2dpStatus", a2dpStatus);
            answer.put("isSysPermission", isSysPermission);
            answer.put("bizPorts", new int[]{dataPort, ctrlPort, udpPort});
            answer.put("devIp", devIp);
            answer.put("themeType", themeType);
            answer.put("trafficMonitor", trafficMonitor);
        }
        JsonObject e = envelope(taskId, 2, 0, answer);
        String omit = omitCheckKey;
        if (omit != null) {
            e.getAsJsonObject("payload").remove(omit);
            if (!"payload".equals(omit)) {
                e.remove(omit);
            }
        }
        sendEnvelope(e);
    }

    /** BIZ 3 from the phone: type 1 mirror request, 2 remote control request, 0 stop. */
    private void onMirror(String taskId, JsonObject payload) {
        int type = payload.has("type") ? payload.get("type").getAsInt() : 0;
        if (type == 1) {
            mirrorRequests.add(payload);
            int askedWidth = payload.has("screenWidth") ? payload.get("screenWidth").getAsInt() : 0;
            int askedHeight = payload.has("screenHeight") ? payload.get("screenHeight").getAsInt() : 0;
            JsonObject video = payload.has("videoConfig") && payload.get("videoConfig").isJsonObject()
                    ? payload.getAsJsonObject("videoConfig") : new JsonObject();
            int w = intOr(video, "encodeWidth", askedWidth);
            int h = intOr(video, "encodeHeight", askedHeight);
            int limit = intOr(video, "videoSize", 0);
            if (maxDecodeSize > 0 && (limit <= 0 || maxDecodeSize < limit)) {
                limit = maxDecodeSize;
            }
            int longSide = Math.max(w, h);
            if (limit > 0 && longSide > limit) {
                w = (int) ((long) w * limit / longSide);
                h = (int) ((long) h * limit / longSide);
            }
            w &= ~1;
            h &= ~1;
            int codec = intOr(video, "videoCodec", 1) == 2 && decodesHevc ? 2 : 1;
            mirrorCodec = codec;
            mirroring = true;
            Map<String, Object> answer = status(0);
            answer.put("type", 1);
            answer.put("screenWidth", askedWidth);
            answer.put("screenHeight", askedHeight);
            answer.put("videoConfig", map("encodeWidth", w, "encodeHeight", h, "videoCodec", codec));
            respond(taskId, 3, answer);
        } else if (type == 2) {
            Map<String, Object> answer = status(0);
            answer.put("type", 2);
            respond(taskId, 3, answer);
            if (openScreenOnRequest) {
                openPcScreen();
            }
        } else {
            mirroring = false;
            screenViewOpen = false;
            stopStream();
            Map<String, Object> answer = status(0);
            answer.put("type", 0);
            respond(taskId, 3, answer);
        }
    }

    /** BIZ 4 from the phone: control and Bluetooth requests get answers, notifications are recorded. */
    private void onCastState(String taskId, JsonObject payload) {
        castStates.add(payload);
        String parameter = String.valueOf(string(payload, "parameterType"));
        Map<String, Object> answer = status(0);
        switch (parameter) {
            case "oecast_request_enable_control":
                controlGranted = controlResult == 1;
                answer.put("parameterType", "oecast_allow_control_result");
                answer.put("controlResult", controlResult);
                answer.put("controlMode", controlMode);
                break;
            case "oecast_request_disable_control":
                controlGranted = false;
                answer.put("parameterType", parameter);
                break;
            case "oecast_check_bt_pair_state":
                answer.put("parameterType", parameter);
                answer.put("state", btPaired);
                break;
            case "oecast_enable_control":
                hidControl = hidControlState == 1;
                answer.put("parameterType", "oecast_control_status");
                answer.put("controlState", hidControlState);
                break;
            case "oecast_control_status":
                answer.put("parameterType", parameter);
                answer.put("controlState", hidControl ? 1 : 0);
                break;
            case "oecast_disable_control":
                hidControl = false;
                answer.put("parameterType", parameter);
                break;
            case "oecast_bt_paired_devices":
                answer.put("parameterType", parameter);
                answer.put("deviceList", new ArrayList<>(pairedDevices));
                break;
            default:
                // oecast_rotation, oecast_screen_state, oecast_brightness, oecast_screen_visible...: notices
                return;
        }
        respond(taskId, 4, answer);
    }

    /** BIZ 8: {flag 0} starts counting the UDP datagrams, {flag 1} answers what arrived. */
    private void onFlow(String taskId, JsonObject payload) {
        int flag = payload.has("flag") ? payload.get("flag").getAsInt() : 0;
        Map<String, Object> answer = status(0);
        answer.put("flag", flag);
        if (flag == 0) {
            synchronized (this) {
                flowPackets = 0;
                flowBytes = 0;
                flowFirst = 0;
                flowLast = 0;
                flowCounting = true;
            }
        } else {
            // datagrams sent just before the request may still be queued: wait for a quiet 200 ms
            long deadline = System.currentTimeMillis() + 2000;
            while (System.currentTimeMillis() < deadline) {
                long last;
                synchronized (this) {
                    last = flowLast;
                }
                if (System.currentTimeMillis() - last >= 200) {
                    break;
                }
                sleep(50);
            }
            FlowResult r;
            synchronized (this) {
                flowCounting = false;
                long start = flowFirst == 0 ? System.currentTimeMillis() : flowFirst;
                long stop = flowLast == 0 ? start : flowLast;
                double seconds = Math.max(1, stop - start) / 1000.0;
                r = new FlowResult(start, stop, flowPackets, flowBytes / (1024.0 * 1024.0) / seconds);
            }
            flowResults.add(r);
            say("   " + r);
            answer.put("startTimestamp", r.startTimestamp);
            answer.put("stopTimestamp", r.stopTimestamp);
            answer.put("totalPackage", r.totalPackage);
            answer.put("MBps", r.MBps);
        }
        respond(taskId, 8, answer);
    }

    private synchronized void countFlow(int bytes) {
        if (!flowCounting) {
            return;
        }
        long now = System.currentTimeMillis();
        if (flowFirst == 0) {
            flowFirst = now;
        }
        flowLast = now;
        flowPackets++;
        flowBytes += bytes;
    }

    private void udpLoop() {
        byte[] buf = new byte[65536];
        DatagramPacket packet = new DatagramPacket(buf, buf.length);
        while (running) {
            try {
                packet.setLength(buf.length);
                udp.receive(packet);
            } catch (IOException e) {
                return;
            }
            // [0x01][int 1015][int seq][1015 bytes]
            if (packet.getLength() >= 9 && buf[0] == 1 && ByteBuffer.wrap(buf, 1, 4).getInt() == 1015) {
                countFlow(packet.getLength());
                double limit = linkMBps;
                if (limit > 0) {
                    long ahead;
                    synchronized (this) {
                        ahead = flowFirst + (long) (flowBytes / (limit * 1024 * 1024) * 1000) - System.currentTimeMillis();
                    }
                    if (ahead > 5) {
                        sleep(ahead);
                    }
                }
            }
        }
    }

    private void onVideo(byte[] data) {
        long pts = data.length >= 8 ? ByteBuffer.wrap(data, 0, 8).getLong() : 0;
        boolean key = false;
        boolean config = false;
        // Annex-B NAL units after the pts: H.264 5 IDR, 7/8 SPS/PPS; HEVC 16..21 IRAP, 32..34 VPS/SPS/PPS
        for (int i = 8; i + 3 < data.length; i++) {
            if (data[i] == 0 && data[i + 1] == 0 && data[i + 2] == 1) {
                int h = data[i + 3] & 0xFF;
                if (mirrorCodec == 2) {
                    int t = (h >> 1) & 0x3F;
                    key |= t >= 16 && t <= 21;
                    config |= t >= 32 && t <= 34;
                } else {
                    int t = h & 0x1F;
                    key |= t == 5;
                    config |= t == 7 || t == 8;
                }
                i += 2;
            }
        }
        VideoFrame f = new VideoFrame(pts, key, config, data);
        videoFrameCount++;
        videoFrames.add(f);
        if (videoFrames.size() > MAX_FRAMES) {
            videoFrames.remove(0);
        }
        say("<- " + f);
    }

    private void onTouch(byte[] data) {
        ByteBuffer b = ByteBuffer.wrap(data);
        int elapsed = b.getInt();
        int action = b.getInt();
        int count = b.getInt();
        List<int[]> pointers = new ArrayList<>();
        for (int i = 0; i < count && b.remaining() >= 12; i++) {
            pointers.add(new int[]{b.getInt(), b.getInt(), b.getInt()});
        }
        Touch t = new Touch(elapsed, action, Collections.unmodifiableList(pointers));
        touches.add(t);
        say("<- " + t);
    }

    // ---- files ----

    /** A FileTransferUtil of its own (the phone's process holds the shared one). */
    private void startFiles() {
        try {
            Constructor<FileTransferUtil> c = FileTransferUtil.class.getDeclaredConstructor();
            c.setAccessible(true);
            FileTransferUtil f = c.newInstance();
            if (f.init(ctrlPort, dataPort, 64 * 1024, devId, devName, new FilesListener())) {
                files = f;
                return;
            }
            say("file transfer could not listen on " + ctrlPort + "/" + dataPort);
        } catch (ReflectiveOperationException | LinkageError e) {
            say("file transfer unavailable: " + e);
        }
    }

    private String phoneAddress() {
        Socket s = peer;
        return s != null ? s.getInetAddress().getHostAddress() : phoneIp;
    }

    private final class FilesListener implements FileTransferEventListener {
        @Override
        public void lineMsgInfoEvent(LineMsgInfo info) {
        }

        @Override
        public void logger(int level, String msg) {
            say("   files: " + msg);
        }

        @Override
        public void progressChangeEvent(FileTransferProgress p) {
        }

        @Override
        public void taskErrorEvent(FileTransferError error) {
            say("<- file task " + error.getTaskId() + " error " + error.getErrorCode());
        }

        @Override
        public void taskStateChangeEvent(FileTransferState state) {
            fileTasks.put(state.getTaskId(), state.getStat());
            if (state.getStat() == TaskState.TransferDone.getValue() && state.getType() == 1) {
                FileTransferUtil f = files;
                if (f != null && f.getTask(state.getTaskId()) != null) {
                    for (TransferFileInfo info : f.getTask(state.getTaskId()).getRequestInfo().getFileList()) {
                        receivedFiles.add(new File(info.getPath()));
                        say("<- file " + info.getPath() + " bytes=" + info.getSize());
                    }
                }
            }
            signal();
        }

        @Override
        public void transferRequestEvent(FileTransferRequestInfo info) {
            say("<- file request " + info.getTaskId() + " " + Arrays.toString(info.getNameList())
                    + (acceptFiles ? " accepted" : " refused"));
            files.FileTransferResponse(info.getTaskId(), acceptFiles ? ResponseType.confirming : ResponseType.reject,
                    receiveDir.getAbsolutePath(), CoverStrategy.ReWrite);
        }
    }

    // ---- sending ----

    private JsonObject envelope(String taskId, int msgType, int bizType, Object payload) {
        JsonObject o = new JsonObject();
        o.addProperty("msgType", msgType);
        o.addProperty("bizType", bizType);
        o.add("payload", gson.toJsonTree(payload));
        o.addProperty("devType", devType);
        o.addProperty("devId", devId);
        o.addProperty("devManufactor", devManufactor);
        o.addProperty("devModel", devModel);
        o.addProperty("devName", devName);
        o.addProperty("devMac", devMac);
        o.addProperty("devOS", devOS);
        o.addProperty("verCode", verCode);
        o.addProperty("taskId", taskId == null ? "" : taskId);
        return o;
    }

    private void respond(String taskId, int bizType, Map<String, Object> payload) {
        sendEnvelope(envelope(taskId, 2, bizType, payload));
    }

    private void sendEnvelope(JsonObject e) {
        sendFrame(18, gson.toJson(e).getBytes(StandardCharsets.UTF_8));
        say("-> " + (e.get("msgType").getAsInt() == 1 ? "request" : "response") + " biz " + e.get("bizType").getAsInt()
                + " " + bizName(e.get("bizType").getAsInt()) + " " + e.get("payload"));
    }

    /** Writes one frame to the phone; throws IllegalStateException when no phone is connected. */
    public void sendFrame(int type, byte[] payload) {
        DataOutputStream o = out;
        if (o == null) {
            throw new IllegalStateException("no phone connected");
        }
        try {
            synchronized (o) {
                o.writeByte(type);
                o.writeInt(payload.length);
                o.write(payload);
                o.flush();
            }
        } catch (IOException e) {
            throw new IllegalStateException("send failed: " + e, e);
        }
    }

    private void heartbeatLoop() {
        int seq = 0;
        while (running) {
            sleep(1000);
            if (out != null) {
                try {
                    sendFrame(0, ((++seq) + "_" + hashCode()).getBytes(StandardCharsets.UTF_8));
                } catch (IllegalStateException ignored) {
                }
            }
        }
    }

    // ---- helpers ----

    private Map<String, Object> status(int status) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("desc", status == 0 ? "success" : status == 100 ? "parameter error" : status == 102 ? "refused" : "error " + status);
        return m;
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    private static int intOr(JsonObject o, String key, int fallback) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || e.getAsInt() == 0 ? fallback : e.getAsInt();
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String text(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }

    private static String bizName(int bizType) {
        String[] names = {"DEVICE_CHECK", "CLIPBOARD", "REMOTE_CONTROL", "MIRROR_CAST", "CAST_STATE_CONTROL",
                "DEVICE_DISCONNECT", "EXCHANGE_URL", "SHARE_SPACE", "FLOW_DETECTION", "THEME"};
        return bizType >= 0 && bizType < names.length ? names[bizType] : "?";
    }

    private void signal() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    private void say(String line) {
        if (log) {
            System.out.println("[PcStandIn] " + line);
        }
    }

    private void thread(String name, Runnable r) {
        Thread t = new Thread(r, "PcStandIn-" + name);
        t.setDaemon(true);
        t.start();
    }

    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---- the program ----

    /**
     * java standin.pc.PcStandIn [--port 56764] [--udp-port N] [--ctrl-port N] [--data-port N]
     * [--recv DIR] [--name NAME] [--mac MAC] [--id ID] [--check-status 102] [--omit KEY]
     * [--theme 0|1|2] [--traffic 0|1] [--paired 0|1] [--control-mode 1|2] [--api URL --code CODE].
     * Then commands on stdin: clip TEXT | theme N | idr | open | stopmirror | stopcontrol |
     * disconnect | send FILE... | quit.
     */
    public static void main(String[] args) throws Exception {
        PcStandIn pc = new PcStandIn();
        int port = 56764;
        int udpPort = 0;
        int ctrl = 0;
        int data = 0;
        String api = null;
        String code = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            String v = args[i + 1];
            switch (args[i]) {
                case "--port": port = Integer.parseInt(v); break;
                case "--udp-port": udpPort = Integer.parseInt(v); break;
                case "--ctrl-port": ctrl = Integer.parseInt(v); break;
                case "--data-port": data = Integer.parseInt(v); break;
                case "--recv": pc.receiveDir = new File(v); break;
                case "--name": pc.devName = v; break;
                case "--mac": pc.devMac = v; break;
                case "--id": pc.devId = v; break;
                case "--check-status": pc.checkStatus = Integer.parseInt(v); break;
                case "--omit": pc.omitCheckKey = v; break;
                case "--theme": pc.themeType = Integer.parseInt(v); break;
                case "--traffic": pc.trafficMonitor = Integer.parseInt(v); break;
                case "--paired": pc.btPaired = Integer.parseInt(v); break;
                case "--control-mode": pc.controlMode = Integer.parseInt(v); break;
                case "--api": api = v; break;
                case "--code": code = v; break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        pc.start(port, udpPort, ctrl, data);
        if (api != null && code != null) {
            pc.registerProjectionCode(api, code);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            String[] w = line.trim().split("\\s+", 2);
            String arg = w.length > 1 ? w[1] : "";
            try {
                switch (w[0]) {
                    case "clip": pc.sendClipboard(arg); break;
                    case "theme": pc.sendTheme(Integer.parseInt(arg)); break;
                    case "idr": pc.sendIdrRequest(); break;
                    case "open": pc.openPcScreen(); break;
                    case "stopmirror": pc.sendStopMirror(); break;
                    case "stopcontrol": pc.sendStopRemoteControl(); break;
                    case "disconnect": pc.sendDisconnect(0); break;
                    case "send": pc.sendFiles(arg.split("\\s+")); break;
                    case "quit": pc.stop(); return;
                    case "": break;
                    default: System.out.println("commands: clip TEXT | theme N | idr | open | stopmirror | stopcontrol | disconnect | send FILE... | quit");
                }
            } catch (RuntimeException e) {
                System.out.println("[PcStandIn] " + e.getMessage());
            }
        }
        // no console: serve until the process is ended
        Thread.currentThread().join();
    }
}
