/*
 * Stand-in of Urovo's device SDK for running without the handheld: on a real handheld the
 * vendor's jar takes its place. Only what the app's UrovoUhfReader calls is here.
 */
package com.ubx.usdk.rfid.util;

/**
 * The stand-in reports RSSI as dBm already (0 or less). A positive raw value is read as
 * dBm + 129, so dBmConver(raw) = raw - 129 (e.g. 64 gives -65).
 */
public final class RssiToDBmUtils {

    private static final int OFFSET = 129;

    private RssiToDBmUtils() {
    }

    public static int dBmConver(int raw) {
        return raw > 0 ? raw - OFFSET : raw;
    }
}
