/*
 * Handles peer lists from requestPeers for a P2pDiscoverHelper (type 0) or a P2pClientHelper (any
 * other type). Both paths replace the helper's peers list with the new list and log each peer with
 * its status label. The discover path matches peers against pcMac by prefix: an available peer
 * widens pcMac to its full address, and an invited peer clears pcMac along with busy and
 * pendingStart. The client path, while ready is set, stores the peer that matches serverMac in
 * thisDevice, clears ready and wakes the threads waiting on lock.
 */
package app.wifi.p2p;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.text.TextUtils;

import com.beltenor.common.L;

import java.util.ArrayList;

public final class P2pPeerListHandler implements WifiP2pManager.PeerListListener { @Override
    public final void onPeersAvailable(WifiP2pDeviceList wifiP2pDeviceList) {
        String stateLabel;
        Object indexedPeer;
        switch(this.type) {
            case 0: {
                P2pDiscoverHelper p2pDiscoverHelper = (P2pDiscoverHelper)this.target;
                // The device list is read without a null check, so the framework must deliver a
                // list.
                String message = "->onPeersAvailable----------------->>>>>>> \n size:" + wifiP2pDeviceList.getDeviceList().size() + " \n ser_p2p_mac:" + p2pDiscoverHelper.serverMac;
                L.i(p2pDiscoverHelper.logTag, message);
                ArrayList peers = p2pDiscoverHelper.peers;
                // Clearing before addAll keeps only the latest scan, so a peer missing from this
                // list drops out of peers.
                peers.clear();
                peers.addAll(wifiP2pDeviceList.getDeviceList());
                int index = 0;
                // index advances in step with the loop, so peers.get(index) is always the element
                // being visited.
                for(Object peer: peers) {
                    WifiP2pDevice device = (WifiP2pDevice)peer;
                    indexedPeer = peers.get(index);
                    WifiP2pDevice wifiP2pDevice = (WifiP2pDevice)indexedPeer;
                    StringBuilder builder = new StringBuilder();
                    builder.append("->PeerListListener ");
                    builder.append(index);
                    builder.append(" address:");
                    builder.append(wifiP2pDevice.deviceAddress);
                    builder.append(" state:");
                    // The status values follow WifiP2pDevice: 0 CONNECTED, 1 INVITED, 2 FAILED, 3
                    // AVAILABLE, 4 UNAVAILABLE. Any other value is labelled Unknown.
                    switch(wifiP2pDevice.status) {
                        case 0: {
                            stateLabel = "已连接";
                            break;
                        }
                        case 1: {
                            stateLabel = "邀请";
                            break;
                        }
                        case 2: {
                            stateLabel = "失败";
                            break;
                        }
                        case 3: {
                            stateLabel = "可用";
                            break;
                        }
                        case 4: {
                            stateLabel = "不可用";
                            break;
                        }
                        default: {
                            stateLabel = "Unknown";
                        }
                    }
                    builder.append(stateLabel);
                    builder.append(" name:");
                    builder.append(wifiP2pDevice.deviceName);
                    builder.append(" address:");
                    builder.append(wifiP2pDevice.deviceAddress);
                    String line = builder.toString();
                    L.i(p2pDiscoverHelper.logTag, line);
                    // This guard matters because startsWith("") is true for every address.
                    // Example: with pcMac "12:34", an available peer "12:34:56:78:9a:bc" sets
                    // pcMac to that full address. A later invited peer with that address clears
                    // pcMac, and the guard then skips matching for the remaining peers.
                    if(!TextUtils.isEmpty(p2pDiscoverHelper.pcMac)) {
                        String deviceAddress = wifiP2pDevice.deviceAddress;
                        if(deviceAddress.startsWith(p2pDiscoverHelper.pcMac) && wifiP2pDevice.status == 3) {
                            String availableAddress = wifiP2pDevice.deviceAddress;
                            p2pDiscoverHelper.pcMac = availableAddress;
                        }
                        String currentAddress = wifiP2pDevice.deviceAddress;
                        // This test uses pcMac as it may have just been widened above, in the same
                        // iteration.
                        if(currentAddress.startsWith(p2pDiscoverHelper.pcMac) && wifiP2pDevice.status == 1) {
                            p2pDiscoverHelper.pendingStart = false;
                            p2pDiscoverHelper.busy = false;
                            p2pDiscoverHelper.pcMac = "";
                        }
                    }
                    ++index;
                }
                return;
            }
            default: {
                P2pClientHelper p2pClientHelper = (P2pClientHelper)this.target;
                String message = "->onPeersAvailable----------------->>>>>>> \n size:" + wifiP2pDeviceList.getDeviceList().size() + " \n ser_p2p_mac:" + p2pClientHelper.serverMac;
                L.i(p2pClientHelper.tag, message);
                ArrayList peers = p2pClientHelper.peers;
                peers.clear();
                peers.addAll(wifiP2pDeviceList.getDeviceList());
                int index = 0;
                for(Object peer: peers) {
                    WifiP2pDevice device = (WifiP2pDevice)peer;
                    indexedPeer = peers.get(index);
                    WifiP2pDevice wifiP2pDevice = (WifiP2pDevice)indexedPeer;
                    StringBuilder builder = new StringBuilder();
                    builder.append("->PeerListListener ");
                    builder.append(index);
                    builder.append(" address:");
                    builder.append(wifiP2pDevice.deviceAddress);
                    builder.append(" state:");
                    switch(wifiP2pDevice.status) {
                        case 0: {
                            stateLabel = "已连接";
                            break;
                        }
                        case 1: {
                            stateLabel = "邀请";
                            break;
                        }
                        case 2: {
                            stateLabel = "失败";
                            break;
                        }
                        case 3: {
                            stateLabel = "可用";
                            break;
                        }
                        case 4: {
                            stateLabel = "不可用";
                            break;
                        }
                        default: {
                            stateLabel = "Unknown";
                        }
                    }
                    builder.append(stateLabel);
                    builder.append(" name:");
                    builder.append(wifiP2pDevice.deviceName);
                    builder.append(" address:");
                    builder.append(wifiP2pDevice.deviceAddress);
                    String line = builder.toString();
                    L.i(p2pClientHelper.tag, line);
                    // The ready test, the store and notifyAll run while holding lock. notifyAll
                    // needs that monitor, and clearing ready means only the first matching peer is
                    // stored, so later lists do not overwrite it.
                    synchronized(p2pClientHelper.lock) {
                        if(p2pClientHelper.ready) {
                            String deviceAddress = wifiP2pDevice.deviceAddress;
                            if(p2pClientHelper.isSameDevice(p2pClientHelper.serverMac, deviceAddress)) {
                                L.d(p2pClientHelper.tag, "->checkCurrentP2p=true pcMac:" + p2pClientHelper.serverMac + " thisMac:" + wifiP2pDevice.deviceAddress);
                                p2pClientHelper.thisDevice = wifiP2pDevice;
                                p2pClientHelper.ready = false;
                                p2pClientHelper.lock.notifyAll();
                            }
                        }
                    }
                    ++index;
                }
            }
        }
    }

    /**
     * Both helper kinds are passed through their ConnectionInfoListener type. type decides which
     * class target is cast back to in onPeersAvailable.
     */
    public P2pPeerListHandler(int type, WifiP2pManager.ConnectionInfoListener target) {
        this.type = type;
        this.target = target;
    }

    // 0: P2pDiscoverHelper，其它: P2pClientHelper
    public final int type;
    public final Object target;
}
