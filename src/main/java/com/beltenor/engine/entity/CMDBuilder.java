/*
 * Builds the UTF-8 JSON byte payloads for each numbered command sent to a peer device, one method
 * per command code. Some payloads are serialized with Gson from the Cmd220, Cmd221, CmdX, BaseCmd
 * or Cmd_1 objects, and the rest are concatenated by hand into JSON text. Most of them embed the
 * device id from AppConfigure. Those that carry a MAC strip its colons from the real Bluetooth MAC
 * and switch to the fake MAC when the stripped value is empty. The singleton keeps no fields, so
 * its methods can be called in any order.
 */
package com.beltenor.engine.entity;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.beltenor.common.AppConfigure;
import com.beltenor.common.L;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;

public final class CMDBuilder implements Serializable {
    @NotNull
    public static final CMDBuilder INSTANCE = new CMDBuilder();

    private CMDBuilder() {
    }

    /**
     * 查询局域网对方连接状态
     */
    @NotNull
    public byte[] IsNetworkAble(int connect_type, int ispair, int connect_method) {
        // Colons are removed before the empty check, so "AA:BB:CC:DD:EE:FF" is sent as
        // "AABBCCDDEEFF", and only an empty result switches to the fake MAC.
        String mac = AppConfigure.getBtMac().replace(":", "");
        if (TextUtils.isEmpty(mac)) {
            mac = AppConfigure.getFakeBtMac().replace(":", "");
        }
        Cmd220 cmd220 = new Cmd220();
        // Command 220 and version 1 repeat Cmd220's own field defaults; os is always 0 and state
        // always 1 for this query, and only the three arguments vary.
        cmd220.setCmd(220);
        cmd220.setMac(mac);
        cmd220.setOs(0);
        cmd220.setState(1);
        cmd220.setIspair(ispair);
        cmd220.setVersion(1);
        cmd220.setConnect_type(connect_type);
        cmd220.setConnect_method(connect_method);
        // Gson writes Cmd220's fields under their field names, so dev_name and dev_type, which are
        // filled when the object is created, go out as well.
        String result = new Gson().toJson(cmd220);
        return result.getBytes(StandardCharsets.UTF_8);
    }

    //网络中间投屏地址
    @NotNull
    public byte[] getAPInfo(@NotNull String ssid, @NotNull String pwd, int port) {
        // Cmd221 reads dev_id and the MAC by itself; its state field is never set, so it is sent
        // as 0.
        String cmd = new Gson().toJson(new Cmd221(ssid, pwd, port));
        return cmd.getBytes(StandardCharsets.UTF_8);
    }

    @NotNull
    public byte[] getAudioSource(int audioSource) {
        // Hand-built payload; with audioSource 1 and device id "d1" the bytes spell
        // {"cmd":18,"dev_id":"d1","state":1}.
        StringBuilder builder = new StringBuilder();
        builder.append("{\"cmd\":");
        builder.append(18);
        builder.append(",\"dev_id\":\"");
        builder.append(AppConfigure.getDeviceId());
        builder.append("\",\"state\":");
        builder.append(audioSource);
        builder.append("}");
        String cmd = builder.toString();
        return cmd.getBytes(StandardCharsets.UTF_8);
    }

    /*
     * 调整亮度
     */
    @NotNull
    public byte[] getBrightness(int brightness) {
        // Same layout as the other hand-built commands, with code 14 and the brightness value as a
        // bare number.
        String cmd = "{\"cmd\":" + 14 + ",\"dev_id\":" + "\"" + AppConfigure.getDeviceId() + "\"" + ",\"brightness\":" + brightness + "}";
        return cmd.getBytes(StandardCharsets.UTF_8);
    }

    /*
     * Hid服务是否可用
     */
    @NotNull
    public byte[] getBtHIDConnect(int state) {
        String cmd = new Gson().toJson(new BaseCmd(CMD.RES_HID_CONNECT, state));
        return cmd.getBytes(StandardCharsets.UTF_8);
    }

    @NotNull
    public byte[] getBtPair() {
        // Both the real and the fallback MAC are logged, so the log shows which source was used.
        String mac = (AppConfigure.getBtMac()).replace(":", "");
        L.d("getBtPair 获取真实的mac " + mac);
        if (TextUtils.isEmpty(mac)) {
            mac = (AppConfigure.getFakeBtMac()).replace(":", "");
            L.d("getBtPair 获取假的mac " + mac);
        }

        StringBuilder builder = new StringBuilder();
        builder.append("{\"cmd\":");
        builder.append(201);
        builder.append(",\"dev_id\":\"");
        builder.append(AppConfigure.getDeviceId());
        // os is a literal 0 and the MAC comes last, giving e.g.
        // {"cmd":201,"dev_id":"d1","os":0,"mac":"AABBCCDDEEFF"}.
        builder.append("\",\"os\":0,\"mac\":\"");
        builder.append(mac);
        builder.append("\"}");
        String cmd = builder.toString();
        return cmd.getBytes(StandardCharsets.UTF_8);
    }

    @NotNull
    public byte[] getBtPairResult(int state) {
        // The code 205 is written as a literal here, while the neighbouring methods take their
        // codes from CMD.
        String cmd = new Gson().toJson(new BaseCmd(205, state));
        return cmd.getBytes(StandardCharsets.UTF_8);
    }

    @NotNull
    public byte[] getBtSwitch(int state) {
        String cmd = new Gson().toJson(new BaseCmd(CMD.REQS_BT_SWITCH, state));
        return cmd.getBytes(StandardCharsets.UTF_8);
    }

    /*
     * 连接成功,并发送服务器信息
     */
    @NotNull
    public byte[] getConnect(int port1, int port2, int port3, int active) {
        // The five-argument CmdX replaces its default port2/port3 of 11340/11341 with the values
        // passed in, and active is stored in the state field.
        CmdX mcd26 = new CmdX(26, port1, port2, port3, active);
        // The log line serializes the same object a second time, so the logged text matches the
        // bytes returned.
        L.e("CMDBuilder cmd26 = " + new Gson().toJson(mcd26));
        String cmd = new Gson().toJson(mcd26);
        return cmd.getBytes(StandardCharsets.UTF_8);
    }


    /*
     * 设备信息
     */
    @NotNull
    public byte[] getDeviceInfo(int connect_type) {
        String cmd = new Gson().toJson(new Cmd_1(connect_type));
        return cmd.getBytes(StandardCharsets.UTF_8);
    }

    @NotNull
    public byte[] getExit(int state) {
        String exitInfo = "{\"cmd\":" + 5 + ",\"dev_id\":\"" + AppConfigure.getDeviceId() + "\",\"state\":" + state + "}";
        // The exception is only created to record the calling stack in the log; it is never
        // thrown.
        L.e("NettyClient exitInfo=" + exitInfo + Log.getStackTraceString(new Exception("exit")));
        return exitInfo.getBytes(StandardCharsets.UTF_8);
    }

    @NotNull
    public byte[] getInitiatingScreenProjection(int port) {
        // The logged object and the sent object are two separate CmdX instances, and each one
        // re-reads the IP and MAC from configuration.
        L.e("CMDBuilder", "getInitiatingScreenProjection CmdX=" + new Gson().toJson(new CmdX(CMD.RES_SCREENCAPTURE, port)));
        String cmd = new Gson().toJson(new CmdX(CMD.RES_SCREENCAPTURE, port));
        return cmd.getBytes(StandardCharsets.UTF_8);
    }

    @NotNull
    public byte[] getRotation(int ori, int screenWidth, int screenHeight) {
        // With ori 1, width 1080, height 1920 and id "d1" the result is
        // {"cmd":15,"dev_id":"d1","ori":1,"screenWidth":1080,"screenHeight":1920}.
        String cmd = "{\"cmd\":" + 15 + ",\"dev_id\":\"" + AppConfigure.getDeviceId() + "\",\"ori\":" + ori + ",\"screenWidth\":" + screenWidth + ",\"screenHeight\":" + screenHeight + "}";
        return cmd.getBytes(StandardCharsets.UTF_8);
    }

    @NotNull
    public byte[] getScreen(int type) {
        String cmd = "{\"cmd\":" + 13 + ",\"dev_id\":\"" + AppConfigure.getDeviceId() + "\",\"type\":" + type + "}";
        return cmd.getBytes(StandardCharsets.UTF_8);
    }

    @NotNull
    public byte[] getSmartRemote(int state, int video_size, int video_fps) {
        StringBuilder cmdBuild = new StringBuilder();
        // Unlike its siblings, this command carries no dev_id field, only code 300 and the three
        // numbers.
        cmdBuild.append("{\"cmd\":")
                .append(300)
                .append(",\"state\":").append(state)
                .append(",\"video_size\":").append(video_size)
                .append(",\"video_fps\":").append(video_fps).append('}');
        String cmd = cmdBuild.toString();

        return cmd.getBytes(StandardCharsets.UTF_8);
    }

    @NotNull
    public byte[] getStopPcBle() {
        StringBuilder builder = new StringBuilder();
        // state is always 1 for command 27.
        String cmd = builder.append("{\"cmd\":")
                .append(27)
                .append(",\"dev_id\":\"")
                .append(AppConfigure.getDeviceId())
                .append("\",\"state\":")
                .append(1)
                .append("}")
                .toString();
        return cmd.getBytes(StandardCharsets.UTF_8);
    }


    @NotNull
    public byte[] getStopScreenProjection(int state) {
        StringBuilder builder = new StringBuilder();
        String cmd = builder.append("{\"cmd\":").append(25).append(",\"dev_id\":\"")
                .append(AppConfigure.getDeviceId())
                .append("\",\"state\":").append(state)
                .append("}")
                .toString();
        return cmd.getBytes(StandardCharsets.UTF_8);
    }

    @NotNull
    public byte[] getTransferFile(int port) {
        // The two-argument CmdX keeps the default port2 11340 and port3 11341 next to the given
        // port.
        String cmd = new Gson().toJson(new CmdX(CMD.RES_TRANSFER, port));
        return cmd.getBytes(StandardCharsets.UTF_8);
    }

}
