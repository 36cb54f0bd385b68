/*
 * Turns a beacon's settings, a PIN and a command into the exact byte values for characteristics 0,
 * 2, 3 and 4 of a RadBeacon Dot. All the work runs once in the constructor: characteristic 0 gets
 * the command byte and the PIN, and a 52-byte config buffer gets the default advertising power,
 * the beacon-type flags and then one length-prefixed payload per enabled type, in URL, UID,
 * iBeacon/AltBeacon order. The buffer is then cut into 20-, 20- and 12-byte slices that the
 * getters hand out. Buffer bytes left unwritten stay zero, which the unmarshaller reads as the end
 * of the payload list.
 */
package com.radiusnetworks.radbeaconkit;

import java.util.Arrays;

/**
 * Marshalls writable values that get sent to a RadBeacon Dot
 *
 */
public class ZipBeaconDotMarshaller {
    /**
     * Longer encoded URLs are cut to 21 bytes, so a URL payload takes at most 1 + 1 + 1 + 21 = 24
     * buffer bytes.
     */
    public static final int ZIPBEACON_DOT_MAX_URL_LENGTH = 21;

    private RadBeacon beacon;
    private String beaconPIN;
    private byte command;

    private byte[] characteristic0Value = new byte[ZipBeaconDotInterface.ZIPBEACON_DOT_CHARACTERISTIC_0_LENGTH];
    private byte[] characteristic2Value = new byte[ZipBeaconDotInterface.ZIPBEACON_DOT_CHARACTERISTIC_2_LENGTH];
    private byte[] characteristic3Value = new byte[ZipBeaconDotInterface.ZIPBEACON_DOT_CHARACTERISTIC_3_LENGTH];
    private byte[] characteristic4Value = new byte[ZipBeaconDotInterface.ZIPBEACON_DOT_CHARACTERISTIC_4_LENGTH];

    private byte[] configBuffer;

    /**
     * Write cursor into configBuffer shared by the payload helpers: each one starts where the
     * previous one stopped and advances past what it wrote. The split step below then reuses the
     * field as its read offset.
     */
    private int payloadIndexInValue;

    public ZipBeaconDotMarshaller(RadBeacon beacon, String pin, byte command) {
        this.beacon = beacon;
        this.beaconPIN = pin;
        this.command = command;

        marshallBeaconValues();
    }

    private void marshallBeaconValues() {
        characteristic0Value[ZipBeaconDotInterface.ZIPBEACON_DOT_CHARACTERISTIC_0_COMMAND_INDEX] = command;
        // Copies as many bytes as the PIN has characters, taken from its default-charset encoding,
        // starting at index 1; an 8-character ASCII PIN fills bytes 1 to 8 exactly, and a shorter
        // one leaves the remaining bytes zero.
        System.arraycopy(beaconPIN.getBytes(), 0, characteristic0Value, ZipBeaconDotInterface.ZIPBEACON_DOT_CHARACTERISTIC_0_PIN_INDEX, beaconPIN.length());

        configBuffer = new byte[ZipBeaconDotInterface.ZIPBEACON_DOT_CHARACTERISTIC_2TO4_LENGTH];
        Arrays.fill(configBuffer, (byte) 0x00); // Clear out the buffer
        configBuffer[0] = ZipBeaconDotInterface.ZIPBEACON_DOT_DEFAULT_ADV_POWER;
        byte beaconTypes = beacon.getBeaconTypes();
        configBuffer[1] = beaconTypes;

        payloadIndexInValue = 2;

        // The order of these checks sets the payload order; with flags 4|2 the buffer holds 2
        // header bytes, the 19-byte UID payload at 2 to 20 and the 23-byte AltBeacon payload at 21
        // to 43, leaving 44 to 51 zero.
        if ((beaconTypes & ZipBeaconDotInterface.BEACON_TYPE_ZIPBEACON_URL) == ZipBeaconDotInterface.BEACON_TYPE_ZIPBEACON_URL) {
            marshallEddystoneURLValues();
        }

        if ((beaconTypes & ZipBeaconDotInterface.BEACON_TYPE_ZIPBEACON_UID) == ZipBeaconDotInterface.BEACON_TYPE_ZIPBEACON_UID) {
            marshallEddystoneUIDValues();
        }

        // iBeacon and AltBeacon share one payload, written once when either bit is set.
        if ((beaconTypes & (ZipBeaconDotInterface.BEACON_TYPE_IBEACON | ZipBeaconDotInterface.BEACON_TYPE_ALTBEACON)) != 0) {
            marshallAltIBeaconValues();
        }

        // Split the config buffer across characteristics 2, 3 and 4
        payloadIndexInValue = 0;
        System.arraycopy(configBuffer,payloadIndexInValue,characteristic2Value,0,ZipBeaconDotInterface.ZIPBEACON_DOT_CHARACTERISTIC_2_LENGTH);
        payloadIndexInValue += ZipBeaconDotInterface.ZIPBEACON_DOT_CHARACTERISTIC_2_LENGTH;
        System.arraycopy(configBuffer,payloadIndexInValue,characteristic3Value,0,ZipBeaconDotInterface.ZIPBEACON_DOT_CHARACTERISTIC_3_LENGTH);
        payloadIndexInValue += ZipBeaconDotInterface.ZIPBEACON_DOT_CHARACTERISTIC_3_LENGTH;
        System.arraycopy(configBuffer,payloadIndexInValue,characteristic4Value,0,ZipBeaconDotInterface.ZIPBEACON_DOT_CHARACTERISTIC_4_LENGTH);
    }

    private void marshallAltIBeaconValues() {
        configBuffer[payloadIndexInValue++] = ZipBeaconDotInterface.PAYLOAD_LENGTH_ALT_IBEACON;
        configBuffer[payloadIndexInValue++] = ZipBeaconDotInterface.PAYLOAD_TYPE_ALT_IBEACON;

        byte[] iBeaconPayload = beacon.getIBeaconPayload();

        // The first 20 bytes of the beacon's iBeacon payload are copied as a 16-byte block and
        // then a 4-byte block; the unmarshaller reads those 4 bytes as big-endian major and minor.
        System.arraycopy(iBeaconPayload, 0, configBuffer, payloadIndexInValue, 16);
        payloadIndexInValue += 16;
        System.arraycopy(iBeaconPayload, 16, configBuffer, payloadIndexInValue, 4);
        payloadIndexInValue += 4;
        configBuffer[payloadIndexInValue++] = beacon.getIBeaconCalibratedPower();
    }

    private void marshallEddystoneUIDValues() {
        configBuffer[payloadIndexInValue++] = ZipBeaconDotInterface.PAYLOAD_LENGTH_ZIPBEACON_UID;
        configBuffer[payloadIndexInValue++] = ZipBeaconDotInterface.PAYLOAD_TYPE_ZIPBEACON_UID;
        configBuffer[payloadIndexInValue++] = beacon.getZipBeaconCalibratedPower();

        byte[] namespaceID = beacon.getNamespaceID();
        // Namespace and instance are copied at whatever lengths the beacon returns, while the
        // length byte 18 written above fits only 10- and 6-byte arrays.
        System.arraycopy(namespaceID, 0, configBuffer, payloadIndexInValue, namespaceID.length);
        payloadIndexInValue += namespaceID.length;

        byte[] instanceID = beacon.getInstanceID();
        System.arraycopy(instanceID, 0, configBuffer, payloadIndexInValue, instanceID.length);
        payloadIndexInValue += instanceID.length;
    }

    private void marshallEddystoneURLValues() {
        byte[] encodedURL = beacon.getEncodedURL();
        int encodedURLLength = Math.min(encodedURL.length, ZIPBEACON_DOT_MAX_URL_LENGTH);

        // The length byte counts the type byte, the power byte and the URL, so a 15-byte encoded
        // URL gives 17.
        configBuffer[payloadIndexInValue++] = (byte) (encodedURLLength + 2);
        configBuffer[payloadIndexInValue++] = ZipBeaconDotInterface.PAYLOAD_TYPE_ZIPBEACON_URL;
        configBuffer[payloadIndexInValue++] = beacon.getZipBeaconCalibratedPower();

        System.arraycopy(encodedURL, 0, configBuffer, payloadIndexInValue, encodedURLLength);
        payloadIndexInValue += encodedURLLength;
    }

    /**
     * The getters return the internal arrays themselves, so a caller that edits one changes what
     * later calls return.
     */
    public byte[] getCharacteristic0Value() {
        return characteristic0Value;
    }

    public byte[] getCharacteristic2Value() {
        return characteristic2Value;
    }

    public byte[] getCharacteristic3Value() {
        return characteristic3Value;
    }

    public byte[] getCharacteristic4Value() {
        return characteristic4Value;
    }
}
