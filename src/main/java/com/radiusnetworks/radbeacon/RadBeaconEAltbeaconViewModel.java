/*
 * Data-binding view model for an iBeacon or AltBeacon slot. It converts the slot's UUID bytes,
 * major, minor and measured power to and from the strings the form fields edit, and writes every
 * change straight into the wrapped slot.
 */
package com.radiusnetworks.radbeacon;

import androidx.databinding.BaseObservable;

import com.radiusnetworks.radbeaconkit.RadBeaconEAdvSlot;
import com.radiusnetworks.radbeaconkit.Utils;

import java.util.UUID;

public class RadBeaconEAltbeaconViewModel extends BaseObservable {

    private RadBeaconEAdvSlot slotData;

    public RadBeaconEAltbeaconViewModel(RadBeaconEAdvSlot slotData) {
        this.slotData = slotData;
    }

    public RadBeaconEAdvSlot getSlotData() {
        return slotData;
    }

    /**
     * The 16 UUID bytes are turned into a UUID and shown upper-cased.
     */
    public String getUuid() {
        byte[] buf = slotData.getUuid();
        UUID uuid = Utils.UUIDFromBytes(buf);
        return uuid.toString().toUpperCase();
    }

    /**
     * Keeps the typed string as well as its byte form; the string is what the validator checks.
     */
    public void setUuid(String uuid) {
        slotData.setUUIDString(uuid);
        byte[] bytes = Utils.hexToBytesEnhanced(uuid);
        slotData.setUuid(bytes);
    }

    public String getMajor() {
        return Integer.toString(slotData.getMajor());
    }

    public void setMajor(String major) {
        // Unparseable text, such as "" or "12a", stores -1; applyChanges then runs validMajor over
        // that value.
        int value = -1;
        try {
            value = Integer.valueOf(major);
        } catch (NumberFormatException e) {
            // ignore
        }
        slotData.setMajor(value);
    }

    public String getMinor() {
        return Integer.toString(slotData.getMinor());
    }

    public void setMinor(String minor) {
        int value = -1;
        try {
            value = Integer.valueOf(minor);
        } catch (NumberFormatException e) {
            // ignore
        }
        slotData.setMinor(value);
    }

    public String getMeasuredPower() {
        return Short.toString(slotData.getMeasuredPower());
    }

    /**
     * Unparseable or out-of-short-range text stores 0. Example: "40000" exceeds Short.MAX_VALUE,
     * so 0 is stored; "-59" stores -59.
     */
    public void setMeasuredPower(String measuredPower) {
        try {
            slotData.setMeasuredPower(Short.parseShort(measuredPower));
        }
        catch (NumberFormatException e) {
            slotData.setMeasuredPower((short)0);
        }
    }
}
