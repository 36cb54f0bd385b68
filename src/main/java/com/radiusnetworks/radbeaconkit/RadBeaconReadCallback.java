/*
 * Base callback whose read hook does nothing unless a subclass overrides it.
 */
package com.radiusnetworks.radbeaconkit;

abstract public class RadBeaconReadCallback extends RadBeaconCallback  {
    public void onBeaconRead(RadBeacon beacon) {}
}
