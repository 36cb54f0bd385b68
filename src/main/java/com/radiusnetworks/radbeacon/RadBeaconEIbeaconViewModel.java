/*
 * Adapts the iBeacon fields of one advertising slot to strings for display and entry. The getters
 * format the slot's UUID, major, minor and measured power. The setters parse text and write it
 * straight back into the slot the constructor was given, so any other holder of that slot object
 * sees the changes.
 */
package com.radiusnetworks.radbeacon;

import com.radiusnetworks.radbeaconkit.RadBeaconEAdvSlot;
import com.radiusnetworks.radbeaconkit.Utils;

import java.util.Observable;

public class RadBeaconEIbeaconViewModel extends Observable {
    private RadBeaconEAdvSlot slotData;
    public RadBeaconEIbeaconViewModel(RadBeaconEAdvSlot slotData) {
        super();
        this.slotData = slotData;
    }

    public RadBeaconEAdvSlot getSlotData() {
        return slotData;
    }

    public String getUuid() {
        return Utils.UUIDFromBytes(slotData.getUuid()).toString().toUpperCase();
    }
    public void setUuid(String newUuid) {
        slotData.setUUIDString(newUuid);
        // The slot keeps both the typed string and the bytes parsed from it.
        byte[] slotUUID = Utils.hexToBytesEnhanced(newUuid);
        slotData.setUuid(slotUUID);
    }

    public String getMajor() {
        return Integer.toString(slotData.getMajor());
    }
    public void setMajor(String major) {
        int majorInt = -1;
        // Text that isn't an integer, including empty text, is stored as -1.
        try { majorInt = Integer.valueOf(major); } catch (NumberFormatException e) {}
        slotData.setMajor(majorInt);
    }

    public String getMinor() {
        return Integer.toString(slotData.getMinor());
    }
    public void setMinor(String minor) {
        int minorInt = -1;
        try { minorInt = Integer.valueOf(minor); } catch (NumberFormatException e) {}
        slotData.setMinor(minorInt);
    }

    public String getMeasuredPower() {
        return Short.toString(slotData.getMeasuredPower());
    }
    public void setMeasuredPower(String mPowerString) {
        short mPower;
        // Unparsable text stores 0 here, unlike major and minor, which store -1.
        try { mPower = Short.parseShort(mPowerString); } catch (NumberFormatException e) { mPower = 0; }
        slotData.setMeasuredPower(mPower);
    }
}
