/*
 * Runs a challenge-response exchange that makes a beacon carry out a one-byte action after the PIN
 * is proven. A caller starts it with writeAction, and each GATT callback then starts the next
 * step. The action write completes, then the challenge is read, then its AES encryption under a
 * key built from the PIN is written back, and finally the result byte is read. The result is
 * mapped to 0, 1 or 2, passed to the callback, and the beacon is marked complete. If encryption
 * yields nothing, the operation ends with 2.
 */
package com.radiusnetworks.radbeaconkit;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.radiusnetworks.radbeaconkit.callback.RadBeaconGattCallback;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A beacon interface for performing simple challenge/response authentication operations
 */

public class RadBeaconX4SActionWithPIN extends RadBeaconX4SInterface implements RadBeaconManager.BeaconOperation {

    /**
     * Only this single byte is sent, so the action code must fit in one byte.
     */
    private byte beaconAction;
    protected BluetoothGattCharacteristic actionCharacteristic;
    private BluetoothGattCharacteristic challengeCharacteristic;
    private BluetoothGattCharacteristic resultCharacteristic;
    private BluetoothGattService beaconService;

    public RadBeaconX4SActionWithPIN(BluetoothGatt gatt, BluetoothGattService service, RadBeaconGattCallback callback, String beaconPIN, byte beaconAction) {
        super(gatt, callback, beaconPIN);
        this.beacon = callback.getBeacon();
        this.beaconAction = beaconAction;
        this.beaconService = service;
        // The three characteristics are looked up once here and reused by every later read and
        // write.
        saveCharacteristics(beaconService);
    }

    private void saveCharacteristics(BluetoothGattService service) {
        actionCharacteristic = service.getCharacteristic(RADBEACON_X4S_ACTION_UUID);
        challengeCharacteristic = service.getCharacteristic(RADBEACON_X4S_CHALLENGE_UUID);
        resultCharacteristic = service.getCharacteristic(RADBEACON_X4S_RESULT_UUID);
    }

    /**
     * First step of the exchange. When this write completes, onCharacteristicWrite triggers the
     * read of the challenge.
     */
    protected void writeAction() {
        actionCharacteristic.setValue(new byte[]{beaconAction});
        gatt.writeCharacteristic(actionCharacteristic);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // no-op
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Write Action UUID -> Callback -> Read Challenge
        // Write Challenge in Callback -> Read Result in Callback

        if(characteristic.getUuid().equals(RADBEACON_X4S_ACTION_UUID)) {
            readChallenge();
        } else if(characteristic.getUuid().equals(RADBEACON_X4S_CHALLENGE_UUID)) {
            readResult();
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Read Challenge from Callback -> Write Challenge
        // Read Result in Callback

        if(characteristic.getUuid().equals(RADBEACON_X4S_CHALLENGE_UUID)) {
            // The key is the PIN followed by eight '0' characters. For example, an eight-character
            // ASCII PIN gives 16 bytes, an AES-128 key, while a key length AES rejects makes
            // encrypt return null.
            byte[] challengeResponse = encrypt(glorifiedPIN(this.beaconPIN), characteristic.getValue());
            if(challengeResponse != null) {
                // Only the first 16 bytes are written back, and copyOf also zero-pads a shorter
                // result up to 16.
                byte[] trimmedChallengeResponse = Arrays.copyOf(challengeResponse, 16);
                challengeCharacteristic.setValue(trimmedChallengeResponse);
                gatt.writeCharacteristic(challengeCharacteristic);
            } else {
                // No answer can be made to the challenge: the operation ends with an error.
                callback.setOperationResult(2);
                this.beacon.setComplete(true);
            }
        }
        else if(characteristic.getUuid().equals(resultCharacteristic.getUuid())) {
            // Only the first byte of the result value decides the outcome.
            byte b = characteristic.getValue()[0];
            int result = mapToBeaconResult(b);
            callback.setOperationResult(result);
            this.beacon.setComplete(true);
        }
    }

    private void readChallenge() {
        gatt.readCharacteristic(challengeCharacteristic);
    }

    private void readResult() {
        gatt.readCharacteristic(resultCharacteristic);
    }

    /**
     * Returns the ciphertext, or logs and returns null if getting, initialising or running the
     * cipher throws, for example when raw is not a length AES accepts.
     */
    protected byte[] encrypt(byte[] raw, byte[] clear) {

        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        byte[] encrypted = null;
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            encrypted = cipher.doFinal(clear);
        } catch (Exception ex) {
            Log.e("RadBeacon", "Error encrypting data", ex);
        }

        return encrypted;

    }

    /**
     * The appended characters are encoded with the platform default charset, like the PIN itself.
     */
    protected byte[] glorifiedPIN(String pin) {
        return pin.concat("00000000").getBytes();
    }

    /**
     * Success maps to 0 and an invalid PIN to 1. Any other byte maps to 2, the same code used when
     * no challenge response can be made.
     */
    protected int mapToBeaconResult(byte result) {
        int mapped;
        switch (result) {
            case RBKX4SActionResultSuccess:
                mapped = 0;
                break;
            case RBKX4SActionResultErrorInvalidPIN:
                mapped = 1;
                break;
            default:
                mapped = 2;
        }
        return mapped;
    }

}
