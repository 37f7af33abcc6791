/*
 * Receives each request's act tag and its resulting Msg from Req.
 */
package com.beltenor.mechrevo.android.net;

public interface ReqEnd
{
    void onEnd(String act, Msg msg);
}
