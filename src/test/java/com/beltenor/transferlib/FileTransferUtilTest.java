package com.beltenor.transferlib;

import static org.junit.Assert.*;

import com.beltenor.transferlib.entity.*;
import com.beltenor.transferlib.enums.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Two FileTransferUtil peers on loopback. */
public class FileTransferUtilTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final List<FileTransferUtil> utils = new ArrayList<>();

    private class Peer implements FileTransferEventListener {
        final FileTransferUtil util = new FileTransferUtil();
        int ctrlPort, dataPort;
        final List<Integer> states = new CopyOnWriteArrayList<>();
        final BlockingQueue<Integer> ends = new LinkedBlockingQueue<>();
        final CountDownLatch cancelled = new CountDownLatch(1);
        volatile Consumer<FileTransferRequestInfo> onRequest = r -> { };
        volatile Consumer<FileTransferProgress> onProgress = p -> { };
        volatile int lastProgress;

        Peer() throws Exception {
            boolean ok = false;
            for (int i = 0; i < 5 && !ok; i++) { // a free port may be taken again before init binds it
                try (ServerSocket c = new ServerSocket(0); ServerSocket d = new ServerSocket(0)) {
                    ctrlPort = c.getLocalPort();
                    dataPort = d.getLocalPort();
                }
                ok = util.init(ctrlPort, dataPort, 1024, "id", "name", this);
            }
            assertTrue(ok);
            utils.add(util);
        }

        void accept(File dir, CoverStrategy cover) {
            onRequest = r -> util.FileTransferResponse(r.getTaskId(), ResponseType.confirming, dir.getPath(), cover);
        }

        String send(Peer to, File... files) {
            String[] paths = Arrays.stream(files).map(File::getPath).toArray(String[]::new);
            return util.RequestFileTransfer("127.0.0.1", to.ctrlPort, to.dataPort, TransferType.File, paths);
        }

        int end() throws InterruptedException {
            Integer v = ends.poll(10, TimeUnit.SECONDS);
            assertNotNull("no final state", v);
            return v;
        }

        public void lineMsgInfoEvent(LineMsgInfo info) { }
        public void logger(int level, String msg) { }
        public void taskErrorEvent(FileTransferError error) { }
        public void transferRequestEvent(FileTransferRequestInfo info) { onRequest.accept(info); }

        public void progressChangeEvent(FileTransferProgress p) {
            lastProgress = p.getProgress();
            onProgress.accept(p);
        }

        public void taskStateChangeEvent(FileTransferState st) {
            int s = st.getStat();
            states.add(s);
            if (s == TaskState.TransferCancel.getValue()) cancelled.countDown();
            if (s == TaskState.Reject.getValue() || s == TaskState.TransferDone.getValue()
                    || s == TaskState.TransferCancel.getValue() || s == TaskState.InError.getValue()) ends.add(s);
        }
    }

    private File file(String name, byte[] data) throws Exception {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), data);
        return f;
    }

    private static byte[] random(int size) {
        byte[] b = new byte[size];
        new Random(size).nextBytes(b);
        return b;
    }

    @After
    public void tearDown() {
        for (FileTransferUtil u : utils) u.unInit();
    }

    @Test
    public void sendsFilesByteIdenticalWithStates() throws Exception {
        Peer a = new Peer(), b = new Peer();
        File dir = tmp.newFolder("in");
        b.accept(dir, CoverStrategy.ReWrite);
        byte[] one = random(5000), two = random(3000);
        String id = a.send(b, file("one.bin", one), file("two.txt", two));

        assertEquals(TaskState.TransferDone.getValue(), a.end());
        assertEquals(TaskState.TransferDone.getValue(), b.end());
        assertArrayEquals(one, Files.readAllBytes(new File(dir, "one.bin").toPath()));
        assertArrayEquals(two, Files.readAllBytes(new File(dir, "two.txt").toPath()));
        assertEquals(Arrays.asList(TaskState.CheckLocalFileInfo.getValue(), TaskState.Waiting.getValue(),
                TaskState.Confirming.getValue(), TaskState.Transmitting.getValue(), TaskState.TransferDone.getValue()), a.states);
        assertEquals(Arrays.asList(TaskState.Confirming.getValue(), TaskState.Transmitting.getValue(),
                TaskState.TransferDone.getValue()), b.states);
        assertEquals(100, b.lastProgress);
        TransferFileInfo got = b.util.getTask(id).getRequestInfo().getFileList()[1];
        assertEquals(new File(dir, "two.txt").getAbsolutePath(), got.getPath());
        assertEquals(FileState.f_TransferDone.ordinal(), got.getStat());
        assertEquals(8000, b.util.getTask(id).getTransferLength());
    }

    @Test
    public void rejectEndsBothSides() throws Exception {
        Peer a = new Peer(), b = new Peer();
        File dir = tmp.newFolder("in");
        b.onRequest = r -> b.util.FileTransferResponse(r.getTaskId(), ResponseType.reject, dir.getPath(), CoverStrategy.Append);
        a.send(b, file("one.bin", random(10)));

        assertEquals(TaskState.Reject.getValue(), a.end());
        assertEquals(TaskState.Reject.getValue(), b.end());
        assertEquals(0, dir.list().length);
    }

    @Test
    public void receiverCancelsRunningTransfer() throws Exception {
        Peer a = new Peer(), b = new Peer();
        File dir = tmp.newFolder("in");
        b.accept(dir, CoverStrategy.ReWrite);
        b.onProgress = p -> {
            b.onProgress = q -> { };
            b.util.cancelFileTransfer(p.getTaskId());
            try {
                b.cancelled.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) { }
        };
        a.send(b, file("big.bin", random(300_000)));

        assertEquals(TaskState.TransferCancel.getValue(), b.end());
        assertEquals(TaskState.TransferCancel.getValue(), a.end());
        assertTrue(b.states.contains(TaskState.Cancel.getValue()));
        assertTrue(new File(dir, "big.bin").length() < 300_000);
    }

    @Test
    public void senderCancelsWhileWaiting() throws Exception {
        Peer a = new Peer(), b = new Peer();
        CountDownLatch asked = new CountDownLatch(1);
        b.onRequest = r -> asked.countDown();
        String id = a.send(b, file("one.bin", random(10)));
        assertTrue(asked.await(5, TimeUnit.SECONDS));
        a.util.cancelFileTransfer(id);

        assertEquals(TaskState.TransferCancel.getValue(), a.end());
        assertEquals(TaskState.TransferCancel.getValue(), b.end());
    }

    @Test
    public void appendAddsAndReWriteReplaces() throws Exception {
        Peer a = new Peer(), b = new Peer();
        File dir = tmp.newFolder("in");
        File target = new File(dir, "x.txt");
        Files.write(target.toPath(), "old".getBytes());
        File src = file("x.txt", "new".getBytes());

        b.accept(dir, CoverStrategy.Append);
        a.send(b, src);
        assertEquals(TaskState.TransferDone.getValue(), b.end());
        assertEquals("oldnew", new String(Files.readAllBytes(target.toPath())));

        b.accept(dir, CoverStrategy.ReWrite);
        a.send(b, src);
        assertEquals(TaskState.TransferDone.getValue(), b.end());
        assertEquals("new", new String(Files.readAllBytes(target.toPath())));
    }

    @Test
    public void missingFileFailsWithCode8() throws Exception {
        Peer a = new Peer(), b = new Peer();
        String id = a.send(b, new File(tmp.getRoot(), "gone.bin"));

        assertEquals(TaskState.InError.getValue(), a.end());
        assertEquals(8, a.util.getTask(id).getErrorCode());
    }
}
