// Stand-in for the WeChat OpenSDK's WXLaunchMiniProgram: a request to open a mini program.
package com.tencent.mm.opensdk.modelbiz;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXLaunchMiniProgram {

    private WXLaunchMiniProgram() {
    }

    public static class Req extends BaseReq {
        /** Original id of the mini program. */
        public String userName;
        public String path;
        /** 0 release, 1 test, 2 preview. */
        public int miniprogramType;
    }
}
