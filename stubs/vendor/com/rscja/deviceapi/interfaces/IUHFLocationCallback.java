/*
 * Stand-in of Chainway's device SDK for running without the handheld: on a real handheld the
 * vendor's jar takes its place. Only what the app's ChainwayUhfReader calls is here.
 */
package com.rscja.deviceapi.interfaces;

/** Receives the location search's readings: value 0..100, valid when the tag was seen. */
public interface IUHFLocationCallback {
    void getLocationValue(int value, boolean valid);
}
