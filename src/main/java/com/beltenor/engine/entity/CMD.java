/*
 * Holds the integer codes used for commands: REQS_ request codes, RES_ response codes, EXIT_STATE
 * values and CMD_VERSION. The private constructor leaves INSTANCE as the only object. Values
 * repeat across groups: 1 is both CMD_VERSION and REQS_INIT, and 5 is both REQS_EXIT and
 * EXIT_STATE5, so a number alone does not identify its constant.
 */
package com.beltenor.engine.entity;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public final class CMD implements Serializable {
    public static final int CMD_VERSION = 1;
    public static final int EXIT_STATE0 = 0;
    public static final int EXIT_STATE2 = 2;
    public static final int EXIT_STATE3 = 3;
    public static final int EXIT_STATE4 = 4;
    public static final int EXIT_STATE5 = 5;
    public static final int EXIT_STATE6 = 6;
    public static final int REQS_AUDIOSOURCE = 18;
    @NotNull
    public static final CMD INSTANCE = new CMD();
    public static final int REQS_BRIGHTNESS = 14;
    public static final int REQS_BT_SWITCH = 30;
    public static final int REQS_CLOSE_PC_BLE = 27;
    public static final int REQS_CONNECT_SUCCESS = 26;
    public static final int REQS_EXIT = 5;
    public static final int REQS_INIT = 1;
    public static final int REQS_STOP_SCREEN = 25;
    public static final int RES_BT_PAIR = 201;
    public static final int RES_BT_PAIR_RESULT = 205;
    /**
     * 206 is also the initial value of the cmd field in BaseCmd.
     */
    public static final int RES_HID_CONNECT = 206;
    public static final int RES_HID_STATE = 21;
    public static final int RES_NET_STATE = 220;
    public static final int RES_NET_STATE_AP = 221;
    public static final int RES_PC_HID_CONNECT = 207;
    public static final int RES_ROTATION = 15;
    public static final int RES_SCREEN = 13;
    public static final int RES_SCREENCAPTURE = 203;
    public static final int RES_SMART_REMOTE_CONTROL = 300;
    public static final int RES_TRANSFER = 204;

    private CMD() {
    }
}
