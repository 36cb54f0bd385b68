/*
 * Adds to RadBeaconCallback an onBeaconDFU hook, taking a beacon and an int status, that does
 * nothing unless overridden.
 */
package com.radiusnetworks.radbeaconkit;

public abstract class RadBeaconDFUCallback extends RadBeaconCallback {
    public void onBeaconDFU(RadBeacon beacon, int status) {}
}
