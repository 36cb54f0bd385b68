/*
 * Base callback whose lock hook does nothing unless a subclass overrides it.
 */
package com.radiusnetworks.radbeaconkit;

abstract public class RadBeaconLockCallback extends RadBeaconCallback {
    public void onBeaconLocked(RadBeacon beacon, int status) {}
}
