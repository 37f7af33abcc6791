package com.beltenor.mechrevo.android.net;

import com.google.gson.Gson;

/**
 * Reply of the API server: {"code":..,"msg":..,"data":..}. Code 200 is success; Req builds its
 * own Msg with a negative code or the HTTP status when the request fails.
 */
public class Msg
{
    private int code;
    private String msg;
    private Object data;

    public Msg(int code, String msg)
    {
        this.code = code;
        this.msg = msg;
    }

    public Msg(int code, String msg, Object data)
    {
        this(code, msg);
        this.data = data;
    }

    public static Msg fromJson(String json)
    {
        Msg msg = new Gson().fromJson(json, Msg.class);
        if (msg == null) {
            throw new IllegalArgumentException("empty reply");
        }
        return msg;
    }

    public boolean isOk()
    {
        return code == 200;
    }

    public int getCode()
    {
        return code;
    }

    public Object getData()
    {
        return data;
    }
}
