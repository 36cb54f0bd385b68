/*
 * Receives each BLE scan result, records devices on the manager's shared list so each one is
 * reported only once, and turns new possible RadBeacons into RadBeacon objects passed to the scan
 * callback.
 */
package com.radiusnetworks.radbeaconkit;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

class RadBeaconManagerLeScanCallback implements BluetoothAdapter.LeScanCallback {
    final RadBeaconManager manager;
    final RadBeaconScanCallback callback;

    RadBeaconManagerLeScanCallback(RadBeaconManager manager, RadBeaconScanCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // The device is added before the callback runs, so repeat advertisements are ignored;
        // devices that mightBeARadBeacon rejects are not recorded and are tested again on every
        // advertisement.
        if (!manager.mDevices.contains(device) && RadBeacon.mightBeARadBeacon(device, scanRecord)) {
            Log.d("RadBeaconManager", "Adding device " + device.getName() + "(" + device.getAddress() + ") to beacon list");
            manager.mDevices.add(device);
            RadBeacon beacon = new RadBeacon(device, scanRecord);
            callback.onBeaconFound(beacon);
        }
    }
}
