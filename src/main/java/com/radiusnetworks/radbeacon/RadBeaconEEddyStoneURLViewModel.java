/*
 * Data-binding view model for an Eddystone URL slot; it passes the URL string through unchanged
 * and parses the measured power, writing both into the wrapped slot.
 */
package com.radiusnetworks.radbeacon;

import androidx.databinding.BaseObservable;

import com.radiusnetworks.radbeaconkit.RadBeaconEAdvSlot;

public class RadBeaconEEddyStoneURLViewModel extends BaseObservable {

    private RadBeaconEAdvSlot slotData;

    public RadBeaconEEddyStoneURLViewModel(RadBeaconEAdvSlot slotData) {
        this.slotData = slotData;
    }

    public RadBeaconEAdvSlot getSlotData() {
        return slotData;
    }

    public String getUrl() {
        return slotData.getUrl();
    }

    public void setUrl(String url) {
        slotData.setUrl(url);
    }

    public String getMeasuredPower() {
        return Short.toString(slotData.getMeasuredPower());
    }

    /**
     * Text that does not parse as a short, such as "" or "40000", stores 0.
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
