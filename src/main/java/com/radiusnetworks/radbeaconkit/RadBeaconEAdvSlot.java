/*
 * Holds the settings of one advertising slot and carries them across Android Parcels. The slot
 * keeps generic fields (type, index, active flag, channels, transmit power, interval and raw
 * advertising data) beside identifier fields for several frame kinds: a 16-byte uuid with major
 * and minor, a 10-byte namespace and 6-byte instance id, a URL, and string forms kept apart from
 * the byte arrays. writeToParcel and the Parcel constructor must handle the fields in the same
 * order, and CREATOR connects that constructor to Android's Parcelable mechanism.
 */
package com.radiusnetworks.radbeaconkit;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.UUID;

public class RadBeaconEAdvSlot implements Parcelable{

    private byte slotBeaconType;
    private byte slotIndex;
    private byte active;
    private byte channels;
    private byte txPower;
    private int advInterval;
    /**
     * Starts empty and is held only as a copy; see getAdvData and setAdvData.
     */
    private byte[] advData = new byte[0];

    /**
     * Deprecated, yet still written to and read from parcels as part of the layout.
     */
    @Deprecated
    protected byte zipBeaconCalibratedPower;

    /**
     * Fixed at 16 bytes. setUuid copies into this array rather than replacing it, so the length
     * holds until unparcelling sizes it from the parcel.
     */
    private byte[] uuid = new byte[16];
    private int major;
    private int minor;

    /**
     * Sized at 10 and 6 bytes; their setters copy into these arrays the same way setUuid does.
     */
    private byte[] namespaceID = new byte[10];
    private byte[] instanceID = new byte[6];

    protected byte eddystoneUIDCalibratedPower;

    private String url;
    protected byte eddystoneURLCalibratedPower;

    private byte transmitPowerIndex;
    private short measuredPower;
    protected byte iBeaconCalibratedPower;

    /**
     * Defaults for the string forms. Nothing in this class converts between them and the byte
     * arrays, so setting one leaves the other as it was.
     */
    private String uuidString = "00112233-4455-6677-8899-AABBCCDDEEFF";
    private String namespaceIDString =  "00112233445566778899";
    private String instanceIDString = "AABBCCDDEEFF";


    public String getNamespaceIDString() {
        return namespaceIDString;
    }

    public void setNamespaceIDString(String namespaceIDString) {
        this.namespaceIDString = namespaceIDString;
    }

    public String getInstanceIDString() {
        return instanceIDString;
    }

    public void setInstanceIDString(String instanceIDString) {
        this.instanceIDString = instanceIDString;
    }

    public String getUUIDString(){
        return uuidString;
    }

    public void setUUIDString(String uuidString) {
        this.uuidString = uuidString;
    }

    public byte getSlotBeaconType() {
        return slotBeaconType;
    }

    public void setSlotBeaconType(byte slotBeaconType) {
        this.slotBeaconType = slotBeaconType;
    }

    public byte getSlotIndex() {
        return slotIndex;
    }

    public byte getActive() {
        return active;
    }

    public byte getChannels() {
        return channels;
    }

    public void setChannels(byte channels) {
        this.channels = channels;
    }

    public byte getTxPower() {
        return txPower;
    }

    public void setTxPower(byte txPower) {
        this.txPower = txPower;
    }

    public int getAdvInterval() {
        return advInterval;
    }

    public void setAdvInterval(int advInterval) {
        this.advInterval = advInterval;
    }

    /**
     * The getter and the setter both copy, so callers can't change the stored advertising data
     * through an array they passed in or got back.
     */
    public byte[] getAdvData() {
        return Arrays.copyOf(advData, advData.length);
    }

    public void setAdvData(byte[] advData) {
        this.advData =  Arrays.copyOf(advData, advData.length);
    }


    public void setSlotIndex(byte slotIndex){
        this.slotIndex = slotIndex;
    }

    public void setActive(byte active) {
        this.active = active;
    }

    /**
     * Fills uuid, namespaceID and instanceID with the leading 16, 10 and 6 bytes of three separate
     * random UUIDs, so each new slot starts with random identifiers and a default URL.
     */
    public RadBeaconEAdvSlot() {
        byte[] uuid = Utils.bytesFromUUID(UUID.randomUUID());
        System.arraycopy(uuid, 0, this.uuid, 0, this.uuid.length);

        byte[] namespaceID = Utils.bytesFromUUID(UUID.randomUUID());
        System.arraycopy(namespaceID, 0, this.namespaceID, 0, this.namespaceID.length);

        byte[] instanceID = Utils.bytesFromUUID(UUID.randomUUID());
        System.arraycopy(instanceID, 0, this.instanceID, 0, this.instanceID.length);

        url = new String("https://vendor.example");
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(slotBeaconType);
        dest.writeByte(slotIndex);
        dest.writeByte(active);
        dest.writeByte(channels);
        dest.writeByte(txPower);
        dest.writeInt(advInterval);

        // Each array length is written before the array so the reader can size its buffer;
        // Parcel.readByteArray needs a buffer of exactly the written length.
        dest.writeInt(advData.length);
        dest.writeByteArray(advData);

        dest.writeInt(uuid.length);
        dest.writeByteArray(uuid);
        dest.writeInt(major);
        dest.writeInt(minor);

        dest.writeInt(namespaceID.length);
        dest.writeByteArray(namespaceID);
        dest.writeInt(instanceID.length);
        dest.writeByteArray(instanceID);

        dest.writeString(url);

        dest.writeInt(measuredPower);

        dest.writeString(uuidString);
        dest.writeString(namespaceIDString);
        dest.writeString(instanceIDString);
        dest.writeByte(transmitPowerIndex);
        dest.writeByte(zipBeaconCalibratedPower);
        dest.writeByte(eddystoneUIDCalibratedPower);
        dest.writeByte(eddystoneURLCalibratedPower);
        dest.writeByte(iBeaconCalibratedPower);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them. Arrays are replaced by new ones of
     * the parcelled length, so their sizes come from the parcel.
     */
    protected RadBeaconEAdvSlot(Parcel in) {

        slotBeaconType = in.readByte();
        slotIndex = in.readByte();
        active = in.readByte();
        channels = in.readByte();
        txPower = in.readByte();
        advInterval = in.readInt();

        int length = in.readInt();
        advData = new byte[length];
        in.readByteArray(advData);

        length = in.readInt();
        uuid = new byte[length];
        in.readByteArray(uuid);

        // The char cast keeps the low 16 bits as an unsigned value, so 70000 comes back as 4464
        // and -1 as 65535.
        major = (char) in.readInt();
        minor = (char) in.readInt();

        length = in.readInt();
        namespaceID = new byte[length];
        in.readByteArray(namespaceID);

        length = in.readInt();
        instanceID = new byte[length];
        in.readByteArray(instanceID);

        url = in.readString();

        // Written as an int and narrowed back to short here.
        measuredPower = (short) in.readInt();

        uuidString = in.readString();
        namespaceIDString = in.readString();
        instanceIDString = in.readString();
        transmitPowerIndex = in.readByte();
        zipBeaconCalibratedPower = in.readByte();
        eddystoneUIDCalibratedPower = in.readByte();
        eddystoneURLCalibratedPower = in.readByte();
        iBeaconCalibratedPower = in.readByte();
    }

    /**
     * Returns the stored array itself, so changes made by the caller alter this slot;
     * getNamespaceID and getInstanceID do the same.
     */
    public byte[] getUuid() {
        return uuid;
    }

    /**
     * Copies at most 16 bytes into the existing array. A 4-byte input replaces bytes 0 to 3 and
     * leaves bytes 4 to 15 as they were, and a 20-byte input loses its last 4 bytes.
     */
    public void setUuid(byte[] uuid) {
        if(uuid.length <= this.uuid.length) {
            System.arraycopy(uuid, 0, this.uuid, 0, uuid.length);
        } else {
            System.arraycopy(uuid, 0, this.uuid, 0 , this.uuid.length);
        }
    }

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public byte[] getNamespaceID() {
        return namespaceID;
    }

    /**
     * Same prefix copy as setUuid, with a 10-byte limit.
     */
    public void setNamespaceID(byte[] namespaceID) {
        if(namespaceID.length <= this.namespaceID.length) {
            System.arraycopy(namespaceID, 0, this.namespaceID, 0, namespaceID.length);
        } else {
            System.arraycopy(namespaceID, 0, this.namespaceID, 0 , this.namespaceID.length);
        }
    }

    public byte[] getInstanceID() {
        return instanceID;
    }

    /**
     * Same prefix copy as setUuid, with a 6-byte limit.
     */
    public void setInstanceID(byte[] instanceID) {
        if(instanceID.length <= this.instanceID.length) {
            System.arraycopy(instanceID, 0, this.instanceID, 0, instanceID.length);
        } else {
            System.arraycopy(instanceID, 0, this.instanceID, 0 , this.instanceID.length);
        }
    }

    public short getMeasuredPower() {
        return measuredPower;
    }

    public void setMeasuredPower(short measuredPower) {
        this.measuredPower = measuredPower;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Android looks up this static field by name to rebuild slots from a Parcel; createFromParcel
     * hands the work to the Parcel constructor.
     */
    public static final Parcelable.Creator<RadBeaconEAdvSlot> CREATOR
            = new Parcelable.Creator<RadBeaconEAdvSlot>() {
        public RadBeaconEAdvSlot createFromParcel(Parcel in) {
            return new RadBeaconEAdvSlot(in);
        }

        public RadBeaconEAdvSlot[] newArray(int size) {
            return new RadBeaconEAdvSlot[size];
        }
    };
}
