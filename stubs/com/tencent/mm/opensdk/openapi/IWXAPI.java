// Stand-in for the WeChat OpenSDK's IWXAPI: the app's handle on the WeChat payment/sign-in service.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {

    /** Told whether a request reached WeChat. */
    interface SendReqCallback {
        void onSendFinish(boolean sent);
    }

    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    boolean sendReq(BaseReq req, SendReqCallback callback);
}
