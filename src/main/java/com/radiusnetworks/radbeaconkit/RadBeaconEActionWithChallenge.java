/*
 * Runs one write-protected beacon action over a GATT connection by answering a signed challenge.
 * The constructor caches the service's action, challenge, key and result characteristics.
 * readChallenge starts a read, and onCharacteristicRead (or writeChallenge) signs the first 32
 * bytes of the challenge with the apply-changes private key using NONEwithECDSA, converts the
 * signature to raw form and writes it back to the challenge characteristic. readResult then takes
 * one status byte per step, and once the key is accepted writeAction sends the single action byte.
 * Outcomes go to the shared callback, and a rejection, a final result or a signing failure ends
 * the operation by marking the beacon complete.
 */
package com.radiusnetworks.radbeaconkit;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.radiusnetworks.radbeaconkit.callback.RadBeaconEGattCallback;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Arrays;

public class RadBeaconEActionWithChallenge extends RadBeaconEInterface {

    private KeyStoreManager mKeyStoreManager;

    private BluetoothGattService beaconService;

    protected RadBeacon mBeacon;
    protected BluetoothGattCharacteristic actionCharacteristic;
    protected BluetoothGattCharacteristic keyCharacteristic;
    private BluetoothGattCharacteristic challengeCharacteristic;
    private BluetoothGattCharacteristic resultCharacteristic;

    /**
     * The one byte that writeAction sends to the action characteristic; the caller chooses its
     * value.
     */
    private byte beaconAction;

    /**
     * Looks up each characteristic once. Android returns null for a characteristic the service
     * lacks, and the later step that uses that field then throws.
     */
    public RadBeaconEActionWithChallenge(KeyStoreManager keyStoreManager, BluetoothGatt leGatt, BluetoothGattService service, RadBeaconEGattCallback callback, byte beaconAction){
        super(leGatt, callback);
        mBeacon = callback.getBeacon();
        this.beaconAction = beaconAction;
        beaconService = service;

        actionCharacteristic = service.getCharacteristic(RADBEACON_E_ACTION_UUID);
        challengeCharacteristic = service.getCharacteristic(RADBEACON_E_CHALLENGE_UUID);
        keyCharacteristic = service.getCharacteristic(RADBEACON_E_W_KEY_UUID);
        resultCharacteristic = service.getCharacteristic(RADBEACON_E_ACTION_RESULT_UUID);

        mKeyStoreManager = keyStoreManager;
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

    }

    /**
     * Final step after the key is accepted (see readResult): writes beaconAction as a one-byte
     * value. The beacon's answer arrives later through the GATT callbacks, not from this call.
     */
    protected void writeAction() {
        Log.d("RadBeaconManager", "Applying changes");
        actionCharacteristic.setValue(new byte[]{beaconAction});
        gatt.writeCharacteristic(actionCharacteristic);
    }

    /**
     * Registers a new key pair on the beacon: signs the key hash with the new private key, then
     * writes the new raw public key followed by that signature as one value.
     */
    protected void writeNewKey() {
        PrivateKey privateKey;
        PublicKey publicKey;
        privateKey = mKeyStoreManager.getNewPrivateKey();
        publicKey = mKeyStoreManager.getNewPublicKey();

        byte[] keyHash = RadBeaconEKeys.getKeyHash();

        /*
            Step 1: Sign the keyHash using Private Key
        */
        byte[] signature = signKeyHash(privateKey, keyHash);

        /*
            Step 2: Get the raw Public Key
         */
        byte[] rawPublicKey = RadBeaconEKeys.x509ToRawPublicKey(publicKey.getEncoded());

        /*
            Step 3: Put the rawPublicKey and Key Hash Signature in a single array
            and write the value
         */
        byte[] data = new byte[rawPublicKey.length + signature.length];
        // The layout is [raw public key | signature]. With, say, a 64-byte key and a 64-byte
        // signature the value is 128 bytes, and the signature starts at offset 64.
        System.arraycopy(rawPublicKey, 0, data, 0, rawPublicKey.length);
        System.arraycopy(signature, 0, data, rawPublicKey.length, signature.length);
        Log.d("RBE_Challenge", "Writing pub key + hash sig, data length = "+data.length );
        byte[] truncatedPublicKey = new byte[37];
        System.arraycopy(rawPublicKey, 0, truncatedPublicKey, 0, truncatedPublicKey.length);

        keyCharacteristic.setValue(data);


        gatt.writeCharacteristic(keyCharacteristic);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // A completed read of the challenge characteristic starts the answer; a read of the result
        // characteristic records the beacon's verdict.
        if (characteristic.getUuid().equals(RADBEACON_E_CHALLENGE_UUID)) {
            // Arrays.copyOf fixes the length at 32, cutting longer values and zero-padding shorter
            // ones, so a 20-byte value is signed with 12 trailing zero bytes.
            byte[] challenge = Arrays.copyOf(characteristic.getValue(), 32);

            PrivateKey privateKey;
            privateKey = mKeyStoreManager.getApplyChangesPrivateKey();
            if (privateKey == null) {
                // No key was chosen or loaded, so there is nothing to sign with.
                failChallenge();
                return;
            }

            Signature ecdsaSignature = null;

            Log.d("ReadBeaconEChallenge", "Received Challenge = " + Utils.bytesToHex(challenge));

            byte[] result = null;
            try {
                // NONEwithECDSA signs the input bytes as given without hashing them first, so the
                // 32 challenge bytes act directly as the digest.
                ecdsaSignature = Signature.getInstance("NONEwithECDSA");
            } catch (NoSuchAlgorithmException e) {
                Log.d("RBE_Challenge", "Invalid algorithm passed");
                failChallenge();
                return;
            }
            try {
                ecdsaSignature.initSign(privateKey);
            } catch (InvalidKeyException e) {
                Log.d("RBE_Challenge", "Invalid key passed: " + e.getMessage());
            }
            try {
                ecdsaSignature.update(challenge);
            } catch (SignatureException e) {
                e.printStackTrace();
            }
            try {
                result = ecdsaSignature.sign();
            } catch (SignatureException e) {
                Log.d("RBE_Challenge", "Failed to sign");
            }

            if (result != null) {
                // Java's ECDSA sign() returns an ASN.1-encoded signature; the beacon is sent the
                // raw form produced by signatureASN1ToRaw.
                byte[] resultRaw = RadBeaconEKeys.signatureASN1ToRaw(result);
                challengeCharacteristic.setValue(resultRaw);
                Log.d("ReadBeaconEChallenge", "Sending Challenge Signature= " + Utils.bytesToHex(resultRaw));
                this.gatt.writeCharacteristic(challengeCharacteristic);
            } else {
                Log.d("RBE_Challenge", "Failed to generate challenge signature");
                failChallenge();
            }
        } else if (characteristic.getUuid().equals(resultCharacteristic.getUuid())){
            // Matched against the cached result characteristic's UUID. The first byte is mapped to
            // 0, 1 or 2 by mapToBeaconResult before it reaches the callback.
            int result = mapToBeaconResult(characteristic.getValue()[0]);
            callback.setOperationResult(result);
        }

    }

    /**
     * Does the same signing and answer as the challenge branch of onCharacteristicRead, but takes
     * the challenge from the given characteristic's value. The signature is written to the cached
     * challenge characteristic whatever characteristic was passed.
     */
    protected void writeChallenge(BluetoothGattCharacteristic characteristic) {
        byte[] challenge = Arrays.copyOf(characteristic.getValue(), 32);

        PrivateKey privateKey;
        privateKey = mKeyStoreManager.getApplyChangesPrivateKey();
        if (privateKey == null) {
            // No key was chosen or loaded, so there is nothing to sign with.
            failChallenge();
            return;
        }

        Signature ecdsaSignature = null;

        Log.d("ReadBeaconEChallenge", "Received Challenge = " + Utils.bytesToHex(challenge));

        byte[] result = null;
        try {
            ecdsaSignature = Signature.getInstance("NONEwithECDSA");
        } catch (NoSuchAlgorithmException e) {
            Log.d("RBE_Challenge", "Invalid algorithm passed");
            failChallenge();
            return;
        }
        try {
            ecdsaSignature.initSign(privateKey);
        } catch (InvalidKeyException e) {
            Log.d("RBE_Challenge", "Invalid key passed: " + e.getMessage());
        }
        try {
            ecdsaSignature.update(challenge);
        } catch (SignatureException e) {
            e.printStackTrace();
        }
        try {
            result = ecdsaSignature.sign();
        } catch (SignatureException e) {
            Log.d("RBE_Challenge", "Failed to sign");
        }

        if (result != null) {
            byte[] resultRaw = RadBeaconEKeys.signatureASN1ToRaw(result);
            challengeCharacteristic.setValue(resultRaw);
            Log.d("ReadBeaconEChallenge", "Sending Challenge Signature= " + Utils.bytesToHex(resultRaw));
            gatt.writeCharacteristic(challengeCharacteristic);
        } else {
            Log.d("RBE_Challenge", "Failed to generate challenge signature");
            failChallenge();
        }
    }

    /**
     * Ends the action when its challenge cannot be signed, with the result the beacon gives a
     * challenge answered with the wrong key.
     */
    private void failChallenge() {
        callback.setOperationResult(BEACON_E_RESULT_INVALID_CHALLENGE);
        // This is the same end marker that readResult sets when the beacon rejects a step.
        beacon.setComplete(true);
    }

    /**
     * Only requests the read; the value arrives in onCharacteristicRead, which does the signing.
     */
    protected void readChallenge() {
        gatt.readCharacteristic(challengeCharacteristic);
    }

    /**
     * Handles a one-byte status from a result characteristic. Unlike the read path, the raw byte
     * goes to the callback unmapped. The cases are compared with UUID.toString(), which gives
     * lowercase hex, so the labels must stay lowercase.
     */
    protected byte readResult(BluetoothGattCharacteristic characteristic) {

        byte dataByte = characteristic.getValue()[0];
        String characteristicUUID = characteristic.getUuid().toString();

        callback.setOperationResult(dataByte);

        switch (characteristicUUID) {
            // Key step: 0 means accepted and moves on to writeAction; any other value ends the
            // operation.
            case "18010008-ddbc-4617-924e-5b8dc925f111": {
                if(dataByte == 0) {
                    Log.d("RadBeaconManager", "Key was accepted!");
                    writeAction();
                } else {
                    beacon.setComplete(true);
                    Log.d("RadBeaconManager", "Key was rejected");
                }
                break;
            }
            // Action step: always ends the operation. Only 1 counts as applied here, unlike the 0
            // that means success in the other two steps.
            case "18010004-ddbc-4617-924e-5b8dc925f111": {
                beacon.setComplete(true);
                if(dataByte == 1) {
                    Log.d("RadBeaconManager", "New changes Applied Successfully!");
                } else {
                    Log.d("RadBeaconManager", "Could not apply changes :(");
                }
                break;
            }
            // Data step: 0 leaves the operation open for a further step; any other value ends it.
            case "18010006-ddbc-4617-924e-5b8dc925f111": {
                if (dataByte == 0){
                    Log.d("RadBeaconManager", "Data was accepted!");
                } else {
                    beacon.setComplete(true);
                    Log.d("RadBeaconManager", "Data was rejected");
                }
                break;
            }
            // Unknown UUIDs still had their byte passed to the callback above.
            default:
                break;
        }
        return dataByte;
    }


    /**
     * Any of the three exceptions leaves result null; a good signature is returned in raw form.
     * The fallback is always 32 bytes long, whatever length the raw form has.
     */
    protected byte[] signKeyHash(PrivateKey privateKey, byte[] keyHash) {
        Signature ecdsaSignature = null;
        byte[] emptySignature = new byte[32];
        byte[] result;
        try {
            ecdsaSignature = Signature.getInstance("NONEwithECDSA");
            ecdsaSignature.initSign(privateKey);
            ecdsaSignature.update(keyHash);
            result = ecdsaSignature.sign();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            result = null;
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            result = null;
        } catch (SignatureException e) {
            e.printStackTrace();
            result = null;
        }
        if (result != null)
            return RadBeaconEKeys.signatureASN1ToRaw(result);
        // Falls back to an all-zero signature when signing fails
        return emptySignature;
    }

    /**
     * Appends eight '0' characters to the PIN and encodes the text with the platform default
     * charset, so "1234" becomes the 12 bytes of "123400000000".
     */
    protected byte[] glorifiedPIN(String pin) {
        return pin.concat("00000000").getBytes();
    }

    /**
     * Maps beacon status bytes to callback codes: success to 0, invalid challenge to 1, any other
     * byte to 2.
     */
    protected int mapToBeaconResult(byte result) {

        switch (result) {
            case BEACON_E_RESULT_SUCCESS:
                return 0;
            case BEACON_E_RESULT_INVALID_CHALLENGE:
                return 1;
            default:
                return 2;
        }
    }
}
