/*
 * Holds what is known about one configurable beacon, filled from three sources: a raw BLE
 * advertisement parsed one AD structure at a time, ranged Beacon objects from the beacon library
 * merged in over time, and values that configuration code sets through the accessors. The
 * radBeaconType found from advertised service UUIDs picks which tables of advertising intervals
 * and transmit powers apply. beaconTypes is a bit set of the frame kinds seen: 1 iBeacon, 2
 * AltBeacon, 4 Eddystone UID, 8 Eddystone URL. Copies and Android parcels both go through
 * writeToParcel and the Parcel constructor, which must read the fields in exactly the order they
 * are written.
 */
package com.radiusnetworks.radbeaconkit;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.utils.UrlBeaconUrlCompressor;

import java.net.MalformedURLException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

/**
 * A configurable beacon: what its advertisements or ranged frames show, and the settings that a
 * read fills in and an update writes back. Two beacons are equal when their hardware addresses
 * are.
 */
public class RadBeacon implements Parcelable {

    /**
     * The beacon families the kit can configure, each recognised by the configuration service it
     * advertises and offers.
     */
    public enum RadBeaconType {
        RADBEACON_V1("0000AAB0-0000-1000-8000-00805F9B34FB"),
        RADBEACON_V32("0000AAB1-0000-1000-8000-00805F9B34FB"),
        RADBEACON_DOT_V11("0000AAB2-0000-1000-8000-00805F9B34FB"),
        RADBEACON_DOT("F02D2E13-E630-4A8D-A381-3A55ACA95823"),
        RADBEACON_G_DOT("F0FD2E13-E630-4A8D-A381-3A55ACA95823"),
        RADBEACON_X4S("890F5A8F-C586-4191-B002-35EEC9770000"),
        RADBEACON_E(RadBeaconEInterface.RADBEACON_E_CONFIGURATION_SERVICE_UUID128),
        /**
         * This family has two service UUIDs, and forServiceUUID matches either of them.
         */
        KST_ALT_BEACON("09863C4A-C6C1-48DD-BFB3-65F928D694B7", "00004F81-0000-1000-8000-00805F9B34FB"),
        /**
         * UNKNOWN has no UUIDs, so forServiceUUID returns it only as the fallback, never as a
         * match.
         */
        UNKNOWN();

        private final UUID[] serviceUUIDs;

        RadBeaconType(String... serviceUUIDs) {
            // Parsed once when the enum is initialised; a malformed string here makes that
            // initialisation fail.
            this.serviceUUIDs = new UUID[serviceUUIDs.length];
            for (int i = 0; i < serviceUUIDs.length; i++) {
                this.serviceUUIDs[i] = UUID.fromString(serviceUUIDs[i]);
            }
        }

        /**
         * Callers receive the enum's own array, so writing into it changes it for every later use.
         */
        public UUID[] getServiceUUIDs() {
            return serviceUUIDs;
        }

        public boolean isKST() {
            return this == KST_ALT_BEACON;
        }

        /** The family whose configuration service this is, or UNKNOWN. */
        public static RadBeaconType forServiceUUID(UUID uuid) {
            // Checks the families in declaration order and returns the first whose list contains
            // uuid.
            for (RadBeaconType type : values()) {
                if (Arrays.asList(type.serviceUUIDs).contains(uuid)) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }

    /** Advertising intervals in ms by index; index 0 is not used. Rates are 1000 / interval. */
    private static final short[] ADVERTISING_INTERVALS = {0, 1000, 500, 333, 250, 200, 167, 143, 125, 111, 100};
    /** V1 beacons advertise twice as often at each index. */
    private static final short[] V1_ADVERTISING_INTERVALS = {0, 500, 250, 167, 125, 100, 83, 71, 63, 56, 50};
    /** Transmit power in dBm by index: 16 steps from -23 to 3 for the USB beacons. */
    private static final byte[] USB_TRANSMIT_POWERS = {-23, -21, -20, -18, -16, -14, -12, -11, -9, -7, -5, -4, -2, 0, 2, 3};
    /** Transmit power in dBm by index: 8 steps from -18 to 3 for Dot and X4S beacons. */
    private static final byte[] DOT_TRANSMIT_POWERS = {-18, -15, -12, -9, -6, -3, 0, 3};
    /** Transmit power in dBm by position of a RadBeacon E slot's power list. */
    private static final byte[] RADBEACON_E_TRANSMIT_POWERS = {-40, -20, -16, -12, -8, -4, 0, 3, 4};

    /**
     * The 16-bit Eddystone UUID as the beacon library reports it from getServiceUuid; in raw
     * service data the same value appears as the bytes AA FE, which parseADStructure checks for.
     */
    private static final int EDDYSTONE_SERVICE_UUID = 0xfeaa;
    private static final int EDDYSTONE_UID_FRAME = 0x00;
    private static final int EDDYSTONE_URL_FRAME = 0x10;
    /**
     * Checked both as the library's beacon type code and as the two bytes after the company ID in
     * manufacturer data.
     */
    private static final int ALTBEACON_TYPE_CODE = 0xbeac;

    private String hardwareAddress;
    private String bluetoothDeviceName;
    /**
     * Stays UNKNOWN unless an advertised service UUID matches a known family or the setter is
     * used.
     */
    private RadBeaconType radBeaconType = RadBeaconType.UNKNOWN;
    private String name;
    private String model;
    private String version;
    private String deviceID;
    private byte batteryLevel;
    private byte batteryVoltage;
    private byte supportedActions;
    private byte modelOptions;
    private byte configOptions;
    private byte numSlots;
    /**
     * Parsing only ORs bits in, so a frame kind seen earlier stays set when later frames of other
     * kinds arrive.
     */
    private byte beaconTypes;
    private String uuidString;
    private short major;
    private short minor;
    /**
     * Copied from the iBeacon calibrated power whenever an iBeacon or AltBeacon frame is parsed.
     */
    private byte power;
    private byte iBeaconCalibratedPower;
    private byte eddystoneUIDCalibratedPower;
    private byte eddystoneURLCalibratedPower;
    private byte zipBeaconCalibratedPower;
    private byte[] namespaceID;
    private byte[] instanceID;
    private String url;
    /**
     * An index into the transmit power table for radBeaconType, or for KST the dBm value itself.
     */
    private byte transmitPowerIndex;
    /**
     * In ms; getAdvertisingIntervalIndex matches it to the nearest table entry.
     */
    private short advertisingInterval;
    private byte advertisingRate;
    private byte action;
    private byte[] cryptoChallenge;
    /**
     * Null until set; hasContainer and getSlotContainerSize allow null, but getSlot and insertSlot
     * need a list.
     */
    private ArrayList<RadBeaconEAdvSlot> slotContainer;
    /**
     * volatile, so a flag set on one thread is seen by another thread that polls isComplete.
     */
    private volatile boolean complete;

    public RadBeacon() {
    }

    /** A copy to edit, so that the original keeps what the beacon holds. */
    public RadBeacon(RadBeacon beacon) {
        // Round-trips through a parcel, so the copy gets new arrays and slot objects rebuilt by
        // the slot CREATOR instead of references shared with the original.
        this(parceled(beacon));
    }

    private static Parcel parceled(RadBeacon beacon) {
        Parcel parcel = Parcel.obtain();
        beacon.writeToParcel(parcel, 0);
        // Rewinds so that the Parcel constructor starts reading at the first field written.
        parcel.setDataPosition(0);
        return parcel;
    }

    /** A beacon seen by a scan, described by its advertisement. */
    public RadBeacon(BluetoothDevice device, byte[] scanRecord) {
        hardwareAddress = device.getAddress();
        bluetoothDeviceName = device.getName();
        parseScanRecord(scanRecord);
    }

    /** A beacon seen by the beacon library's ranging; only its address and frame are known. */
    public RadBeacon(Beacon beacon) {
        hardwareAddress = beacon.getBluetoothAddress();
        bluetoothDeviceName = beacon.getBluetoothName();
        // Starts from an empty beacon, so only the fields shown by this one frame are filled.
        mergeBeaconInformation(beacon);
    }

    /** Adds what a ranged frame of this beacon shows to what is already known. */
    public void mergeBeaconInformation(Beacon beacon) {
        // A ranged frame without a name keeps the name already known.
        if (beacon.getBluetoothName() != null) {
            bluetoothDeviceName = beacon.getBluetoothName();
        }
        // Eddystone frames are told apart by service UUID; any other frame with at least three
        // identifiers is taken as iBeacon or AltBeacon.
        if (beacon.getServiceUuid() == EDDYSTONE_SERVICE_UUID) {
            if (beacon.getBeaconTypeCode() == EDDYSTONE_UID_FRAME && beacon.getIdentifiers().size() >= 2) {
                namespaceID = beacon.getId1().toByteArray();
                instanceID = beacon.getId2().toByteArray();
                eddystoneUIDCalibratedPower = (byte) beacon.getTxPower();
                beaconTypes |= 4;
            } else if (beacon.getBeaconTypeCode() == EDDYSTONE_URL_FRAME) {
                // The URL identifier holds the compressed Eddystone form, which uncompress expands
                // back to text.
                url = UrlBeaconUrlCompressor.uncompress(beacon.getId1().toByteArray());
                eddystoneURLCalibratedPower = (byte) beacon.getTxPower();
                beaconTypes |= 8;
            }
        } else if (beacon.getIdentifiers().size() >= 3) {
            uuidString = beacon.getId1().toString();
            // Values up to 65535 are cast to short, so 40000 is stored as -25536, and the getters
            // return the signed value.
            major = (short) beacon.getId2().toInt();
            minor = (short) beacon.getId3().toInt();
            iBeaconCalibratedPower = (byte) beacon.getTxPower();
            power = iBeaconCalibratedPower;
            // The AltBeacon type code sets bit 2; any other code sets bit 1.
            beaconTypes |= beacon.getBeaconTypeCode() == ALTBEACON_TYPE_CODE ? 2 : 1;
        }
    }

    /**
     * Reads the AD structures of an advertisement: the local name, the configuration service
     * (whose service data starts with the battery level), iBeacon and AltBeacon manufacturer data
     * and Eddystone UID and URL frames.
     */
    private void parseScanRecord(byte[] scanRecord) {
        int index = 0;
        // Each AD structure is a length byte, a type byte and length - 1 data bytes; a zero length
        // byte marks the end of the used part of the record.
        while (scanRecord != null && index < scanRecord.length && scanRecord[index] > 0) {
            // Masked so that a length byte above 127 reads as a positive count.
            int length = scanRecord[index] & 0xFF;
            // Stops when a structure would run past the end: in a 31-byte record, a length of 30
            // at index 0 passes, while 31 breaks out of the loop.
            if (index + length >= scanRecord.length) {
                break;
            }
            int type = scanRecord[index + 1] & 0xFF;
            // The data runs from after the type byte up to, but not including, index + 1 + length.
            byte[] data = Arrays.copyOfRange(scanRecord, index + 2, index + 1 + length);
            parseADStructure(type, data);
            // Skips the length byte plus length bytes to reach the next structure.
            index += length + 1;
        }
    }

    private void parseADStructure(int type, byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        switch (type) {
            case 0x09: // Complete local name
                // A name that came from the device, or from an earlier structure, wins over this
                // one.
                if (bluetoothDeviceName == null) {
                    bluetoothDeviceName = new String(data);
                }
                break;
            case 0x07: // Complete list of 128-bit service UUIDs
                // Each 16-byte chunk is sent least-significant byte first, so uuidFromLittleEndian
                // reverses it.
                for (int i = 0; i + 16 <= data.length; i += 16) {
                    noteServiceUUID(uuidFromLittleEndian(data, i));
                }
                break;
            case 0x03: // Complete list of 16-bit service UUIDs
                for (int i = 0; i + 2 <= data.length; i += 2) {
                    // 16-bit UUIDs arrive low byte first; formatting data[i + 1] before data[i]
                    // gives the hex in reading order, so the bytes 34 12 give "1234". %02X prints
                    // a negative byte as its unsigned value.
                    noteServiceUUID(Utils.UUIDFrom16BitString(String.format("%02X%02X", data[i + 1], data[i])));
                }
                break;
            case 0x21: // Service data, 128-bit UUID
                // The battery level is data[16], the byte right after the 16 UUID bytes, and it is
                // taken only when the UUID belongs to a known family.
                if (data.length > 16 && noteServiceUUID(uuidFromLittleEndian(data, 0))) {
                    batteryLevel = data[16];
                }
                break;
            case 0x16: // Service data, 16-bit UUID
                // Service data for the Eddystone UUID, sent as AA FE, is passed on without those
                // two bytes; other 16-bit service data counts only for a known family, with the
                // battery level in the third byte.
                if (data.length >= 3 && (data[0] & 0xFF) == 0xAA && (data[1] & 0xFF) == 0xFE) {
                    parseEddystoneFrame(Arrays.copyOfRange(data, 2, data.length));
                } else if (data.length > 2 && noteServiceUUID(Utils.UUIDFrom16BitString(String.format("%02X%02X", data[1], data[0])))) {
                    batteryLevel = data[2];
                }
                break;
            case 0xFF: // Manufacturer specific data
                // Manufacturer data: two company ID bytes, then a two-byte type read big-endian;
                // 0x0215 is followed from offset 4 by 16 UUID bytes, major, minor and power, which
                // makes 25 bytes in all.
                if (data.length >= 25 && buffer.getShort(2) == 0x0215) {
                    parseIdentifiers(data, 4, (byte) 1);
                } else if (data.length >= 26 && (buffer.getShort(2) & 0xFFFF) == ALTBEACON_TYPE_CODE) {
                    parseIdentifiers(data, 4, (byte) 2);
                }
                break;
        }
    }

    private void parseIdentifiers(byte[] data, int offset, byte beaconType) {
        // 21 bytes from offset: 16 UUID, 2 major, 2 minor and 1 calibrated power. wrap sets the
        // position to offset, so the relative reads below start there.
        ByteBuffer buffer = ByteBuffer.wrap(data, offset, 21);
        byte[] uuid = new byte[16];
        buffer.get(uuid);
        uuidString = Utils.UUIDFromBytes(uuid).toString();
        // ByteBuffer reads big-endian by default.
        major = buffer.getShort();
        minor = buffer.getShort();
        iBeaconCalibratedPower = buffer.get();
        power = iBeaconCalibratedPower;
        beaconTypes |= beaconType;
    }

    private void parseEddystoneFrame(byte[] frame) {
        // UID frame: type, calibrated power, 10 namespace bytes at 2 to 11 and 6 instance bytes at
        // 12 to 17, so at least 18 bytes; frame has at least one byte because the caller required
        // three bytes of service data.
        if ((frame[0] & 0xFF) == EDDYSTONE_UID_FRAME && frame.length >= 18) {
            eddystoneUIDCalibratedPower = frame[1];
            namespaceID = Arrays.copyOfRange(frame, 2, 12);
            instanceID = Arrays.copyOfRange(frame, 12, 18);
            beaconTypes |= 4;
        } else if ((frame[0] & 0xFF) == EDDYSTONE_URL_FRAME && frame.length >= 3) {
            eddystoneURLCalibratedPower = frame[1];
            url = UrlBeaconUrlCompressor.uncompress(Arrays.copyOfRange(frame, 2, frame.length));
            beaconTypes |= 8;
        }
    }

    /**
     * Returns whether uuid belongs to a known family and records that family; when an
     * advertisement names several, the last match wins.
     */
    private boolean noteServiceUUID(UUID uuid) {
        RadBeaconType type = RadBeaconType.forServiceUUID(uuid);
        if (type != RadBeaconType.UNKNOWN) {
            radBeaconType = type;
            return true;
        }
        return false;
    }

    private static UUID uuidFromLittleEndian(byte[] data, int offset) {
        byte[] bytes = new byte[16];
        for (int i = 0; i < 16; i++) {
            // Byte 15 of the source becomes byte 0, reversing the wire's little-endian order.
            bytes[i] = data[offset + 15 - i];
        }
        return Utils.UUIDFromBytes(bytes);
    }

    /** Whether an advertisement names the configuration service of a family the kit knows. */
    public static boolean mightBeARadBeacon(BluetoothDevice device, byte[] scanRecord) {
        // Builds a throwaway beacon only to run the parser; the device's address and name are
        // read, so device must not be null.
        return new RadBeacon(device, scanRecord).radBeaconType != RadBeaconType.UNKNOWN;
    }

    /** Whether the advertisement carried identifiers to list. */
    public boolean hasValidData() {
        // Needs an address, plus either iBeacon or AltBeacon identifiers or Eddystone data.
        return hardwareAddress != null && (uuidString != null || hasEddystoneData());
    }

    public boolean hasEddystoneData() {
        return namespaceID != null || url != null;
    }

    public boolean isBroadcastingEddystone() {
        // True when the UID bit (4) or the URL bit (8) is set; for example 0b1001, iBeacon plus
        // URL, gives true.
        return (beaconTypes & (4 | 8)) != 0;
    }

    /** The families configured as Eddystone beacons on their own screen. */
    public boolean isEddystone() {
        return radBeaconType == RadBeaconType.RADBEACON_G_DOT;
    }

    public boolean isRadBeaconDot() {
        return radBeaconType == RadBeaconType.RADBEACON_DOT || radBeaconType == RadBeaconType.RADBEACON_DOT_V11
                || radBeaconType == RadBeaconType.RADBEACON_G_DOT;
    }

    /** KST beacons take a 4-digit passcode, the others an 8-digit PIN. */
    public int pinLength() {
        return radBeaconType.isKST() ? 4 : 8;
    }

    //--- Tables

    public static short[] getAdvertisingIntervals(RadBeaconType type) {
        return type == RadBeaconType.RADBEACON_V1 ? V1_ADVERTISING_INTERVALS : ADVERTISING_INTERVALS;
    }

    /**
     * Index 0 stays 0.0 so that the unused 0 interval is never divided by. For example 333 ms
     * gives 1000 / 333 ≈ 3.003, rounded to 3, and the V1 interval of 167 ms gives 5.99, rounded to
     * 6.
     */
    public static double[] getAdvertisingRates(RadBeaconType type) {
        short[] intervals = getAdvertisingIntervals(type);
        double[] rates = new double[intervals.length];
        for (int i = 1; i < intervals.length; i++) {
            rates[i] = Math.round(1000.0 / intervals[i]);
        }
        return rates;
    }

    public static short getAdvertisingIntervalForIndex(short index, RadBeaconType type) {
        short[] intervals = getAdvertisingIntervals(type);
        // Out-of-range indexes are clamped: 15 gives the last entry, 100 ms, and -1 gives index 0,
        // the unused 0.
        return intervals[Math.max(0, Math.min(index, intervals.length - 1))];
    }

    /** The index whose interval is nearest to the beacon's, at least 1. */
    public int getAdvertisingIntervalIndex() {
        short[] intervals = getAdvertisingIntervals(radBeaconType);
        // Ties keep the lower index, because only a strictly smaller distance replaces best. 300
        // ms is 33 from 333 and 50 from 250, giving index 3; an unset interval of 0 gives index
        // 10.
        int best = 1;
        for (int i = 1; i < intervals.length; i++) {
            if (Math.abs(intervals[i] - advertisingInterval) < Math.abs(intervals[best] - advertisingInterval)) {
                best = i;
            }
        }
        return best;
    }

    private static byte[] transmitPowers(RadBeaconType type) {
        // Dot-family and X4S beacons use the 8-step table; every other type, including UNKNOWN and
        // RADBEACON_E, falls through to the 16-step table.
        switch (type) {
            case RADBEACON_DOT:
            case RADBEACON_DOT_V11:
            case RADBEACON_G_DOT:
            case RADBEACON_X4S:
                return DOT_TRANSMIT_POWERS;
            default:
                return USB_TRANSMIT_POWERS;
        }
    }

    /** KST beacons take the power in dBm itself as their index. */
    public static short getTransmitPowerForIndex(byte index, RadBeaconType type) {
        if (type.isKST()) {
            return index;
        }
        byte[] powers = transmitPowers(type);
        // The index is clamped into the table, so with the Dot table index 10 gives 3 dBm.
        return powers[Math.max(0, Math.min(index, powers.length - 1))];
    }

    public short getTransmitPower() {
        return getTransmitPowerForIndex(transmitPowerIndex, radBeaconType);
    }

    public static int getIndexFromTransmitPower(byte txPower) {
        // Only an exact match counts; a power that is not in the list, such as -10, maps to
        // position 0.
        for (int i = 0; i < RADBEACON_E_TRANSMIT_POWERS.length; i++) {
            if (RADBEACON_E_TRANSMIT_POWERS[i] == txPower) {
                return i;
            }
        }
        return 0;
    }

    public static byte getTransmitPowerFromIndex(int index) {
        // Clamped, so 9 or more gives 4 dBm and a negative index gives -40.
        return RADBEACON_E_TRANSMIT_POWERS[Math.max(0, Math.min(index, RADBEACON_E_TRANSMIT_POWERS.length - 1))];
    }

    //--- Slots (RadBeacon E)

    public boolean hasContainer() {
        return slotContainer != null;
    }

    public ArrayList<RadBeaconEAdvSlot> getSlotContainer() {
        return slotContainer;
    }

    public void setSlotContainer(ArrayList<RadBeaconEAdvSlot> slotContainer) {
        this.slotContainer = slotContainer;
    }

    public int getSlotContainerSize() {
        return slotContainer == null ? 0 : slotContainer.size();
    }

    public RadBeaconEAdvSlot getSlot(byte index) {
        // Needs a container that already holds index.
        return slotContainer.get(index);
    }

    public void insertSlot(byte index, RadBeaconEAdvSlot slot) {
        // Pads with nulls up to index, so inserting at 3 into an empty list gives [null, null,
        // null, slot].
        while (slotContainer.size() <= index) {
            slotContainer.add(null);
        }
        slotContainer.set(index, slot);
    }

    //--- Accessors

    public String getHardwareAddress() {
        return hardwareAddress;
    }

    public void setHardwareAddress(String hardwareAddress) {
        this.hardwareAddress = hardwareAddress;
    }

    public String getBluetoothDeviceName() {
        return bluetoothDeviceName;
    }

    public RadBeaconType getRadBeaconType() {
        return radBeaconType;
    }

    public void setRadBeaconType(RadBeaconType radBeaconType) {
        this.radBeaconType = radBeaconType;
    }

    public String getName() {
        return name;
    }

    /** The configured name is also the name the beacon advertises. */
    public void setName(String name) {
        this.name = name;
        if (name != null) {
            this.bluetoothDeviceName = name;
        }
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public byte getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(byte batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setBatteryVoltage(byte batteryVoltage) {
        this.batteryVoltage = batteryVoltage;
    }

    public byte getSupportedActions() {
        return supportedActions;
    }

    public void setSupportedActions(byte supportedActions) {
        this.supportedActions = supportedActions;
    }

    /** V1 beacons advertise iBeacon only; the others iBeacon and AltBeacon. */
    public byte getSupportedBeaconTypes() {
        return (byte) (radBeaconType == RadBeaconType.RADBEACON_V1 ? 1 : 3);
    }

    public void setModelOptions(byte modelOptions) {
        this.modelOptions = modelOptions;
    }

    public void setConfigOptions(byte configOptions) {
        this.configOptions = configOptions;
    }

    public void setNumSlots(byte numSlots) {
        this.numSlots = numSlots;
    }

    public byte getNumSlots() {
        return numSlots;
    }

    public byte getBeaconTypes() {
        return beaconTypes;
    }

    public void setBeaconTypes(byte beaconTypes) {
        this.beaconTypes = beaconTypes;
    }

    public String getUUIDString() {
        return uuidString;
    }

    public void setUUIDString(String uuidString) {
        this.uuidString = uuidString;
    }

    public short getMajor() {
        return major;
    }

    public void setMajor(short major) {
        this.major = major;
    }

    public short getMinor() {
        return minor;
    }

    public void setMinor(short minor) {
        this.minor = minor;
    }

    public byte getPower() {
        return power;
    }

    public void setPower(byte power) {
        this.power = power;
    }

    public byte getIBeaconCalibratedPower() {
        return iBeaconCalibratedPower;
    }

    public void setIBeaconCalibratedPower(byte iBeaconCalibratedPower) {
        this.iBeaconCalibratedPower = iBeaconCalibratedPower;
    }

    public byte getEddystoneUIDCalibratedPower() {
        return eddystoneUIDCalibratedPower;
    }

    public void setEddystoneUIDCalibratedPower(byte eddystoneUIDCalibratedPower) {
        this.eddystoneUIDCalibratedPower = eddystoneUIDCalibratedPower;
    }

    public byte getEddystoneURLCalibratedPower() {
        return eddystoneURLCalibratedPower;
    }

    public void setEddystoneURLCalibratedPower(byte eddystoneURLCalibratedPower) {
        this.eddystoneURLCalibratedPower = eddystoneURLCalibratedPower;
    }

    public byte getZipBeaconCalibratedPower() {
        return zipBeaconCalibratedPower;
    }

    public void setZipBeaconCalibratedPower(byte zipBeaconCalibratedPower) {
        this.zipBeaconCalibratedPower = zipBeaconCalibratedPower;
    }

    /** The 16 UUID bytes followed by major and minor, big-endian. */
    public byte[] getIBeaconPayload() {
        // 20 bytes: the 16 UUID bytes from uuidString, then major and minor at 2 bytes each.
        ByteBuffer buffer = ByteBuffer.allocate(20);
        buffer.put(Utils.bytesFromUUIDString(uuidString));
        buffer.putShort(major);
        buffer.putShort(minor);
        return buffer.array();
    }

    public void setIBeaconPayload(byte[] uuid, short major, short minor) {
        this.uuidString = Utils.UUIDFromBytes(uuid).toString();
        this.major = major;
        this.minor = minor;
    }

    public byte[] getNamespaceID() {
        return namespaceID;
    }

    public void setNamespaceID(byte[] namespaceID) {
        this.namespaceID = namespaceID;
    }

    /** The namespace as hex, or empty when there is none. */
    public String getNamespaceString() {
        return namespaceID == null ? "" : Utils.bytesToHex(namespaceID);
    }

    public byte[] getInstanceID() {
        return instanceID;
    }

    public void setInstanceID(byte[] instanceID) {
        this.instanceID = instanceID;
    }

    /** Keeps the low 6 bytes of the value, big-endian. */
    public void setInstanceID(long instanceID) {
        // Writes the long as 8 big-endian bytes and drops the top two, so 0x0102030405060708 keeps
        // 03 04 05 06 07 08.
        this.instanceID = Arrays.copyOfRange(ByteBuffer.allocate(8).putLong(instanceID).array(), 2, 8);
    }

    public long getInstanceIDLong() {
        long value = 0;
        if (instanceID != null) {
            for (byte b : instanceID) {
                // Folds the bytes in big-endian order, masking each one against sign extension: 00
                // 00 00 00 01 FF gives 0x1FF = 511.
                value = (value << 8) | (b & 0xFF);
            }
        }
        return value;
    }

    public String getURL() {
        return url;
    }

    public void setURL(String url) {
        this.url = url;
    }

    /** The URL in Eddystone's compressed form, or an empty array when it cannot be encoded. */
    public byte[] getEncodedURL() {
        try {
            return url == null ? new byte[0] : UrlBeaconUrlCompressor.compress(url);
        } catch (MalformedURLException e) {
            return new byte[0];
        }
    }

    public void setEncodedURL(byte[] encodedURL) {
        this.url = encodedURL == null ? null : UrlBeaconUrlCompressor.uncompress(encodedURL);
    }

    public byte getTransmitPowerIndex() {
        return transmitPowerIndex;
    }

    public void setTransmitPowerIndex(byte transmitPowerIndex) {
        this.transmitPowerIndex = transmitPowerIndex;
    }

    public short getAdvertisingInterval() {
        return advertisingInterval;
    }

    public void setAdvertisingInterval(short advertisingInterval) {
        this.advertisingInterval = advertisingInterval;
    }

    public byte getAdvertisingRate() {
        return advertisingRate;
    }

    public void setAdvertisingRate(byte advertisingRate) {
        this.advertisingRate = advertisingRate;
    }

    /** The action that the next apply asks the beacon for. */
    public int GetAction() {
        // Masked so that an action byte of 0x80 reads as 128, not -128.
        return action & 0xFF;
    }

    public void SetAction(byte action) {
        this.action = action;
    }

    public byte[] getCryptoChallenge() {
        return cryptoChallenge;
    }

    public void setCryptoChallenge(byte[] cryptoChallenge) {
        this.cryptoChallenge = cryptoChallenge;
    }

    /** Set by an operation once it has its result. */
    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    @Override
    public boolean equals(Object other) {
        // Only the address counts, so a scanned beacon and a configured copy of the same device
        // compare equal.
        return other instanceof RadBeacon && hardwareAddress != null
                && hardwareAddress.equals(((RadBeacon) other).hardwareAddress);
    }

    @Override
    public int hashCode() {
        // Derived from the same field as equals, so equal beacons get equal hash codes.
        return hardwareAddress == null ? 0 : hardwareAddress.hashCode();
    }

    //--- Parcelable

    protected RadBeacon(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them; adding a field means
        // changing both methods in step.
        hardwareAddress = in.readString();
        bluetoothDeviceName = in.readString();
        // valueOf needs the enum name exactly as writeToParcel wrote it.
        radBeaconType = RadBeaconType.valueOf(in.readString());
        name = in.readString();
        model = in.readString();
        version = in.readString();
        deviceID = in.readString();
        uuidString = in.readString();
        url = in.readString();
        // The 15 single-byte fields travel as one array and are unpacked by position, in the order
        // they were packed.
        byte[] bytes = in.createByteArray();
        batteryLevel = bytes[0];
        batteryVoltage = bytes[1];
        supportedActions = bytes[2];
        modelOptions = bytes[3];
        configOptions = bytes[4];
        numSlots = bytes[5];
        beaconTypes = bytes[6];
        power = bytes[7];
        iBeaconCalibratedPower = bytes[8];
        eddystoneUIDCalibratedPower = bytes[9];
        eddystoneURLCalibratedPower = bytes[10];
        zipBeaconCalibratedPower = bytes[11];
        transmitPowerIndex = bytes[12];
        advertisingRate = bytes[13];
        action = bytes[14];
        // The shorts were widened to int on write and are narrowed back here.
        major = (short) in.readInt();
        minor = (short) in.readInt();
        advertisingInterval = (short) in.readInt();
        namespaceID = in.createByteArray();
        instanceID = in.createByteArray();
        cryptoChallenge = in.createByteArray();
        // Slots are rebuilt through the slot class's CREATOR; a null container written out comes
        // back as null.
        slotContainer = in.createTypedArrayList(RadBeaconEAdvSlot.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(hardwareAddress);
        dest.writeString(bluetoothDeviceName);
        dest.writeString(radBeaconType.name());
        dest.writeString(name);
        dest.writeString(model);
        dest.writeString(version);
        dest.writeString(deviceID);
        dest.writeString(uuidString);
        dest.writeString(url);
        // The packing order must match the bytes[0] to bytes[14] reads in the Parcel constructor.
        dest.writeByteArray(new byte[]{batteryLevel, batteryVoltage, supportedActions, modelOptions, configOptions,
                numSlots, beaconTypes, power, iBeaconCalibratedPower, eddystoneUIDCalibratedPower,
                eddystoneURLCalibratedPower, zipBeaconCalibratedPower, transmitPowerIndex, advertisingRate, action});
        dest.writeInt(major);
        dest.writeInt(minor);
        dest.writeInt(advertisingInterval);
        dest.writeByteArray(namespaceID);
        dest.writeByteArray(instanceID);
        dest.writeByteArray(cryptoChallenge);
        dest.writeTypedList(slotContainer);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild beacons from parcels, for example when a beacon is passed in an
     * Intent.
     */
    public static final Creator<RadBeacon> CREATOR = new Creator<RadBeacon>() {
        @Override
        public RadBeacon createFromParcel(Parcel in) {
            return new RadBeacon(in);
        }

        @Override
        public RadBeacon[] newArray(int size) {
            return new RadBeacon[size];
        }
    };
}
