/*
 * Receives the results of cancelConnect and removeGroup calls for two helper kinds, with type
 * choosing how listener is cast. Types 0 and 1 expect a P2pClientHelper; any other type expects a
 * P2pDiscoverHelper, so a type that does not match the listener throws ClassCastException.
 * Failures are only logged with their reason code. A success with restart set starts discovery
 * again on a new thread: discoverPeers for the client helper, doDiscovery for the discover helper.
 */
package app.wifi.p2p;

import android.net.wifi.p2p.WifiP2pManager;

import com.beltenor.common.L;

public final class P2pCancelConnectHandler implements WifiP2pManager.ActionListener { @Override
    public void onFailure(int reason) {
        switch(this.type) {
            case 0: {
                L.i(((P2pClientHelper)this.listener).tag, "->disconnect->cancelConnect->onFailure->reason:" + reason);
                return;
            }
            case 1: {
                L.i(((P2pClientHelper)this.listener).tag, "->removeGroup->onFailure->reason:" + reason);
                return;
            }
            default: {
                L.i(((P2pDiscoverHelper)this.listener).logTag, "->disconnect->cancelConnect->onFailure->reason:" + reason);
            }
        }
    }

    public P2pCancelConnectHandler(WifiP2pManager.ConnectionInfoListener listener, boolean restart, int type) {
        this.type = type;
        this.listener = listener;
        this.restart = restart;
    }

    @Override
    public void onSuccess() {
        switch(this.type) {
            case 0: {
                P2pClientHelper clientHelper = (P2pClientHelper)this.listener;
                L.i(clientHelper.tag, "->disconnect->cancelConnect->onSuccess");
                if(this.restart) {
                    // The restart runs on its own thread, not on the thread that delivers this
                    // callback.
                    new Thread(clientHelper::discoverPeers).start();
                }
                break;
            }
            case 1: {
                P2pClientHelper clientHelper = (P2pClientHelper)this.listener;
                L.i(clientHelper.tag, "->removeGroup->onSuccess");
                if(this.restart) {
                    new Thread(clientHelper::discoverPeers).start();
                }
                break;
            }
            default: {
                P2pDiscoverHelper discoverHelper = (P2pDiscoverHelper)this.listener;
                L.i(discoverHelper.logTag, "->disconnect->cancelConnect->onSuccess");
                if(this.restart) {
                    // The flag is also set inside doDiscovery; setting it here makes it read true
                    // as soon as this callback returns, before the new thread has run.
                    discoverHelper.discoveryActive = true;
                    new Thread(discoverHelper::doDiscovery).start();
                }
            }
        }
    }

    // 0、1: P2pClientHelper 的取消连接/移除组，其它: P2pDiscoverHelper 的取消连接
    public final int type;
    public final WifiP2pManager.ConnectionInfoListener listener;
    // 成功后是否在新线程中继续后续操作
    public final boolean restart;
}
