/*
 * Stand-in of Chainway's device SDK for running without the handheld: on a real handheld the
 * vendor's jar takes its place. Only what the app's ChainwayUhfReader calls is here.
 */
package com.rscja.deviceapi.entity;

/** One tag read from the buffer. The RSSI is dBm as text with two decimals, e.g. "-52.00". */
public class UHFTAGInfo {

    private final String epc;
    private final String tid;
    private final String rssi;

    public UHFTAGInfo(String epc, String tid, String rssi) {
        this.epc = epc;
        this.tid = tid;
        this.rssi = rssi;
    }

    public String getEPC() {
        return epc;
    }

    /** Null unless the reader was in EPC+TID mode and the tag has a TID. */
    public String getTid() {
        return tid;
    }

    public String getRssi() {
        return rssi;
    }
}
