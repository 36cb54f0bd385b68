package com.radiusnetworks.radbeaconkit;

/**
 * Callbacks from the SDK to indicate lifecycle events of a {@link RadBeacon}.
 */
public abstract class RadBeaconCallback {
    public static int BLE_REFRESH_SLEEP_MS = 600;
    /** Error code indicating a timeout error after a device stops responding to GATT requests. */
    public static int GATT_CONNECTION_LL_RSP_TIMEOUT_ERROR = 34;
    /** Error code indicating a timeout error because the device did not respond to a GATT request. */
    public static int GATT_CONNECTION_TIMEOUT_ERROR = 8;
    /** Error code indicating a general/unspecified error during a GATT operation. */
    public static int GATT_CONNECTION_STATUS_GENERIC_ERROR = 133;

    /**
     * Indicates the status of the beacon connection.
     */
    public enum ConnectionStatus {
        CONNECTION_SUCCESS,
        CONNECTION_ERROR_TIMEOUT,
        CONNECTION_ERROR_BLE_TIMEOUT,
        CONNECTION_ERROR_BLE_OTHER
    }

    /**
     * Both failure overloads do nothing by default, so a subclass overrides only the form it
     * needs.
     */
    public void onBeaconConnectFailed(RadBeacon beacon) {}

    /**
     * Same event, with the failure reason as a ConnectionStatus.
     */
    public void onBeaconConnectFailed(RadBeacon beacon, ConnectionStatus status) {}
}
