/*
 * Stand-in of Urovo's device SDK for running without the handheld: on a real handheld the
 * vendor's jar takes its place. Only what the app's UrovoUhfReader calls is here.
 */
package com.ubx.usdk.listener;

/** Told whether the SDK init succeeded. */
public interface InitListener {
    void onStatus(boolean status);
}
