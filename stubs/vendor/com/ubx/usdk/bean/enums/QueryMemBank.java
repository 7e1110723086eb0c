/*
 * Stand-in of Urovo's device SDK for running without the handheld: on a real handheld the
 * vendor's jar takes its place. Only what the app's UrovoUhfReader calls is here.
 */
package com.ubx.usdk.bean.enums;

/** What an inventory reports with each EPC: nothing more, or the TID as well. */
public enum QueryMemBank {
    EPC(0, 0),
    EPC_TID(0, 6);

    private final int startAddress;
    private final int readLength;

    QueryMemBank(int startAddress, int readLength) {
        this.startAddress = startAddress;
        this.readLength = readLength;
    }

    public int getStartAddress() {
        return startAddress;
    }

    public int getReadLength() {
        return readLength;
    }
}
