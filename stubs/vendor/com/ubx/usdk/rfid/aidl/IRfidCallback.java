/*
 * Stand-in of Urovo's device SDK for running without the handheld: on a real handheld the
 * vendor's jar takes its place. Only what the app's UrovoUhfReader calls is here.
 */
package com.ubx.usdk.rfid.aidl;

/** Receives inventory results: rssi in dBm (0 or less), data the TID in EPC_TID mode, else "". */
public interface IRfidCallback {
    void onInventoryTag(String epc, String data, int rssi);

    void onInventoryTagEnd();
}
