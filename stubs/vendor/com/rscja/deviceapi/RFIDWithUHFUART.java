/*
 * Stand-in of Chainway's device SDK for running without the handheld: on a real handheld the
 * vendor's jar takes its place. Only what the app's ChainwayUhfReader calls is here.
 */
package com.rscja.deviceapi;

import android.content.Context;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.IUHFLocationCallback;

import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.uhf.TagFile;

/**
 * The UHF reader. The tags in range are those of the file named by the system property
 * uhf.tags.file (see {@link TagFile}): each startInventoryTag buffers every tag of the file once,
 * and startLocation reports the searched tag's strength from its RSSI in the file.
 */
public class RFIDWithUHFUART {

    private static final int MAX_POWER = 33;
    private static final long LOCATION_INTERVAL_MS = 200L;
    /** RSSI at or above which the location value is 100, and at or below which it is 0. */
    private static final double RSSI_NEAR = -30.0;
    private static final double RSSI_FAR = -90.0;

    private static RFIDWithUHFUART instance;

    private final Queue<UHFTAGInfo> buffer = new ConcurrentLinkedQueue<>();
    private volatile boolean initialized;
    private volatile boolean tidMode;
    private volatile int power = 30;
    private volatile int dynamicDistance;
    private Thread locationThread;
    private CountDownLatch locationStop;

    private RFIDWithUHFUART() {
    }

    public static synchronized RFIDWithUHFUART getInstance() {
        if (instance == null) instance = new RFIDWithUHFUART();
        return instance;
    }

    public boolean init(Context context) {
        initialized = true;
        return true;
    }

    /** Re-reads the tag file and fills the buffer with its tags. */
    public boolean startInventoryTag() {
        if (!initialized) return false;
        buffer.clear();
        boolean withTid = tidMode;
        for (TagFile.Tag tag : TagFile.read()) {
            String rssi = String.format(Locale.ROOT, "%.2f", tag.rssi);
            buffer.add(new UHFTAGInfo(tag.epc, withTid ? tag.tid : null, rssi));
        }
        return true;
    }

    /** The next buffered tag, or null when the buffer is empty. */
    public UHFTAGInfo readTagFromBuffer() {
        return buffer.poll();
    }

    public boolean stopInventory() {
        buffer.clear();
        return true;
    }

    public boolean setPower(int power) {
        if (power < 0 || power > MAX_POWER) return false;
        this.power = power;
        return true;
    }

    public int getPower() {
        return power;
    }

    public boolean setEPCAndTIDMode() {
        tidMode = true;
        return true;
    }

    public boolean setEPCMode() {
        tidMode = false;
        return true;
    }

    /**
     * Searches for one EPC until stopLocation: every 200 ms the tag file is read again and the
     * callback gets (0..100 from the tag's RSSI, true) when the EPC is in it, or (0, false) when
     * not. bank and ptr are accepted and not used.
     */
    public synchronized boolean startLocation(Context context, String epc, int bank, int ptr,
                                              IUHFLocationCallback callback) {
        if (!initialized || epc == null || epc.trim().isEmpty() || callback == null) return false;
        stopLocation();
        final String wanted = epc.trim();
        final CountDownLatch stop = new CountDownLatch(1);
        Thread thread = new Thread(() -> {
            do {
                TagFile.Tag tag = TagFile.find(wanted);
                if (stop.getCount() == 0) break;
                try {
                    if (tag != null) {
                        callback.getLocationValue(locationValue(tag.rssi), true);
                    } else {
                        callback.getLocationValue(0, false);
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            } while (!await(stop, LOCATION_INTERVAL_MS));
        }, "uhf-standin-location");
        thread.setDaemon(true);
        locationStop = stop;
        locationThread = thread;
        thread.start();
        return true;
    }

    /** Stops the search; no callback follows once this returns (unless called from it). */
    public synchronized boolean stopLocation() {
        Thread thread = locationThread;
        if (thread == null) return true;
        locationStop.countDown();
        locationThread = null;
        locationStop = null;
        if (thread != Thread.currentThread()) {
            try {
                thread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return true;
    }

    public boolean setDynamicDistance(int value) {
        dynamicDistance = value;
        return true;
    }

    public String getVersion() {
        return "UHF stand-in 1.0";
    }

    public boolean free() {
        stopInventory();
        stopLocation();
        initialized = false;
        return true;
    }

    /** Linear: -30 dBm or stronger gives 100, -90 dBm or weaker gives 0. */
    static int locationValue(double rssi) {
        double value = (rssi - RSSI_FAR) * 100.0 / (RSSI_NEAR - RSSI_FAR);
        return (int) Math.round(Math.max(0.0, Math.min(100.0, value)));
    }

    private static boolean await(CountDownLatch latch, long millis) {
        try {
            return latch.await(millis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            return true;
        }
    }
}
