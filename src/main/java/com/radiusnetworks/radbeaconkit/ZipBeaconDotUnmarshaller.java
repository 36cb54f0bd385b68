/*
 * Reassembles the bytes read from a RadBeacon Dot into two buffers and copies the values they hold
 * onto a RadBeacon. The constructor builds a 12-byte static configuration from the given static
 * bytes followed by the power and type-flag bytes of the advertising config. It then joins the
 * rest of the advertising bytes and the other two reads into one payload list. initializeBeacon
 * sets the model, version and beacon types, resets every payload-backed field and walks the
 * length-prefixed payloads, so any payload missing from the read leaves its fields cleared.
 */
package com.radiusnetworks.radbeaconkit;

import java.nio.ByteBuffer;

/**
 * Parses values read from a RadBeacon Dot and initializes a RadBeacon object with values read
 * from the beacon.
 *
 */
public class ZipBeaconDotUnmarshaller {
    private static final byte STATIC_CONFIG_ADVERTISING_RATE_MASK = (byte) 0xF0;
    private static final byte STATIC_CONFIG_TRANSMIT_POWER_MASK = 0x0F;
    /**
     * These indices assume a 10-byte static config, so that index 10 holds byte 0 of the
     * advertising config and index 11 its byte 1, the beacon-type flags.
     */
    private static final int  STATIC_CONFIG_ADVERTISING_RATE_TRANSMIT_POWER_INDEX = 10;
    private static final int  STATIC_CONFIG_OPTIONS_BEACON_TYPES_INDEX = 11;
    private static final byte STATIC_CONFIG_BEACON_TYPES_MASK = 0x0F;
    private static final int STATIC_CONFIG_MAJOR_VERSION_INDEX = 0x01;
    private static final int STATIC_CONFIG_MINOR_VERSION_INDEX = 0x02;

    private static final int STATIC_CONFIG_LENGTH = 12;
    /**
     * The first two advertising-config bytes are header (power and flags), not payload.
     */
    private static final int STATIC_CONFIG_CHARACTERISTIC2_LENGTH = 2;

    private static final int PAYLOAD_LENGTH_INDEX = 0;
    private static final int PAYLOAD_TYPE_INDEX = 1;


    private static final int PAYLOAD_ALT_IBEACON_UUID_INDEX = 2;
    private static final int PAYLOAD_ALT_IBEACON_MAJOR_INDEX = 18;
    private static final int PAYLOAD_ALT_IBEACON_MINOR_INDEX = 20;

    private static final int PAYLOAD_ZIPBEACON_POWER_INDEX = 2;
    private static final int PAYLOAD_ZIPBEACON_UID_NAMESPACE_ID_INDEX = 3;
    private static final int PAYLOAD_ZIPBEACON_UID_INSTANCE_ID_INDEX = 13;
    /**
     * The URL has no fixed length: it runs from index 3, just after the power byte at 2, to the
     * payload's end.
     */
    private static final int PAYLOAD_ZIPBEACON_URL_INDEX = PAYLOAD_TYPE_INDEX + 2;

    private byte[] staticConfiguration = new byte[STATIC_CONFIG_LENGTH];
    private byte[] payloads;

    public ZipBeaconDotUnmarshaller(byte[] staticConfig, byte[] advertisingConfig, byte[] zipBeaconConfig, byte[] zipBeaconData) {
        // Expects 10 bytes: longer input makes the next copy run past the 12-byte array and throw,
        // and shorter input leaves the two header bytes below index 11.
        System.arraycopy(staticConfig, 0, staticConfiguration, 0, staticConfig.length);
        System.arraycopy(advertisingConfig, 0, staticConfiguration, staticConfig.length, STATIC_CONFIG_CHARACTERISTIC2_LENGTH);

        // With reads of 20, 20 and 12 bytes this is 18 + 20 + 12 = 50 bytes, the marshaller's
        // 52-byte buffer without its two header bytes.
        payloads = new byte[advertisingConfig.length + zipBeaconConfig.length + zipBeaconData.length - STATIC_CONFIG_CHARACTERISTIC2_LENGTH];
        int payloadOffset = advertisingConfig.length - STATIC_CONFIG_CHARACTERISTIC2_LENGTH;
        System.arraycopy(advertisingConfig, STATIC_CONFIG_CHARACTERISTIC2_LENGTH, payloads, 0, payloadOffset);
        System.arraycopy(zipBeaconConfig, 0, payloads, payloadOffset, zipBeaconConfig.length);
        System.arraycopy(zipBeaconData, 0, payloads, payloadOffset + zipBeaconConfig.length, zipBeaconData.length);
    }

    /**
     * Clearing must come between the other two steps so that types absent from the payloads don't
     * keep values from an earlier read.
     */
    public void initializeBeacon(RadBeacon beacon) {
        parseStaticConfiguration(beacon);
        clearPayloadValues(beacon);
        parsePayloads(beacon);
    }

    private void parseStaticConfiguration(RadBeacon beacon) {
        beacon.setModel("RadBeacon Dot");
        // Version bytes are signed, so %d prints a byte above 127 as a negative number; bytes 3
        // and 1 give "3.1".
        beacon.setVersion(String.format("%d.%d", staticConfiguration[STATIC_CONFIG_MAJOR_VERSION_INDEX], staticConfiguration[STATIC_CONFIG_MINOR_VERSION_INDEX]));

        // The beacon interval and transmit power aren't used.
        byte advertisingRateTransmitPower = staticConfiguration[STATIC_CONFIG_ADVERTISING_RATE_TRANSMIT_POWER_INDEX];

        // Only the low four flag bits are kept: iBeacon 1, AltBeacon 2, UID 4 and URL 8.
        byte beaconTypes = (byte) (staticConfiguration[STATIC_CONFIG_OPTIONS_BEACON_TYPES_INDEX] & STATIC_CONFIG_BEACON_TYPES_MASK);
        beacon.setBeaconTypes(beaconTypes);
    }

    private void clearPayloadValues(RadBeacon beacon) {
        clearZipBeaconUIDValues(beacon);
        clearZipBeaconURLValues(beacon);
        clearAltIBeaconValues(beacon);
    }

    private void clearZipBeaconUIDValues(RadBeacon beacon) {
        beacon.setNamespaceID(null);
        beacon.setInstanceID(null);
        beacon.setZipBeaconCalibratedPower((byte) 0);
    }

    private void clearZipBeaconURLValues(RadBeacon beacon) {
        beacon.setEncodedURL(null);
    }

    private void clearAltIBeaconValues(RadBeacon beacon) {
        beacon.setUUIDString(null);
        beacon.setMajor((short) 0);
        beacon.setMinor((short) 0);
        beacon.setIBeaconCalibratedPower((byte) 0);
    }

    private void parsePayloads(RadBeacon beacon) {
        // Zero padding after the last payload ends the walk, and so does a length byte above 127,
        // which reads as negative.
        int index = 0;

        // Each payload starts with its length byte (excluding itself); a non-positive length ends the list
        while ((index < payloads.length) && (payloads[index] > 0)) {
            byte[] payloadBytes = payloads;

            int payloadLength = payloadBytes[index];
            // A payload whose declared length runs past the buffer stops parsing; length 22 at
            // index 40 of a 50-byte buffer needs 23 bytes but only 10 remain.
            if (payloadLength + 1 > payloadBytes.length - index) {
                break;
            }
            if (payloadLength > 0) {
                // Copy the payload into a byte array
                byte[] payload = new byte[payloadLength + 1];
                // The copy keeps the length byte, so inside payload the type is at 1 and data
                // starts at 2, matching the index constants.
                System.arraycopy(payloadBytes, index, payload, 0, payload.length);

                // Moves past the length byte and the body: a UID payload with length 18 advances
                // index by 19.
                index += payload.length;

                byte payloadType = payload[PAYLOAD_TYPE_INDEX];

                // Payloads of other types are skipped; the index advance above has already
                // consumed their bytes.
                switch (payloadType) {
                    case ZipBeaconDotInterface.PAYLOAD_TYPE_ALT_IBEACON:
                        parseAltIBeaconPayload(beacon, payload);
                        break;
                    case ZipBeaconDotInterface.PAYLOAD_TYPE_ZIPBEACON_UID:
                        parseZipBeaconUIDPayload(beacon, payload);
                        break;
                    case ZipBeaconDotInterface.PAYLOAD_TYPE_ZIPBEACON_URL:
                        parseZipBeaconURLPayload(beacon, payload);
                        break;
                }
            }
        }
    }

    private void parseZipBeaconUIDPayload(RadBeacon beacon, byte[] payload) {
        // A UID payload needs 19 bytes: length, type, power, 10 namespace bytes at 3 to 12 and 6
        // instance bytes at 13 to 18; a shorter one leaves the cleared values.
        if (payload.length < PAYLOAD_ZIPBEACON_UID_INSTANCE_ID_INDEX + 6) {
            return;
        }
        byte[] namespaceID = new byte[10];
        System.arraycopy(payload, PAYLOAD_ZIPBEACON_UID_NAMESPACE_ID_INDEX, namespaceID, 0, 10);
        beacon.setNamespaceID(namespaceID);

        byte[] instanceID = new byte[6];
        System.arraycopy(payload, PAYLOAD_ZIPBEACON_UID_INSTANCE_ID_INDEX, instanceID, 0, 6);
        beacon.setInstanceID(instanceID);

        beacon.setZipBeaconCalibratedPower(payload[PAYLOAD_ZIPBEACON_POWER_INDEX]);
    }

    private void parseZipBeaconURLPayload(RadBeacon beacon, byte[] payload) {
        // Only payloads shorter than 3 bytes are rejected; a 3-byte one yields an empty URL and
        // still sets the power.
        if (payload.length < PAYLOAD_ZIPBEACON_URL_INDEX) {
            return;
        }
        // Everything after the length, type and power bytes is the URL: length byte 17 gives an
        // 18-byte payload and a 15-byte URL.
        byte[] encodedURLbytes = new byte[payload.length - 3];
        System.arraycopy(payload, PAYLOAD_ZIPBEACON_URL_INDEX, encodedURLbytes, 0, encodedURLbytes.length);
        beacon.setEncodedURL(encodedURLbytes);

        beacon.setZipBeaconCalibratedPower(payload[PAYLOAD_ZIPBEACON_POWER_INDEX]);
    }

    private void parseAltIBeaconPayload(RadBeacon beacon, byte[] payload) {
        // Needs 23 bytes, through the power byte at 22, matching the length byte 22 the marshaller
        // writes.
        if (payload.length < PAYLOAD_ALT_IBEACON_MAJOR_INDEX + 5) {
            return;
        }
        byte[] uuidBytes = new byte[16];
        System.arraycopy(payload, PAYLOAD_ALT_IBEACON_UUID_INDEX, uuidBytes, 0, uuidBytes.length);

        // The view starts at 18 and reads big-endian, ByteBuffer's default: major from 18 to 19,
        // minor from 20 to 21, power at 22.
        ByteBuffer bb = ByteBuffer.wrap(payload, PAYLOAD_ALT_IBEACON_MAJOR_INDEX, 5);
        short major = bb.getShort();
        short minor = bb.getShort();
        byte power = bb.get();

        beacon.setIBeaconPayload(uuidBytes, major, minor);
        beacon.setIBeaconCalibratedPower(power);
    }
}
