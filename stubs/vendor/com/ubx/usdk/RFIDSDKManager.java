/*
 * Stand-in of Urovo's device SDK for running without the handheld: on a real handheld the
 * vendor's jar takes its place. Only what the app's UrovoUhfReader calls is here.
 */
package com.ubx.usdk;

import android.content.Context;

import com.ubx.usdk.listener.InitListener;
import com.ubx.usdk.rfid.RfidManager;

/** Entry point: init, then getRfidManager; release stops the reader and drops it. */
public class RFIDSDKManager {

    private static RFIDSDKManager instance;

    private volatile RfidManager rfidManager;

    private RFIDSDKManager() {
    }

    public static synchronized RFIDSDKManager getInstance() {
        if (instance == null) instance = new RFIDSDKManager();
        return instance;
    }

    /** Creates the reader and calls the listener with true before returning (on this thread). */
    public void init(Context context, InitListener listener) {
        synchronized (this) {
            if (rfidManager == null) rfidManager = new RfidManager();
        }
        if (listener != null) listener.onStatus(true);
    }

    /** Null before init and after release. */
    public RfidManager getRfidManager() {
        return rfidManager;
    }

    public void release() {
        RfidManager manager;
        synchronized (this) {
            manager = rfidManager;
            rfidManager = null;
        }
        if (manager != null) manager.stopInventory();
    }

    public String getSDKVersion() {
        return "USDK stand-in 1.0";
    }
}
