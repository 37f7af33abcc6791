/*
 * Acts on requestGroupInfo results for three callers, chosen by type. For a P2pDiscoverHelper
 * (type 0, WifiP2pInfo in extra), it reports the owner's MAC and IP to the helper's callback when
 * this device is a client. For a P2pClientHelper (type 1, connection info in extra), it records
 * the owner in pendingDialog. If this device became the owner instead, it removes the group and
 * reconnects. It also cancels the connection when the owner is not serverMac. For a
 * P2pServiceHelper (any other type, GroupActionListener in extra), it creates a missing group,
 * tears down an owned one, or asks for device info.
 */
package app.wifi.p2p;

import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.text.TextUtils;

import com.beltenor.bluetooth.entity.BluetoothData;
import com.beltenor.common.L;
import com.beltenor.common.NetManager;

import callback.GroupActionListener;
import callback.P2pEventListener;

import java.lang.reflect.Method;

public final class P2pGroupInfoHandler implements WifiP2pManager.GroupInfoListener { @Override
    public final void onGroupInfoAvailable(WifiP2pGroup wifiP2pGroup) {
        switch(this.type) {
            case 0: {
                P2pDiscoverHelper p2pDiscoverHelper = (P2pDiscoverHelper)this.target;
                WifiP2pInfo wifiP2pInfo = (WifiP2pInfo)this.extra;
                String message = "->onConnectionInfoAvailable:->wifiP2pGroup->info:" + wifiP2pGroup;
                L.i(p2pDiscoverHelper.logTag, message);
                L.e(p2pDiscoverHelper.logTag, "onConnectionInfoAvailable ip=" + NetManager.getP2pIp());
                P2pEventListener eventListener = p2pDiscoverHelper.callback;
                // Only a client reports the owner. groupOwnerAddress is read without a check, so
                // it must be set whenever this device is not the owner.
                if(eventListener != null && !wifiP2pInfo.isGroupOwner) {
                    String ownerIp = wifiP2pInfo.groupOwnerAddress.getHostAddress();
                    if(ownerIp != null) {
                        L.e(p2pDiscoverHelper.logTag, "onConnectionInfoAvailable owner=" + ownerIp);
                        // The IP comes from the connection info and the MAC from the group.
                        // Without a group or owner, nothing is reported.
                        if(wifiP2pGroup != null && wifiP2pGroup.getOwner() != null) {
                            String ownerMac = wifiP2pGroup.getOwner().deviceAddress;
                            eventListener.onPcIP(ownerMac, ownerIp);
                        }
                    }
                }
                return;
            }
            case 1: {
                P2pClientHelper p2pClientHelper = (P2pClientHelper)this.target;
                WifiP2pInfo connectionInfo = (WifiP2pInfo)this.extra;
                int state = P2pClientHelper.STATE_NONE;
                String message = "->onConnectionInfoAvailable:->wifiP2pGroup->SDK:" + Build.VERSION.SDK_INT + "\n wifiP2pGroup:" + wifiP2pGroup;
                String tag = p2pClientHelper.tag;
                L.i(tag, message);
                // No group means nothing to track, so the pending owner record is dropped.
                if(wifiP2pGroup == null) {
                    p2pClientHelper.pendingDialog = null;
                    return;
                }
                // This device should be the client. It removes its own group with a restarting
                // type 1 cancel handler, which runs discoverPeers after a successful removal, and
                // immediately starts a connect to serverMac as well.
                if(wifiP2pGroup.isGroupOwner()) {
                    WifiP2pManager manager = p2pClientHelper.manager;
                    if(manager != null) {
                        manager.removeGroup(p2pClientHelper.channel, new P2pCancelConnectHandler(p2pClientHelper, true, 1));
                    }
                    p2pClientHelper.connect(p2pClientHelper.serverMac);
                    return;
                }
                // Without owner details, pendingDialog keeps its earlier value.
                if(wifiP2pGroup.getOwner() == null) {
                    return;
                }
                // A fresh record replaces any earlier one. It takes the IP from the connection
                // info and the name and MAC from the group owner.
                p2pClientHelper.pendingDialog = new BluetoothData();
                BluetoothData ownerInfo = p2pClientHelper.pendingDialog;
                if(ownerInfo != null) {
                    ownerInfo.devIp = connectionInfo.groupOwnerAddress.getHostAddress();
                }
                BluetoothData ownerName = p2pClientHelper.pendingDialog;
                if(ownerName != null) {
                    ownerName.btName = wifiP2pGroup.getOwner().deviceName;
                }
                BluetoothData ownerMac = p2pClientHelper.pendingDialog;
                if(ownerMac != null) {
                    ownerMac.btMac = wifiP2pGroup.getOwner().deviceAddress;
                }
                StringBuilder builder = new StringBuilder();
                builder.append("->onConnectionInfoAvailable ip:");
                BluetoothData ipInfo = p2pClientHelper.pendingDialog;
                builder.append((ipInfo == null ? null : ipInfo.devIp));
                builder.append("  name:");
                BluetoothData nameInfo = p2pClientHelper.pendingDialog;
                builder.append((nameInfo == null ? null : nameInfo.btName));
                builder.append("  mac:");
                BluetoothData macInfo = p2pClientHelper.pendingDialog;
                builder.append((macInfo == null ? null : macInfo.btMac));
                builder.append(" ser_p2p_mac:");
                builder.append(p2pClientHelper.serverMac);
                L.i(tag, builder.toString());
                // With no serverMac there is nothing to compare, so the record just filled is
                // kept.
                if(TextUtils.isEmpty(p2pClientHelper.serverMac)) {
                    return;
                }
                String p2pMac = wifiP2pGroup.getOwner().deviceAddress;
                L.e(tag, "->onConnectionInfoAvailable:->p2p_mac: " + p2pMac + "  RuntimeInfo ser_p2p_mac:" + p2pClientHelper.serverMac);
                // When the owner is another device, the record is dropped and the connection
                // cancelled. Type 0 with restart false means no discovery follows.
                if(!p2pClientHelper.isSameDevice(p2pClientHelper.serverMac, p2pMac)) {
                    p2pClientHelper.pendingDialog = null;
                    WifiP2pManager manager = p2pClientHelper.manager;
                    if(manager != null) {
                        manager.cancelConnect(p2pClientHelper.channel, new P2pCancelConnectHandler(p2pClientHelper, false, 0));
                    }
                }
                return;
            }
            default: {
                P2pServiceHelper p2pServiceHelper = (P2pServiceHelper)this.target;
                GroupActionListener groupActionListener = (GroupActionListener)this.extra;
                P2pServiceHelper sharedHelper = P2pServiceHelper.instance;
                L.i("WifiP2PServiceHelp", "createGroup requestGroupInfo old wifiGroup " + wifiP2pGroup + '}');
                // No existing group, so one is created directly.
                if(wifiP2pGroup == null) {
                    p2pServiceHelper.createGroup();
                    return;
                }
                // An owned group is removed with a type 2 P2pConnectActionHandler whose target is
                // null, so a new group is created once removal finishes, whether it succeeds or
                // fails. The try keeps an exception here from skipping the persistent-group
                // cleanup below.
                if(wifiP2pGroup.isGroupOwner()) {
                    L.i("WifiP2PServiceHelp", "removeGroup groupRemoveListener is null true");
                    WifiP2pManager manager = p2pServiceHelper.manager;
                    if(manager != null) {
                        try {
                            manager.removeGroup(p2pServiceHelper.channel, new P2pConnectActionHandler(2, null, p2pServiceHelper));
                        }
                        catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // 通过反射删除已保存的持久化P2P组
                    try {
                        // The method is found by name among WifiP2pManager's public methods and
                        // called with a null listener for network ids 0 through 31. If no method
                        // has that name, nothing is called. An exception from any call stops the
                        // remaining ids and is only printed.
                        for(Method method: WifiP2pManager.class.getMethods()) {
                            if("deletePersistentGroup".equals(method.getName())) {
                                for(int netId = 0; netId < 0x20; ++netId) {
                                    method.invoke(p2pServiceHelper.manager, p2pServiceHelper.channel, netId, null);
                                }
                            }
                        }
                        L.i("WifiP2PServiceHelp", "removeGroup  deletePersistentGroup end");
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                int frequency = wifiP2pGroup.getFrequency();
                NetManager.is5GHz(frequency);
                NetManager.is24GHz(frequency);
                // A group this device does not own needs both channel and manager before device
                // info is requested. The type 0 DeviceInfoCallback receives the
                // GroupActionListener taken from extra.
                WifiP2pManager.Channel channel = p2pServiceHelper.channel;
                if(channel == null) {
                    return;
                }
                WifiP2pManager manager = p2pServiceHelper.manager;
                if(manager == null) {
                    return;
                }
                manager.requestDeviceInfo(channel, new DeviceInfoCallback(0, groupActionListener));
                return;
            }
        }
    }

    public P2pGroupInfoHandler(int type, Object target, Object extra) {
        this.type = type;
        this.target = target;
        this.extra = extra;
    }

    // 0: P2pDiscoverHelper，1: P2pClientHelper，其它: P2pServiceHelper
    public final int type;
    public final Object target;
    public final Object extra;
}
