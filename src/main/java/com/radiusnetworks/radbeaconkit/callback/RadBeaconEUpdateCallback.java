package com.radiusnetworks.radbeaconkit.callback;

import com.radiusnetworks.radbeaconkit.RadBeacon;
import com.radiusnetworks.radbeaconkit.RadBeaconCallback;

/**
 * Callback for a RadBeacon E update or key change, with the beacon's raw result byte.
 */
public abstract class RadBeaconEUpdateCallback extends RadBeaconCallback {
    public void onBeaconEUpdated(RadBeacon beacon, int result) {}
}
