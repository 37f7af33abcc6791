package com.beltenor.transport;

/**
 * States the TCP transport reports through TransportCallback.stateChange.
 */
public interface TcpStateCallback {
    enum StateEnum {
        /** the socket to the PC is open */
        STATE_CONNECTED_TCP,
        /** the PC accepted the system hello */
        STATE_CONNECTED,
        STATE_ERROR,
        /** the PC cancelled the connection */
        STATE_CANCEL,
        /** the PC refused the connection */
        STATE_REFUSE,
        /** the link dropped and is being re-opened */
        STATE_CONNECTING
    }
}
