// Stand-in for the WeChat OpenSDK's WXAPIFactory: hands out a stand-in IWXAPI that records what it is
// given, opens no app and pays nothing: every request answers "not sent", so no payment succeeds.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class WXAPIFactory {

    /** App ids registered, in order. */
    public static final List<String> REGISTERED = Collections.synchronizedList(new ArrayList<>());
    /** Requests given, in order. */
    public static final List<BaseReq> REQUESTS = Collections.synchronizedList(new ArrayList<>());

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                REGISTERED.add(id);
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                REQUESTS.add(req);
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req, SendReqCallback callback) {
                boolean sent = sendReq(req);
                if (callback != null) {
                    callback.onSendFinish(sent);
                }
                return sent;
            }
        };
    }
}
