/*
 * Creates one P2pServiceHelper when this class is loaded; P2pServiceHelper.instance refers to it.
 */
package app.wifi.p2p;

public abstract class P2pHolder {

    public static final P2pServiceHelper helper = new P2pServiceHelper();

}
