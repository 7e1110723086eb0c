/*
 * Stand-in of Urovo's device SDK for running without the handheld: on a real handheld the
 * vendor's jar takes its place. Only what the app's UrovoUhfReader calls is here.
 */
package com.ubx.usdk.rfid;

import com.ubx.usdk.bean.Tag6C;
import com.ubx.usdk.bean.enums.QueryMemBank;
import com.ubx.usdk.rfid.aidl.IRfidCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.uhf.TagFile;

/**
 * The UHF reader. The tags in range are those of the file named by the system property
 * uhf.tags.file (see {@link TagFile}). While inventory runs, a background thread reads the file
 * every 200 ms and reports each of its tags through onInventoryTag; onInventoryTagEnd comes once,
 * when stopInventory ends a running inventory. RSSI is reported in dBm, rounded to a whole number.
 */
public class RfidManager {

    private static final int MAX_POWER = 33;
    private static final int ERROR_INVALID_POWER = 1;
    private static final long ROUND_INTERVAL_MS = 200L;

    private final List<IRfidCallback> callbacks = new CopyOnWriteArrayList<>();
    private volatile boolean tidMode;
    private volatile int outputPower = 30;
    private Thread inventoryThread;
    private CountDownLatch inventoryStop;

    public void registerCallback(IRfidCallback callback) {
        if (callback != null && !callbacks.contains(callback)) callbacks.add(callback);
    }

    public void unregisterCallback(IRfidCallback callback) {
        callbacks.remove(callback);
    }

    /** Starts reporting tags; 0 (OK) also when inventory is already running. */
    public synchronized int startInventory() {
        if (inventoryThread != null) return 0;
        final CountDownLatch stop = new CountDownLatch(1);
        Thread thread = new Thread(() -> {
            do {
                for (TagFile.Tag tag : TagFile.read()) {
                    if (stop.getCount() == 0) return;
                    String data = tidMode && tag.tid != null ? tag.tid : "";
                    int rssi = toDbm(tag.rssi);
                    for (IRfidCallback callback : callbacks) {
                        try {
                            callback.onInventoryTag(tag.epc, data, rssi);
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } while (!await(stop, ROUND_INTERVAL_MS));
        }, "uhf-standin-inventory");
        thread.setDaemon(true);
        inventoryStop = stop;
        inventoryThread = thread;
        thread.start();
        return 0;
    }

    /** Stops inventory; no tag is reported once this returns (unless called from a callback). */
    public int stopInventory() {
        Thread thread;
        synchronized (this) {
            thread = inventoryThread;
            if (thread == null) return 0;
            inventoryStop.countDown();
            inventoryThread = null;
            inventoryStop = null;
        }
        if (thread != Thread.currentThread()) {
            try {
                thread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        for (IRfidCallback callback : callbacks) {
            try {
                callback.onInventoryTagEnd();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public int setOutputPower(int power) {
        if (power < 0 || power > MAX_POWER) return ERROR_INVALID_POWER;
        outputPower = power;
        return 0;
    }

    public int getOutputPower() {
        return outputPower;
    }

    public int getSupportMaxOutputPower() {
        return MAX_POWER;
    }

    /** EPC_TID makes inventory report the TID as data; the address and length are not used. */
    public int setQueryMemoryBank(QueryMemBank bank, int startAddress, int length) {
        tidMode = bank == QueryMemBank.EPC_TID;
        return 0;
    }

    /** The tag with this EPC if it is in the tag file, else null. */
    public Tag6C findEpc(String epc) {
        TagFile.Tag tag = TagFile.find(epc);
        if (tag == null) return null;
        Tag6C found = new Tag6C();
        found.rssi = toDbm(tag.rssi);
        return found;
    }

    public String getFirmwareVersion() {
        return "UHF stand-in firmware 1.0";
    }

    /** Whole dBm, at most 0 (the reader reads positive values as raw, not dBm). */
    private static int toDbm(double rssi) {
        return (int) Math.min(0L, Math.round(rssi));
    }

    private static boolean await(CountDownLatch latch, long millis) {
        try {
            return latch.await(millis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            return true;
        }
    }
}
