package app.transport;

import com.beltenor.transport.TcpStateCallback;

import org.json.JSONException;

/**
 * Receives connection state changes, incoming messages and send confirmations from the transport.
 */
public interface TransportCallback {
  void stateChange(String host, String message, int code, TcpStateCallback.StateEnum state, int index, boolean flag);
  
  void rev_custom_msg(String host, byte type, byte[] data);
  
  void rev_msg(String host, byte type, byte[] data);
  
  void sendSuccess(byte type, byte[] data) throws JSONException;
}
