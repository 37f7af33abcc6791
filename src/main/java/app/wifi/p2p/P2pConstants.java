/*
 * Its static initializer sets DEFAULT_STATE to 0 and builds a P2pClientHelper when the class is
 * first initialized.
 */
package app.wifi.p2p;

public abstract class P2pConstants {

    public static final int DEFAULT_STATE;

    static {
        DEFAULT_STATE = 0;
        new P2pClientHelper();
    }
}
