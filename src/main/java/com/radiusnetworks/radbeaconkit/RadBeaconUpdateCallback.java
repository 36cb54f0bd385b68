package com.radiusnetworks.radbeaconkit;

/**
 * Callback for when a value has been fetched from or written to the beacon.
 * @see RadBeaconUpdatePinCallback
 */
public abstract class RadBeaconUpdateCallback extends RadBeaconCallback {
    /**
     * Override this method in a concrete class to process the update.
     *
     * @param beacon updated beacon instance
     * @param value updated value
     */
    public void onBeaconUpdate(RadBeacon beacon, int value) {}
}
