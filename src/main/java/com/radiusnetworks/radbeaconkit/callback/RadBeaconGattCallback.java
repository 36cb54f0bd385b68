/*
 * Owns the connection for one operation and forwards GATT events to whichever BeaconOperation was
 * last set with setOperation. Events that arrive before it is set are dropped, apart from the
 * completion check. Completion is shared state: the operation stores a result with
 * setOperationResult and marks the beacon complete, and checkComplete, called after every
 * forwarded event and after start, sees it. The finished flag makes checkComplete and fail
 * mutually exclusive and single-shot. Both of them call close, which also cancels the timeout.
 */
package com.radiusnetworks.radbeaconkit.callback;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.radiusnetworks.radbeaconkit.RadBeacon;
import com.radiusnetworks.radbeaconkit.RadBeaconCallback;
import com.radiusnetworks.radbeaconkit.RadBeaconManager;

/**
 * Runs one operation on one beacon: connects, discovers the beacon's configuration service, lets
 * the family's operation start on it and hands it every GATT event. Once the operation marks the
 * beacon complete, or the beacon cannot be reached or stops answering within the timeout, the
 * connection is closed and exactly one outcome is reported on the main thread.
 */
public class RadBeaconGattCallback extends BluetoothGattCallback {
    /** How long an operation may take, connection included. */
    public static final long OPERATION_TIMEOUT_MS = 15000;

    /**
     * Bound to the main looper, so the timeout and both kinds of outcome run on the main thread,
     * not on the thread that delivers GATT callbacks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final RadBeacon beacon;
    private final RadBeaconManager.OperationStarter starter;
    private final RadBeaconManager.ResultHandler resultHandler;
    private final RadBeaconCallback callback;
    private RadBeaconManager.BeaconOperation operation;
    private BluetoothGatt gatt;
    /**
     * Copied into a final local when the operation finishes, so the posted result is the value at
     * that moment.
     */
    private int operationResult;
    /**
     * Set once by checkComplete or fail; after that, events are no longer forwarded and any
     * further outcome is ignored.
     */
    private boolean finished;
    /**
     * Posted by connect and removed by close, so it fires only if neither outcome has happened
     * within OPERATION_TIMEOUT_MS.
     */
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            fail(RadBeaconCallback.ConnectionStatus.CONNECTION_ERROR_TIMEOUT);
        }
    };

    public RadBeaconGattCallback(RadBeacon beacon, RadBeaconManager.OperationStarter starter,
                                 RadBeaconManager.ResultHandler resultHandler, RadBeaconCallback callback) {
        this.beacon = beacon;
        this.starter = starter;
        this.resultHandler = resultHandler;
        this.callback = callback;
    }

    public void connect(Context context, BluetoothDevice device) {
        // Clears any completion left from an earlier operation on this beacon; otherwise the first
        // checkComplete would end this one at once.
        beacon.setComplete(false);
        handler.postDelayed(timeout, OPERATION_TIMEOUT_MS);
        // autoConnect is false, so this is a direct connection attempt. onConnectionStateChange
        // may already have stored the connection, so it is only kept here if none is set yet.
        BluetoothGatt connection = device.connectGatt(context, false, this);
        if (gatt == null) {
            gatt = connection;
        }
    }

    public RadBeacon getBeacon() {
        return beacon;
    }

    /** The operation that gets the GATT events from now on. */
    public void setOperation(RadBeaconManager.BeaconOperation operation) {
        this.operation = operation;
    }

    public void setOperationResult(int result) {
        this.operationResult = result;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        this.gatt = gatt;
        if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
            gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
            fail(status == RadBeaconCallback.GATT_CONNECTION_TIMEOUT_ERROR
                    || status == RadBeaconCallback.GATT_CONNECTION_LL_RSP_TIMEOUT_ERROR
                    ? RadBeaconCallback.ConnectionStatus.CONNECTION_ERROR_BLE_TIMEOUT
                    : RadBeaconCallback.ConnectionStatus.CONNECTION_ERROR_BLE_OTHER);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        this.gatt = gatt;
        for (BluetoothGattService service : gatt.getServices()) {
            RadBeacon.RadBeaconType type = RadBeacon.RadBeaconType.forServiceUUID(service.getUuid());
            if (type != RadBeacon.RadBeaconType.UNKNOWN) {
                beacon.setRadBeaconType(type);
                if (starter.start(gatt, service, this)) {
                    checkComplete();
                } else {
                    fail(RadBeaconCallback.ConnectionStatus.CONNECTION_ERROR_BLE_OTHER);
                }
                return;
            }
        }
        fail(RadBeaconCallback.ConnectionStatus.CONNECTION_ERROR_BLE_OTHER);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (operation != null && !finished) {
            operation.onCharacteristicRead(gatt, characteristic, status);
        }
        checkComplete();
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (operation != null && !finished) {
            operation.onCharacteristicWrite(gatt, characteristic, status);
        }
        checkComplete();
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (operation != null && !finished) {
            operation.onCharacteristicChanged(gatt, characteristic);
        }
        checkComplete();
    }

    /**
     * Closes before posting, so the GATT connection is released before the result handler runs.
     */
    private void checkComplete() {
        if (!finished && beacon.isComplete()) {
            finished = true;
            close();
            final int result = operationResult;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    resultHandler.onResult(beacon, result);
                }
            });
        }
    }

    /**
     * Both failure callbacks are called, the one without a status first.
     */
    private void fail(final RadBeaconCallback.ConnectionStatus status) {
        if (finished) {
            return;
        }
        finished = true;
        close();
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onBeaconConnectFailed(beacon);
                callback.onBeaconConnectFailed(beacon, status);
            }
        });
    }

    private void close() {
        // Removing the timeout first keeps it from reporting a failure after a success.
        handler.removeCallbacks(timeout);
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
    }
}
