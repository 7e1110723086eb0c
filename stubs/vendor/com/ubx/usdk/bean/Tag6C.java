/*
 * Stand-in of Urovo's device SDK for running without the handheld: on a real handheld the
 * vendor's jar takes its place. Only what the app's UrovoUhfReader calls is here.
 */
package com.ubx.usdk.bean;

/** A tag found by RfidManager.findEpc. */
public class Tag6C {
    /** RSSI in dBm (0 or less). */
    public int rssi;
}
