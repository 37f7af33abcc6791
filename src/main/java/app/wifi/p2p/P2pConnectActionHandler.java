/*
 * One ActionListener for three WifiP2pManager actions, chosen by type. Type 0 is a client connect
 * on a P2pClientHelper, with the peer MAC string in extra. Type 1 is group creation on a
 * P2pServiceHelper, with the Channel in extra. Any other type is group removal, with a
 * RemoveGroupListener or null as target and a P2pServiceHelper in extra. A connect failure keeps
 * retrying while the helper's connecting flag is set, and a connect success clears it. A
 * successful create asks for device info through a type 1 DeviceInfoCallback.
 */
package app.wifi.p2p;

import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;

import com.beltenor.common.L;

import callback.GroupActionListener;
import callback.RemoveGroupListener;

public final class P2pConnectActionHandler implements WifiP2pManager.ActionListener {
    public P2pConnectActionHandler(int type, Object target, Object extra) {
        this.type = type;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public void onFailure(int reason) {
        switch(this.type) {
            case 0: {
                // The codes follow WifiP2pManager: 0 ERROR, 1 P2P_UNSUPPORTED, 2 BUSY. Any other
                // reason is not logged but still reaches the retry check below.
                if(reason != 0) {
                    switch(reason) {
                        case 1: {
                            L.e(((P2pClientHelper)this.target).tag, "->connect->onFailure->P2P_UNSUPPORTED");
                            break;
                        }
                        case 2: {
                            L.e(((P2pClientHelper)this.target).tag, "->connect->onFailure->BUSY");
                        }
                    }
                }
                else {
                    L.e(((P2pClientHelper)this.target).tag, "->connect->onFailure->ERROR");
                }
                // While connecting is still set, a connect to the MAC in extra is posted to the
                // main looper, which delivers these callbacks, 4 seconds on. This repeats on every
                // failure until a success clears connecting.
                if(((P2pClientHelper)this.target).connecting) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> ((P2pClientHelper)this.target).connect(((String)this.extra)), 4000L);
                }
                else {
                    L.e(((P2pClientHelper)this.target).tag, "->connect->onFailure->retry fail");
                }
                break;
            }
            // The reason code goes unchanged to the service helper's groupListener, if one is set.
            case 1: {
                L.i("WifiP2PServiceHelp", "createGroup  onFailure reason:" + reason);
                GroupActionListener groupActionListener = ((P2pServiceHelper)this.target).groupListener;
                if(groupActionListener != null) {
                    groupActionListener.createGroupFailure(reason);
                }
                break;
            }
            default: {
                // Only codes 0 to 2 are logged; every reason still reaches the listener or
                // recreate step below.
                switch(reason) {
                    case 0: {
                        L.e("WifiP2PServiceHelp", "P2pManager->removeGroup->onFailure->ERROR");
                        break;
                    }
                    case 1: {
                        L.e("WifiP2PServiceHelp", "P2pManager->removeGroup->onFailure->P2P_UNSUPPORTED");
                        break;
                    }
                    case 2: {
                        L.e("WifiP2PServiceHelp", "P2pManager->removeGroup->onFailure->BUSY");
                    }
                }
                RemoveGroupListener removeGroupListener = (RemoveGroupListener)this.target;
                // A null target means no one is waiting on the removal. P2pGroupInfoHandler passes
                // null when it removes a group this device owns. In that case createGroup runs on
                // failure as well as on success, so a new group is always requested.
                if(removeGroupListener == null) {
                    P2pServiceHelper serviceHelper = (P2pServiceHelper)this.extra;
                    P2pServiceHelper sharedHelper = P2pServiceHelper.instance;
                    serviceHelper.createGroup();
                }
                else {
                    removeGroupListener.removeGroupFailure(reason);
                }
            }
        }
    }

    @Override
    public void onSuccess() {
        switch(this.type) {
            // Clearing connecting here is what ends the retry loop in onFailure.
            case 0: {
                ((P2pClientHelper)this.target).connecting = false;
                String message = "connect->onSuccess ser_p2p_mac:" + ((String)this.extra);
                L.e(((P2pClientHelper)this.target).tag, message);
                break;
            }
            case 1: {
                L.i("WifiP2PServiceHelp", "createGroup  onSuccess");
                // In this case extra must be the Channel that was used for createGroup. The
                // device-info request is skipped when the helper has no manager.
                if(((P2pServiceHelper)this.target).manager != null) {
                    ((P2pServiceHelper)this.target).manager.requestDeviceInfo(((WifiP2pManager.Channel)this.extra), new DeviceInfoCallback(1, ((P2pServiceHelper)this.target)));
                }
                break;
            }
            default: {
                L.i("WifiP2PServiceHelp", "removeGroup  onSuccess");
                RemoveGroupListener removeGroupListener = (RemoveGroupListener)this.target;
                // As in onFailure, a null target makes a successful removal go straight on to
                // creating a new group.
                if(removeGroupListener == null) {
                    P2pServiceHelper serviceHelper = (P2pServiceHelper)this.extra;
                    P2pServiceHelper sharedHelper = P2pServiceHelper.instance;
                    serviceHelper.createGroup();
                }
                else {
                    removeGroupListener.removeGroupSuccess();
                }
            }
        }
    }

    // 0: 客户端连接，1: 创建组，其它: 移除组
    public final int type;
    public final Object target;
    public final Object extra;
}
