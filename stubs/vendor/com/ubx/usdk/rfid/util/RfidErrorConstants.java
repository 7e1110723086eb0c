/*
 * Stand-in of Urovo's device SDK for running without the handheld: on a real handheld the
 * vendor's jar takes its place. Only what the app's UrovoUhfReader calls is here.
 */
package com.ubx.usdk.rfid.util;

public final class RfidErrorConstants {

    private RfidErrorConstants() {
    }

    public static String getDescription(int code) {
        return code == 0 ? "OK (0)" : "RFID error " + code;
    }
}
