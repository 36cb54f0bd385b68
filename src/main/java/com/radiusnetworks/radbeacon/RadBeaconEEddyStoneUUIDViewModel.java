/*
 * Data-binding view model for an Eddystone UID slot. It shows the namespace and instance IDs as
 * hex strings and parses edits back to bytes, keeping each typed string on the slot for
 * validation.
 */
package com.radiusnetworks.radbeacon;

import androidx.databinding.BaseObservable;

import com.radiusnetworks.radbeaconkit.RadBeaconEAdvSlot;
import com.radiusnetworks.radbeaconkit.Utils;

public class RadBeaconEEddyStoneUUIDViewModel extends BaseObservable {

    private RadBeaconEAdvSlot slotData;

    public RadBeaconEEddyStoneUUIDViewModel(RadBeaconEAdvSlot slotData) {
        this.slotData = slotData;
    }

    public RadBeaconEAdvSlot getSlotData() {
        return slotData;
    }

    public String getNamespaceId() {
        return Utils.bytesToHex(slotData.getNamespaceID());
    }

    /**
     * The string is stored first; the bytes from hexToBytesEnhanced are stored whatever they are,
     * null included.
     */
    public void setNamespaceId(String namespaceId) {
        slotData.setNamespaceIDString(namespaceId);
        byte[] bytes = Utils.hexToBytesEnhanced(namespaceId);
        slotData.setNamespaceID(bytes);
    }

    public String getInstanceId() {
        return Utils.bytesToHex(slotData.getInstanceID());
    }

    /**
     * The string is always stored, but the byte array is replaced only when conversion returns
     * non-null, so bad hex keeps the previous instance bytes.
     */
    public void setInstanceId(String instanceId) {
        slotData.setInstanceIDString(instanceId);
        byte[] bytes = Utils.hexToBytesEnhanced(instanceId);
        if (bytes != null) { slotData.setInstanceID(bytes); }
    }

    public String getMeasuredPower() {
        return Short.toString(slotData.getMeasuredPower());
    }

    /**
     * Text that does not parse as a short stores 0.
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
