/*
 * Receives the results of the discoverPeers call (type 0) and the stopPeerDiscovery call (any
 * other type) that P2pDiscoverHelper sends, and works only through that helper's public fields. A
 * discover request refused as BUSY sets the helper's busy flag, but only while pendingStart is
 * already set. A later successful discover then clears both flags and reports code 0 to the
 * helper's callback. Results of stopping discovery are only logged.
 */
package app.wifi.p2p;

import android.net.wifi.p2p.WifiP2pManager;

import com.beltenor.common.L;

import callback.P2pEventListener;

public final class P2pActionResultHandler implements WifiP2pManager.ActionListener { @Override
    public void onSuccess() {
        switch(this.type) {
            case 0: {
                L.i(this.helper.logTag, "->discover->onSuccess");
                // busy is only true here after an earlier BUSY failure seen while pendingStart was
                // set, so onResponse(0) fires only for a discovery that succeeded after being
                // refused. Both flags are cleared first, so a second success does not report
                // again.
                if(this.helper.busy) {
                    this.helper.busy = false;
                    this.helper.pendingStart = false;
                    P2pEventListener eventListener = this.helper.callback;
                    if(eventListener != null) {
                        eventListener.onResponse(0);
                    }
                }
                return;
            }
            default: {
                L.i(this.helper.logTag, "->stopDiscover--停止扫描-->onSuccess");
            }
        }
    }

    public P2pActionResultHandler(P2pDiscoverHelper helper, int type) {
        this.type = type;
        this.helper = helper;
    }

    @Override
    public void onFailure(int reason) {
        switch(this.type) {
            case 0: {
                // The codes follow WifiP2pManager's constants: 0 ERROR, 1 P2P_UNSUPPORTED, 2 BUSY,
                // 3 NO_SERVICE_REQUESTS. Reason 0 skips the switch and reaches the generic ERROR
                // log below.
                if(reason != 0) {
                    switch(reason) {
                        case 1: {
                            L.e(this.helper.logTag, "->discover->onFailure->P2P_UNSUPPORTED");
                            return;
                        }
                        case 2: {
                            L.e(this.helper.logTag, "->discover->onFailure->BUSY");
                            if(this.helper.pendingStart) {
                                this.helper.busy = true;
                            }
                            return;
                        }
                        case 3: {
                            L.e(this.helper.logTag, "->discover->onFailure->NO_SERVICE_REQUESTS");
                            return;
                        }
                        // Any other reason code is dropped without a log line.
                        default: {
                            return;
                        }
                    }
                }

                L.e(this.helper.logTag, "->discover->onFailure->ERROR");
                return;
            }
            default: {
                L.i(this.helper.logTag, "->stopDiscover--停止扫描-->onFailure");
            }
        }
    }

    // 0: 开始扫描的回调，其它: 停止扫描的回调
    public final int type;
    public final P2pDiscoverHelper helper;
}
