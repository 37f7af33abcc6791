/*
 * Turns each BLE scan result into a BluetoothData and records it in the manager's device map, but
 * only while a scan listener is set. A manufacturer record for id 76 whose hex starts with a fixed
 * header plus this device's id counts as a beacon, and four of its bytes go to onIbenacon as
 * colon-separated hex. Otherwise the first service UUID carrying the manager's prefix plus "eb" or
 * "e8" is decoded into flag bits, an IPv4 address, a port and a MAC. Parsing holds the manager's
 * monitor and reuses its buffer; storing holds manager.lock and fires onScanResult for a new btMac
 * or onScanUpdate for a known one.
 */
package bluetooth.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.ParcelUuid;
import android.text.TextUtils;

import com.beltenor.bluetooth.entity.BluetoothData;
import com.beltenor.common.AppConfigure;
import com.beltenor.common.HexUtil;
import com.beltenor.common.L;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.text.Regex;

import logging.BleLogTag;

public final class ScanResultCallback extends ScanCallback {

    /**
     * Supplies the listener, uuidPrefix, scratch buffer, device map and lock.
     */
    public final BleManager manager;

    public ScanResultCallback(BleManager bleManager) {
        this.manager = bleManager;
    }

    @Override
    public void onScanFailed(int errorCode) {
        super.onScanFailed(errorCode);

        // Failures are only logged; no retry or listener call follows.
        if (errorCode == SCAN_FAILED_ALREADY_STARTED) {
            L.d(BleLogTag.getTag(), "ScanCallback onScanFailed: Fails to start scan as BLE scan with the same settings is already started by the app.");
        } else {
            L.d(BleLogTag.getTag(), "ScanCallback onScanFailed: code=" + errorCode);
        }
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        BluetoothData msg = null;
        // Read once up front; if null, the result is neither parsed nor stored.
        BleScanListener bleScanListener = manager.listener;

        if (bleScanListener != null) {
            // stopBleScan holds this same monitor for its manager, so a stop and a parse never
            // interleave, and the shared buffer serves one result at a time.
            synchronized (manager) {
                BluetoothDevice bluetoothDevice = result.getDevice();
                byte[] bytes = null;
                ScanRecord scanRecord = result.getScanRecord();

                boolean hasManufacturerData = scanRecord != null && (bytes = scanRecord.getManufacturerSpecificData(76)) != null && bytes.length != 0;
                // iBeacon frame whose UUID ends with this device's id
                if (hasManufacturerData && HexUtil.formatHexString(bytes).startsWith("0215E4C8A4FCF68B470D959F" + AppConfigure.getDeviceId().replace(":", "").toUpperCase(Locale.ROOT))) {
                    L.d(BleLogTag.getTag(), "ibconeData=" + HexUtil.formatHexString(bytes) + " mac=" + bluetoothDevice.getAddress());
                    // clear, put and flip leave the buffer holding exactly this payload, with
                    // position 0 and limit at its length.
                    manager.buffer.clear();
                    ByteBuffer byteBuffer = manager.buffer;
                    byteBuffer.put(bytes);
                    manager.buffer.flip();

                    // Reads the bytes at offsets 18 to 21; a payload shorter than 22 bytes makes
                    // get throw BufferUnderflowException.
                    manager.buffer.position(18);
                    StringBuilder sb = new StringBuilder();
                    // Example: bytes 0A 1B 2C 3D yield "0A:1B:2C:3D"; only the last byte gets no
                    // colon.
                    for (int i = 0; i < 4; i++) {
                        if (i != 3) {
                            byte b = manager.buffer.get();
                            String format = String.format("%02X:", Arrays.copyOf(new Object[]{Byte.valueOf(b)}, 1));
                            sb.append(format);
                        } else {
                            byte b2 = manager.buffer.get();
                            String format2 = String.format("%02X", Arrays.copyOf(new Object[]{Byte.valueOf(b2)}, 1));
                            sb.append(format2);
                        }
                    }
                    String sb2 = sb.toString();
                    bleScanListener.onIbenacon(sb2);
                    // Placeholder result after a beacon; it still goes through the storing step
                    // below.
                    msg = new BluetoothData();
                } else {

                    ScanRecord scanRecord2 = result.getScanRecord();
                    // Results with no service UUID list, or an empty one, also end as placeholder
                    // BluetoothData.
                    if ((scanRecord2 != null ? scanRecord2.getServiceUuids() : null) != null) {
                        ScanRecord scanRecord3 = result.getScanRecord();
                        if (scanRecord3.getServiceUuids().size() > 0) {
                            ScanRecord scanRecord4 = result.getScanRecord();
                            List<ParcelUuid> serviceUuids = scanRecord4.getServiceUuids();
                            if (serviceUuids != null && serviceUuids.size() >= 1) {
                                String str2 = "";
                                int type = 1;
                                Iterator<ParcelUuid> it = serviceUuids.iterator();


                                // take the first service UUID carrying the "eb" or "e8" marker
                                while (true) {
                                    if (!it.hasNext()) {
                                        break;
                                    }
                                    ParcelUuid next = it.next();
                                    String str3 = next.toString();

                                    String lowerCase = str3.toLowerCase(Locale.ROOT);
                                    // A UUID matches when its lowercase text starts with
                                    // uuidPrefix plus "eb" or "e8"; others are skipped, so the
                                    // first match wins and later UUIDs are ignored.
                                    if (!lowerCase.startsWith(manager.uuidPrefix + "eb")) {

                                        String str4 = next.toString();

                                        String lowerCase2 = str4.toLowerCase(Locale.ROOT);
                                        if (!lowerCase2.startsWith(manager.uuidPrefix + "e8")) {
                                            continue;
                                        }
                                    }
                                    String str5 = next.toString();

                                    String lowerCase3 = str5.toLowerCase(Locale.ROOT);

                                    // "eb" marks type 5 and "e8" type 1; when nothing matches,
                                    // type stays 1 but str2 stays empty.
                                    if (lowerCase3.startsWith(manager.uuidPrefix + "eb")) {
                                        type = 5;
                                    } else {

                                        String str6 = next.toString();

                                        String lowerCase4 = str6.toLowerCase(Locale.ROOT);
                                        lowerCase4.startsWith(manager.uuidPrefix + "e8");
                                        type = 1;
                                    }
                                    String str7 = next.toString();
                                    // Drops the four prefix and two marker characters. The
                                    // remaining 30 characters hold four dashes, leaving 26 hex
                                    // digits, or 13 bytes: one flag byte, four address bytes, two
                                    // port bytes and six MAC bytes, exactly what is read below.
                                    str2 = str7.substring(6);
                                    break;
                                }
                                if (TextUtils.isEmpty(str2)) {
                                    msg = new BluetoothData();
                                } else {
                                    manager.buffer.clear();
                                    manager.buffer.put(HexUtil.hexStringToBytes(new Regex("-").replace(str2, "")));
                                    manager.buffer.flip();
                                    byte b3 = manager.buffer.get();
                                    int highBit;
                                    int lowNibble;
                                    // For type 1 with a first byte other than 1, lowNibble is its
                                    // low four bits and highBit its top bit, so 0x83 gives
                                    // lowNibble 3 and highBit 1. Type 5, or a first byte of 1,
                                    // gives highBit -1 and lowNibble 1.
                                    int first = b3 & 255;
                                    if (type == 1 && first != 1) {
                                        lowNibble = b3 & 15;
                                        highBit = first >> 7;
                                    } else {
                                        highBit = -1;
                                        lowNibble = 1;
                                    }
                                    String str8 = (manager.buffer.get() & 255) + "." + (manager.buffer.get() & 255) + "." + (manager.buffer.get() & 255) + "." + (manager.buffer.get() & 255);
                                    // little-endian: low byte first
                                    int port = manager.buffer.get() & 255 | manager.buffer.get() << 8 & 0xffff;
                                    StringBuilder sb3 = new StringBuilder();
                                    // Six bytes formatted as "12:34:56:78:9A:BC", with no colon
                                    // after the last.
                                    for (int i5 = 5; -1 < i5; i5--) {
                                        if (i5 != 0) {
                                            byte b2 = manager.buffer.get();
                                            String format3 = String.format("%02X:", Arrays.copyOf(new Object[]{Byte.valueOf(b2)}, 1));
                                            sb3.append(format3);
                                        } else {
                                            byte b2 = manager.buffer.get();
                                            String format4 = String.format("%02X", Arrays.copyOf(new Object[]{Byte.valueOf(b2)}, 1));
                                            sb3.append(format4);
                                        }
                                    }
                                    String sb4 = sb3.toString();

                                    // Removes colons and reverses the characters, not the bytes,
                                    // so "12:34:56:78:9A:BC" becomes "CBA987654321".
                                    String str9 = new StringBuilder(new Regex("\\:").replace(sb4, "")).reverse().toString();
                                    String upperCase = str9.toUpperCase(Locale.ROOT);
                                    // Devices whose name is null or empty are reported as
                                    // "UNKNOWN".
                                    if (TextUtils.isEmpty(bluetoothDevice.getName())) {
                                        msg = new BluetoothData("UNKNOWN", str8, sb4, upperCase, port, System.currentTimeMillis(), bluetoothDevice.getAddress(), type, highBit, lowNibble);
                                    } else {
                                        String name = bluetoothDevice.getName();
                                        msg = new BluetoothData(name, str8, sb4, upperCase, port, System.currentTimeMillis(), bluetoothDevice.getAddress(), type, highBit, lowNibble);
                                    }

                                }
                            } else {
                                msg = new BluetoothData();
                            }
                        } else {
                            msg = new BluetoothData();
                        }
                    } else {
                        msg = new BluetoothData();
                    }
                }
            }
        }


        // msg stays null only when no listener was set at entry.
        if (msg != null) {
            BleManager ownerScanner = manager;
            // scanTime is stamped on every result, placeholders included.
            msg.scanTime = System.currentTimeMillis();
            // Storing takes manager.lock, not the monitor used for parsing. The listener is read
            // again here, so a stop that ran in between suppresses the callback while the entry is
            // still stored.
            synchronized (ownerScanner.lock) {
                // Results whose btMac is empty are never stored or reported.
                if (msg.btMac.length() > 0) {
                    if (ownerScanner.devices.get(msg.btMac) == null) {
                        ownerScanner.devices.put(msg.btMac, msg);
                        BleScanListener scanListener = ownerScanner.listener;
                        if (scanListener != null) {
                            scanListener.onScanResult(msg);
                        }
                    } else {
                        ownerScanner.devices.put(msg.btMac, msg);
                        BleScanListener scanListener = ownerScanner.listener;
                        if (scanListener != null) {
                            scanListener.onScanUpdate(msg);
                        }
                    }
                }
            }
        }
    }
}
