package com.beltenor.mechrevo.android.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.beltenor.mechrevo.android.entity.ProjectDevice;
import com.google.gson.Gson;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.api.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ReqTest {
    private ApiServer api;

    @Before
    public void startServer() throws Exception {
        api = new ApiServer(0, Files.createTempDirectory("api"));
        api.start();
        System.setProperty("api.base", "http://127.0.0.1:" + api.getPort() + "/active");
    }

    @After
    public void stopServer() {
        api.stop();
        System.clearProperty("api.base");
    }

    private Msg lookUp(String code) throws Exception {
        CompletableFuture<Msg> reply = new CompletableFuture<>();
        Req.reqApi("/device/getProjectionInfo", "projectionCode", (act, msg) -> reply.complete(msg),
                "{\"data\":{\"projectionCode\":\"" + code + "\"}}", null);
        return reply.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void registeredCodeGivesItsDevice() throws Exception {
        Map<String, Object> pc = new HashMap<>();
        pc.put("deviceType", 2);
        pc.put("deviceName", "Office PC");
        pc.put("deviceMac", "02:00:00:00:00:01");
        pc.put("ip", "127.0.0.1");
        pc.put("port", 56764);
        pc.put("deviceId", "pc-1");
        api.registerProjection("K7Q2M9X", pc);

        Msg msg = lookUp("K7Q2M9X");

        assertTrue(msg.isOk());
        ProjectDevice device = new Gson().fromJson(new Gson().toJson(msg.getData()), ProjectDevice.class);
        assertEquals("Office PC", device.getDeviceName());
        assertEquals(56764, device.getPort());
        assertEquals("pc-1", device.getDeviceId());
    }

    @Test
    public void unknownCodeFails() throws Exception {
        assertFalse(lookUp("ZZZZZZZ").isOk());
    }

    @Test
    public void uploadStoresTheFileAndAnswersItsUrl() throws Exception {
        File log = File.createTempFile("log", ".zip");
        byte[] bytes = new byte[5000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 31);
        }
        Files.write(log.toPath(), bytes);
        Map<String, Object> form = new HashMap<>();
        form.put("deviceId", "phone-1");
        form.put("type", 2);
        form.put("file", log);
        CompletableFuture<Msg> reply = new CompletableFuture<>();

        Req.reqApiMAp("/file/upload", "fileUpload", (act, msg) -> reply.complete(msg), form, null);
        Msg msg = reply.get(10, TimeUnit.SECONDS);

        assertTrue(msg.isOk());
        String url = new Gson().toJsonTree(msg.getData()).getAsJsonObject().get("url").getAsString();
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
        assertEquals("phone-1", api.uploads.get(0).get("deviceId"));
    }
}
