/*
 * Base callback whose reset hook, which receives a reason code, does nothing by default.
 */
package com.radiusnetworks.radbeaconkit;

abstract public class RadBeaconResetCallback extends RadBeaconCallback {
    public void onBeaconReset(RadBeacon beacon, int reason) {
    }
}
