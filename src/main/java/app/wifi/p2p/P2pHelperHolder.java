/*
 * Holds a single P2pDiscoverHelper, built when this class is first initialized and shared as
 * sharedHelper.
 */
package app.wifi.p2p;

public abstract class P2pHelperHolder {

    public static final P2pDiscoverHelper sharedHelper = new P2pDiscoverHelper();


}
