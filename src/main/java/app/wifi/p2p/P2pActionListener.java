/*
 * Reports the outcome of Wi-Fi Direct discovery requests issued by P2pClientHelper, logging under
 * the owner's tag. The type field says which request this listener belongs to. Only a failed plain
 * peer discovery (type 1) does more than log. On BUSY it stops peer discovery and passes a new
 * listener of type 2, so the stop result is logged in turn.
 */
package app.wifi.p2p;

import android.net.wifi.p2p.WifiP2pManager;

import com.beltenor.common.L;

public final class P2pActionListener implements WifiP2pManager.ActionListener {
    // 0: discovery on social channels, 1: peer discovery, otherwise: stopping discovery
    public final int type;
    public final P2pClientHelper owner;

    public P2pActionListener(P2pClientHelper owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public void onSuccess() {
        int i = type;

        P2pClientHelper owner = this.owner;

        switch (i) {
            case 0:
                L.i(owner.tag, "->discover PeersOnSocialChannels ->onSuccess");
                break;
            case 1:
                L.i(owner.tag, "->discover->onSuccess");
                break;
            default:
                L.i(owner.tag, "->stopDisCover--停止扫描-->onSuccess");
                break;
        }
    }

    @Override
    public void onFailure(int reason) {
        int type = this.type;
        P2pClientHelper owner = this.owner;

        switch (type) {
            case 0:

                L.i(owner.tag, "->discover PeersOnSocialChannels ->onFailure reason:" + reason);

                break;
            case 1:
                // Reason codes follow WifiP2pManager: 0 is ERROR, 1 is P2P_UNSUPPORTED and 2 is
                // BUSY. Any other value, for example 3, passes all three checks and breaks without
                // logging.
                if (reason != 0) {
                    if (reason != 1) {
                        if (reason != 2) {
                            break;
                        }
                        // The stop request is skipped when there is no manager, but the BUSY line
                        // is still logged.
                        WifiP2pManager manager = owner.manager;
                        if (manager != null)
                            manager.stopPeerDiscovery(owner.channel, new P2pActionListener(owner,2));
                        L.e(owner.tag, "->discover->onFailure->BUSY");
                        break;
                    }
                    L.e(owner.tag, "->discover->onFailure->P2P_UNSUPPORTED");
                    break;
                }
                L.e(owner.tag, "->discover->onFailure->ERROR");
                break;
            default:
                L.i(owner.tag, "->stopDisCover--停止扫描-->onFailure");
                break;
        }
    }
}
