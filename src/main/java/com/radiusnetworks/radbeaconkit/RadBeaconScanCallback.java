/*
 * Base scan listener with no-op hooks for a found beacon and for missing Bluetooth.
 */
package com.radiusnetworks.radbeaconkit;

abstract public class RadBeaconScanCallback {
    public void onBeaconFound(RadBeacon beacon) {}
    public void onBluetoothNotAvailable() {}
}
