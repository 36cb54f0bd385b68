package com.radiusnetworks.radbeaconkit.callback;

import com.radiusnetworks.radbeaconkit.RadBeacon;
import com.radiusnetworks.radbeaconkit.RadBeaconCallback;
import com.radiusnetworks.radbeaconkit.RadBeaconManager;

/**
 * The GATT callback of RadBeacon E operations, whose results are the beacon's raw result bytes.
 */
public class RadBeaconEGattCallback extends RadBeaconGattCallback {
    public RadBeaconEGattCallback(RadBeacon beacon, RadBeaconManager.OperationStarter starter,
                                  RadBeaconManager.ResultHandler resultHandler, RadBeaconCallback callback) {
        super(beacon, starter, resultHandler, callback);
    }
}
