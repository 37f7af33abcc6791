package com.beltenor.transferlib;

import com.beltenor.transferlib.entity.FileTransferError;
import com.beltenor.transferlib.entity.FileTransferProgress;
import com.beltenor.transferlib.entity.FileTransferRequestInfo;
import com.beltenor.transferlib.entity.FileTransferState;
import com.beltenor.transferlib.entity.FileTransferTask;
import com.beltenor.transferlib.entity.LineMsgInfo;
import com.beltenor.transferlib.entity.TransferFileInfo;
import com.beltenor.transferlib.enums.CoverStrategy;
import com.beltenor.transferlib.enums.FileState;
import com.beltenor.transferlib.enums.ResponseType;
import com.beltenor.transferlib.enums.TaskState;
import com.beltenor.transferlib.enums.TransferType;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 文件传输: sends files to a peer and receives files from it over plain TCP.
 * <p>
 * Each side listens on its own control and data port (init). The sender connects to the
 * receiver's control port; each control message is one JSON object on one UTF-8 line:
 * <pre>
 * sender   -> {"cmd":"request","taskId","deviceId","deviceName","bufferSize","transferType",
 *              "files":[{"id","name","ext","size"}]}
 * receiver -> {"cmd":"response","taskId","result":"confirming"|"reject"}
 * receiver -> {"cmd":"done","taskId"}            all files written
 * either   -> {"cmd":"cancel","taskId"}          the task is cancelled
 * either   -> {"cmd":"error","taskId","code"}    the task failed there
 * </pre>
 * After "confirming" the sender connects to the receiver's data port, writes one line
 * {"taskId"} and then the files' bytes one after another in request order, in chunks of the
 * buffer size. Each control and data connection serves one task.
 */
public class FileTransferUtil {

    private static final int LOG_INFO = 4;
    private static final int LOG_ERROR = 6;
    /** errorCode: the connection to the peer failed or broke. */
    private static final int ERR_NETWORK = 1;
    /** errorCode: the receiver could not write a file. */
    private static final int ERR_WRITE_FILE = 2;
    /** errorCode: a file to send is missing or could not be read. */
    private static final int ERR_READ_FILE = 8;
    private static final int CONNECT_TIMEOUT = 5000;

    private static volatile FileTransferUtil instance;

    private final Map<String, Session> tasks = new ConcurrentHashMap<>();
    private ExecutorService pool;
    private ServerSocket ctrlServer;
    private ServerSocket dataServer;
    private int bufferSize;
    private String deviceId;
    private String deviceName;
    private volatile FileTransferEventListener listener;

    /** The app uses getInstance(); a second instance serves another peer in the same process. */
    FileTransferUtil() {
    }

    public static FileTransferUtil getInstance() {
        if (instance == null) {
            synchronized (FileTransferUtil.class) {
                if (instance == null) {
                    instance = new FileTransferUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Listens on ctrlPort and dataPort (all interfaces). Returns false when a port can't be bound.
     */
    public synchronized boolean init(int ctrlPort, int dataPort, int bufferSize, String id, String name,
                                     FileTransferEventListener listener) {
        unInit();
        this.bufferSize = bufferSize;
        this.deviceId = id;
        this.deviceName = name;
        this.listener = listener;
        try {
            ctrlServer = new ServerSocket(ctrlPort);
            dataServer = new ServerSocket(dataPort);
        } catch (IOException e) {
            log(LOG_ERROR, "init failed: " + e);
            close(ctrlServer);
            close(dataServer);
            ctrlServer = null;
            dataServer = null;
            return false;
        }
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "FileTransfer");
            t.setDaemon(true);
            return t;
        });
        ServerSocket ctrl = ctrlServer;
        ServerSocket data = dataServer;
        ExecutorService p = pool;
        p.execute(() -> acceptLoop(p, ctrl, true));
        p.execute(() -> acceptLoop(p, data, false));
        log(LOG_INFO, "init ctrlPort=" + ctrlPort + " dataPort=" + dataPort);
        return true;
    }

    /** Cancels every running task and stops listening. */
    public synchronized void unInit() {
        stopAll();
        close(ctrlServer);
        close(dataServer);
        ctrlServer = null;
        dataServer = null;
        if (pool != null) {
            pool.shutdown();
            pool = null;
        }
    }

    /** Cancels every running task; both sides see TransferCancel. */
    public void stopAll() {
        for (Session s : tasks.values()) {
            cancelFileTransfer(s.id());
        }
    }

    /**
     * Asks the peer at ip:ctrlPort to take the files. Returns the task id, or "" when nothing
     * could be started; later failures come as taskErrorEvent and the InError state.
     */
    public String RequestFileTransfer(String ip, int ctrlPort, int dataPort, TransferType type, String[] paths) {
        if (pool == null || paths == null || paths.length == 0) {
            return "";
        }
        Session s = new Session(true);
        FileTransferRequestInfo info = new FileTransferRequestInfo();
        info.setTaskId(UUID.randomUUID().toString());
        info.setReceiveIp(ip);
        info.setSenderDeviceId(deviceId);
        info.setSenderDeviceName(deviceName);
        info.setBufferSize(bufferSize);
        info.setTransferType(type.ordinal());
        info.setNameList(paths);
        TransferFileInfo[] files = new TransferFileInfo[paths.length];
        for (int i = 0; i < paths.length; i++) {
            File file = new File(paths[i]);
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            files[i] = fileInfo(String.valueOf(i), dot > 0 ? name.substring(0, dot) : name,
                    dot > 0 ? name.substring(dot) : "", file.length());
            files[i].setPath(paths[i]);
        }
        info.setFileList(files);
        s.task.setRequestInfo(info);
        s.ip = ip;
        s.dataPort = dataPort;
        tasks.put(s.id(), s);
        state(s, TaskState.CheckLocalFileInfo);
        for (String path : paths) {
            File file = new File(path);
            if (!file.isFile() || !file.canRead()) {
                log(LOG_ERROR, "cannot read " + path);
                fail(s, ERR_READ_FILE, false);
                return s.id();
            }
        }
        JsonObject m = message("request", s.id());
        m.addProperty("deviceId", deviceId);
        m.addProperty("deviceName", deviceName);
        m.addProperty("bufferSize", bufferSize);
        m.addProperty("transferType", type.ordinal());
        JsonArray list = new JsonArray();
        for (TransferFileInfo f : files) {
            JsonObject o = new JsonObject();
            o.addProperty("id", f.getId());
            o.addProperty("name", f.getName());
            o.addProperty("ext", f.getExtensionName());
            o.addProperty("size", f.getSize());
            list.add(o);
        }
        m.add("files", list);
        BufferedReader in;
        try {
            Socket socket = new Socket();
            s.ctrl = socket;
            socket.connect(new InetSocketAddress(ip, ctrlPort), CONNECT_TIMEOUT);
            info.setSenderIp(socket.getLocalAddress().getHostAddress());
            in = open(s, socket);
            send(s, m);
        } catch (IOException e) {
            log(LOG_ERROR, "request to " + ip + ":" + ctrlPort + " failed: " + e);
            fail(s, ERR_NETWORK, false);
            return s.id();
        }
        lineMsg(s, "connected " + ip + ":" + ctrlPort);
        state(s, TaskState.Waiting);
        pool.execute(() -> readControl(s, in));
        return s.id();
    }

    /**
     * Answers a transferRequestEvent: confirming stores the files in the folder path (ReWrite
     * overwrites a file of the same name, Append writes after its content); reject refuses them.
     */
    public void FileTransferResponse(String taskId, ResponseType type, String path, CoverStrategy strategy) {
        Session s = tasks.get(taskId);
        ExecutorService p = pool;
        if (s == null || s.sender || p == null) {
            return;
        }
        p.execute(() -> {
            JsonObject m = message("response", taskId);
            m.addProperty("result", type.name());
            if (type == ResponseType.reject) {
                trySend(s, m);
                finish(s, TaskState.Reject);
                return;
            }
            s.cover = strategy;
            for (TransferFileInfo f : s.task.getRequestInfo().getFileList()) {
                f.setPath(new File(path, new File(f.getName() + f.getExtensionName()).getName()).getAbsolutePath());
            }
            s.dir = new File(path);
            state(s, TaskState.Confirming);
            try {
                send(s, m);
            } catch (IOException e) {
                fail(s, ERR_NETWORK, false);
            }
        });
    }

    /** Cancels the task here and at the peer: this side reports Cancel, both report TransferCancel. */
    public void cancelFileTransfer(String taskId) {
        Session s = tasks.get(taskId);
        ExecutorService p = pool;
        if (s == null || p == null || s.ended.getCount() == 0) {
            return;
        }
        p.execute(() -> {
            if (s.ended.getCount() == 0) {
                return;
            }
            state(s, TaskState.Cancel);
            trySend(s, message("cancel", taskId));
            finish(s, TaskState.TransferCancel);
        });
    }

    public FileTransferTask getTask(String taskId) {
        Session s = tasks.get(taskId);
        return s == null ? null : s.task;
    }

    private void acceptLoop(ExecutorService pool, ServerSocket server, boolean control) {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                pool.execute(() -> {
                    if (control) {
                        serveControl(socket);
                    } else {
                        serveData(socket);
                    }
                });
            } catch (Exception e) {
                return;
            }
        }
    }

    /** A peer's request: the task is kept and announced, then its control messages are read. */
    private void serveControl(Socket socket) {
        Session s = new Session(false);
        s.ctrl = socket;
        BufferedReader in;
        JsonObject m;
        try {
            in = open(s, socket);
            String line = in.readLine();
            m = line == null ? null : JsonParser.parseString(line).getAsJsonObject();
        } catch (Exception e) {
            m = null;
            in = null;
        }
        if (m == null || !"request".equals(m.get("cmd").getAsString())) {
            close(socket);
            return;
        }
        FileTransferRequestInfo info = new FileTransferRequestInfo();
        info.setTaskId(m.get("taskId").getAsString());
        info.setSenderIp(socket.getInetAddress().getHostAddress());
        info.setReceiveIp(socket.getLocalAddress().getHostAddress());
        info.setSenderDeviceId(string(m, "deviceId"));
        info.setSenderDeviceName(string(m, "deviceName"));
        info.setReceiveDeviceId(deviceId);
        info.setReceiveDeviceName(deviceName);
        info.setBufferSize(m.get("bufferSize").getAsLong());
        info.setTransferType(m.get("transferType").getAsInt());
        JsonArray list = m.getAsJsonArray("files");
        TransferFileInfo[] files = new TransferFileInfo[list.size()];
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            JsonObject o = list.get(i).getAsJsonObject();
            files[i] = fileInfo(string(o, "id"), string(o, "name"), string(o, "ext"), o.get("size").getAsLong());
            names[i] = files[i].getName() + files[i].getExtensionName();
        }
        info.setNameList(names);
        info.setFileList(files);
        s.task.setRequestInfo(info);
        tasks.put(s.id(), s);
        lineMsg(s, "connected " + info.getSenderIp());
        FileTransferEventListener l = listener;
        if (l != null) {
            l.transferRequestEvent(info);
        }
        readControl(s, in);
    }

    private void readControl(Session s, BufferedReader in) {
        try {
            String line;
            while ((line = in.readLine()) != null) {
                JsonObject m = JsonParser.parseString(line).getAsJsonObject();
                switch (m.get("cmd").getAsString()) {
                    case "response":
                        if (ResponseType.confirming.name().equals(string(m, "result"))) {
                            state(s, TaskState.Confirming);
                            pool.execute(() -> sendFiles(s));
                        } else {
                            finish(s, TaskState.Reject);
                        }
                        break;
                    case "done":
                        finish(s, TaskState.TransferDone);
                        break;
                    case "cancel":
                        finish(s, TaskState.TransferCancel);
                        break;
                    case "error":
                        fail(s, m.get("code").getAsInt(), false);
                        break;
                    default:
                        log(LOG_ERROR, "unknown message " + line);
                }
            }
        } catch (Exception e) {
            log(LOG_INFO, "control connection of " + s.id() + ": " + e);
        }
        lineMsg(s, "closed");
        lost(s);
    }

    /** Sender: after the peer confirmed, streams the files to its data port. */
    private void sendFiles(Session s) {
        OutputStream out;
        try {
            Socket socket = new Socket();
            s.data = socket;
            socket.connect(new InetSocketAddress(s.ip, s.dataPort), CONNECT_TIMEOUT);
            out = socket.getOutputStream();
            JsonObject header = new JsonObject();
            header.addProperty("taskId", s.id());
            out.write((header + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            log(LOG_ERROR, "data connection to " + s.ip + ":" + s.dataPort + " failed: " + e);
            lost(s);
            return;
        }
        state(s, TaskState.Transmitting);
        s.startTime = System.currentTimeMillis();
        byte[] buffer = new byte[bufferSize];
        for (TransferFileInfo f : s.task.getRequestInfo().getFileList()) {
            f.setStat(FileState.f_Transmitting.ordinal());
            try (InputStream in = new FileInputStream(f.getPath())) {
                long left = f.getSize();
                while (left > 0) {
                    int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                    if (n < 0) {
                        throw new IOException("file shorter than " + f.getSize());
                    }
                    try {
                        out.write(buffer, 0, n);
                    } catch (IOException e) {
                        lost(s);
                        return;
                    }
                    left -= n;
                    progress(s, f, n);
                }
            } catch (IOException e) {
                log(LOG_ERROR, "read " + f.getPath() + " failed: " + e);
                fail(s, ERR_READ_FILE, true);
                return;
            }
            f.setStat(FileState.f_TransferDone.ordinal());
            f.setDoneTime(System.currentTimeMillis());
        }
        // TransferDone follows when the receiver answers "done".
    }

    /** Receiver: the data connection of a confirmed task; writes the files in request order. */
    private void serveData(Socket socket) {
        Session s;
        InputStream in;
        try {
            in = socket.getInputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int b = in.read(); b != '\n'; b = in.read()) {
                if (b < 0) {
                    throw new IOException("no header");
                }
                line.write(b);
            }
            String taskId = JsonParser.parseString(line.toString("UTF-8")).getAsJsonObject().get("taskId").getAsString();
            s = tasks.get(taskId);
        } catch (Exception e) {
            s = null;
            in = null;
        }
        if (s == null || s.sender || s.dir == null || s.ended.getCount() == 0) {
            close(socket);
            return;
        }
        s.data = socket;
        state(s, TaskState.Transmitting);
        s.startTime = System.currentTimeMillis();
        byte[] buffer = new byte[bufferSize];
        s.dir.mkdirs();
        for (TransferFileInfo f : s.task.getRequestInfo().getFileList()) {
            f.setStat(FileState.f_Transmitting.ordinal());
            try (OutputStream out = new FileOutputStream(f.getPath(), s.cover == CoverStrategy.Append)) {
                long left = f.getSize();
                while (left > 0) {
                    int n;
                    try {
                        n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                    } catch (IOException e) {
                        n = -1;
                    }
                    if (n < 0) {
                        lost(s);
                        return;
                    }
                    out.write(buffer, 0, n);
                    left -= n;
                    progress(s, f, n);
                }
            } catch (IOException e) {
                log(LOG_ERROR, "write " + f.getPath() + " failed: " + e);
                fail(s, ERR_WRITE_FILE, true);
                return;
            }
            f.setStat(FileState.f_TransferDone.ordinal());
            f.setDoneTime(System.currentTimeMillis());
        }
        trySend(s, message("done", s.id()));
        finish(s, TaskState.TransferDone);
    }

    private void progress(Session s, TransferFileInfo f, int n) {
        FileTransferTask task = s.task;
        task.setTransferLength(task.getTransferLength() + n);
        f.setTransferLength(f.getTransferLength() + n);
        f.setOffSet(f.getTransferLength());
        f.setProgress((int) (f.getTransferLength() * 100 / f.getSize()));
        long total = 0;
        for (TransferFileInfo file : task.getRequestInfo().getFileList()) {
            total += file.getSize();
        }
        int percent = (int) (task.getTransferLength() * 100 / total);
        FileTransferEventListener l = listener;
        if (percent == s.lastProgress || l == null) {
            return;
        }
        s.lastProgress = percent;
        FileTransferProgress p = new FileTransferProgress();
        p.setTaskId(s.id());
        p.setProgress(percent);
        p.setTransferLength(task.getTransferLength());
        p.setTransferRate(task.getTransferLength() * 1000 / Math.max(1, System.currentTimeMillis() - s.startTime));
        p.setType(s.type());
        l.progressChangeEvent(p);
    }

    /**
     * A connection failed or closed: unless the task ends otherwise within a second (this side's
     * own last message, or the peer's cancel on the other connection), the network broke.
     */
    private void lost(Session s) {
        try {
            if (s.ended.await(1, TimeUnit.SECONDS)) {
                return;
            }
        } catch (InterruptedException ignored) {
        }
        fail(s, ERR_NETWORK, false);
    }

    private void fail(Session s, int code, boolean tellPeer) {
        if (s.ended.getCount() == 0) {
            return;
        }
        s.task.setErrorCode(code);
        if (tellPeer) {
            JsonObject m = message("error", s.id());
            m.addProperty("code", code);
            trySend(s, m);
        }
        FileTransferEventListener l = listener;
        if (l != null) {
            FileTransferError error = new FileTransferError();
            error.setTaskId(s.id());
            error.setErrorCode(code);
            error.setType(s.type());
            l.taskErrorEvent(error);
        }
        finish(s, TaskState.InError);
    }

    /** Ends the task once: reports the final state and closes its connections. */
    private void finish(Session s, TaskState state) {
        synchronized (s) {
            if (s.ended.getCount() == 0) {
                return;
            }
            s.ended.countDown();
        }
        state(s, state);
        close(s.data);
        close(s.ctrl);
    }

    private void state(Session s, TaskState state) {
        FileTransferEventListener l = listener;
        log(LOG_INFO, "task " + s.id() + " " + state);
        if (l != null) {
            FileTransferState st = new FileTransferState();
            st.setTaskId(s.id());
            st.setStat(state.getValue());
            st.setErrorCode(s.task.getErrorCode());
            st.setType(s.type());
            l.taskStateChangeEvent(st);
        }
    }

    private void lineMsg(Session s, String msg) {
        FileTransferEventListener l = listener;
        if (l != null) {
            LineMsgInfo info = new LineMsgInfo();
            info.setLineId(s.id());
            info.setMsg(msg);
            l.lineMsgInfoEvent(info);
        }
    }

    private void log(int level, String msg) {
        FileTransferEventListener l = listener;
        if (l != null) {
            l.logger(level, msg);
        }
    }

    private static BufferedReader open(Session s, Socket socket) throws IOException {
        s.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        return new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
    }

    private static void send(Session s, JsonObject m) throws IOException {
        synchronized (s.out) {
            s.out.write(m + "\n");
            s.out.flush();
        }
    }

    private static void trySend(Session s, JsonObject m) {
        try {
            if (s.out != null) {
                send(s, m);
            }
        } catch (IOException ignored) {
        }
    }

    private static JsonObject message(String cmd, String taskId) {
        JsonObject m = new JsonObject();
        m.addProperty("cmd", cmd);
        m.addProperty("taskId", taskId);
        return m;
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static TransferFileInfo fileInfo(String id, String name, String ext, long size) {
        TransferFileInfo f = new TransferFileInfo();
        f.setId(id);
        f.setName(name);
        f.setExtensionName(ext);
        f.setSize(size);
        f.setStat(FileState.f_Waiting.ordinal());
        return f;
    }

    private static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** One task on this side, with its connections. */
    private static final class Session {
        final FileTransferTask task = new FileTransferTask();
        final boolean sender;
        final CountDownLatch ended = new CountDownLatch(1);
        volatile Socket ctrl;
        volatile Socket data;
        volatile Writer out;
        String ip;
        int dataPort;
        volatile File dir;
        volatile CoverStrategy cover;
        long startTime;
        int lastProgress = -1;

        Session(boolean sender) {
            this.sender = sender;
        }

        String id() {
            return task.getRequestInfo().getTaskId();
        }

        /** FileTransferState/Progress/Error.type: 0 on the sending side, 1 on the receiving side. */
        int type() {
            return sender ? 0 : 1;
        }
    }
}
