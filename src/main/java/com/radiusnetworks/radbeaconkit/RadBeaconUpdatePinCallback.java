package com.radiusnetworks.radbeaconkit;

/**
 * Callback for when a PIN value has been written to the beacon.
 * @see RadBeaconUpdateCallback
 */
public abstract class RadBeaconUpdatePinCallback extends RadBeaconCallback {
    /**
     * Override this method in a concrete class to process the result of the PIN update.
     *
     * @param beacon updated beacon instance
     * @param result result of the operation
     */
    public void onBeaconPinUpdated(RadBeacon beacon, int result) {}
}
