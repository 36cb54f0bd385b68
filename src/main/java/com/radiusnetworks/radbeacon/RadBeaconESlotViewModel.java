/*
 * Binds one beacon advertising slot to a settings layout. Getters and setters read and write the
 * RadBeaconEAdvSlot in place, converting between UI values such as booleans, strings and spinner
 * positions and the slot's byte and int fields. Each setter that calls notifyPropertyChanged
 * refreshes its own bound views. Many getters also depend on beaconType, so changing the type
 * refreshes the whole form. The four format view models share the same slot object and are rebuilt
 * whenever the type changes.
 */
package com.radiusnetworks.radbeacon;

import android.view.View;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.radiusnetworks.radbeaconkit.RadBeacon;
import com.radiusnetworks.radbeaconkit.RadBeaconEAdvSlot;
import com.radiusnetworks.radbeaconkit.RadBeaconEInterface;

public class RadBeaconESlotViewModel extends BaseObservable {
    /**
     * Channel bits 0, 1 and 2 of the slot's channel byte. For example, 0x05 means channels 37 and
     * 39 are on.
     */
    static final int CHANNEL_37_MASK = 0x01;
    static final int CHANNEL_38_MASK = 0x02;
    static final int CHANNEL_39_MASK = 0x04;

    private RadBeaconEActivity.UiCallback callback;

    /**
     * The same slot object is shared with every format view model built by initSlotViewModel.
     */
    @Bindable
    private RadBeaconEAdvSlot slot;
    private RadBeaconEIbeaconViewModel ibeaconViewModel;
    private RadBeaconEAltbeaconViewModel altbeaconViewModel;
    private RadBeaconEEddyStoneUUIDViewModel eddyStoneUUIDViewModel;
    private RadBeaconEEddyStoneURLViewModel eddyStoneURLViewModel;

    /**
     * The format view models are built from the slot right away, so their getters return objects
     * from the start.
     */
    RadBeaconESlotViewModel(RadBeaconEAdvSlot slot, RadBeaconEActivity.UiCallback callback) {
        this.callback = callback;

        this.slot = slot;
        initSlotViewModel(slot);
    }

    public RadBeaconEActivity.UiCallback getCallback() {
        return callback;
    }

    public RadBeaconEIbeaconViewModel getIbeaconViewModel() {
        return ibeaconViewModel;
    }

    public RadBeaconEAltbeaconViewModel getAltbeaconViewModel() {
        return altbeaconViewModel;
    }

    public RadBeaconEEddyStoneUUIDViewModel getEddyStoneUUIDViewModel() {
        return eddyStoneUUIDViewModel;
    }

    public RadBeaconEEddyStoneURLViewModel getEddyStoneURLViewModel() {
        return eddyStoneURLViewModel;
    }

    public RadBeaconEAdvSlot getSlot() {
        return slot;
    }

    /**
     * Declared as depending on beaconType, so a type change re-reads this value.
     */
    @Bindable(value = "beaconType")
    public boolean getSlotActive() {
        // Any positive active byte reads as on; the setter writes only 1 or 0.
        return slot.getActive() > 0;
    }
    @Bindable
    public void setSlotActive(boolean newState) {
        slot.setActive((byte)((newState) ? 1 : 0));
        notifyPropertyChanged(BR.slotActive);
    }

    @Bindable
    public String getSlotIndex() {
        // Stored indexes start at 0 and are shown from 1: a stored 0 displays as "1".
        return Integer.toString(slot.getSlotIndex() + 1);
    }
    @Bindable
    public void setSlotIndex(int newSlotIndex) {
        // The value is stored as given, without undoing the +1 the getter adds.
        slot.setSlotIndex((byte)newSlotIndex);
        notifyPropertyChanged(BR.slotIndex);
    }

    @Bindable(value = "beaconType")
    public boolean isChannel37() {
        return (slot.getChannels() & CHANNEL_37_MASK) != 0;
    }
    @Bindable
    public void setChannel37(boolean bitState) {
        if (bitState) {
            // OR sets and AND-NOT clears only this channel's bit. With channels 0x05, clearing
            // channel 37 gives 0x05 & ~0x01 = 0x04, and setting channel 38 gives 0x05 | 0x02 =
            // 0x07.
            slot.setChannels((byte)(slot.getChannels() | CHANNEL_37_MASK));
        } else {
            slot.setChannels((byte)(slot.getChannels() & ~CHANNEL_37_MASK));
        }
        notifyPropertyChanged(BR.channel37);
    }

    @Bindable(value = "beaconType")
    public boolean isChannel38() {
        return (slot.getChannels() & CHANNEL_38_MASK) != 0;
    }
    public void setChannel38(boolean bitState) {
        if (bitState) {
            slot.setChannels((byte)(slot.getChannels() | CHANNEL_38_MASK));
        } else {
            slot.setChannels((byte)(slot.getChannels() & ~CHANNEL_38_MASK));
        }
        notifyPropertyChanged(BR.channel38);
    }

    @Bindable(value = "beaconType")
    public boolean isChannel39() {
        return (slot.getChannels() & CHANNEL_39_MASK) != 0;
    }
    public void setChannel39(boolean bitState) {
        if (bitState) {
            slot.setChannels((byte)(slot.getChannels() | CHANNEL_39_MASK));
        } else {
            slot.setChannels((byte)(slot.getChannels() & ~CHANNEL_39_MASK));
        }
        notifyPropertyChanged(BR.channel39);
    }

    @Bindable
    public int getAdvInterval() {
        return slot.getAdvInterval();
    }
    @Bindable
    public void setAdvInterval(int newAdvInt) {
        slot.setAdvInterval(newAdvInt);
        notifyPropertyChanged(BR.advInterval);
    }

    /**
     * Recomputed when either advInterval or beaconType is notified, so the text follows both
     * setters.
     */
    @Bindable(value = {"advInterval", "beaconType"})
    public String getAdvIntervalString() {
        return Integer.toString(slot.getAdvInterval());
    }

    @Bindable(value = "beaconType")
    public int getTxPowerIndex() {
        // Converts between the slot's transmit power and a spinner position through the RadBeacon
        // helpers; the setter goes the other way.
        return RadBeacon.getIndexFromTransmitPower(slot.getTxPower());
    }

    public void setTxPowerIndex(int position) {
        slot.setTxPower(RadBeacon.getTransmitPowerFromIndex(position));
        notifyPropertyChanged(BR.txPowerIndex);
    }

    @Bindable
    public int getBeaconType() {
        return slot.getSlotBeaconType();
    }
    public void setBeaconType(int newBeaconType) {
        slot.setSlotBeaconType((byte)newBeaconType);
        // The format view models are rebuilt before notifying, so bindings refreshed by the
        // beaconType change read the new ones.
        initSlotViewModel(slot);
        notifyPropertyChanged(BR.beaconType);
    }

    // Beacon types: 0 iBeacon, 1 AltBeacon, 2 Eddystone UUID, 3 Eddystone URL
    @Bindable(value = "beaconType")
    public int getIbeaconVisibility() {
        return (slot.getSlotBeaconType() == RadBeaconEInterface.BEACON_TYPE_IDX_IBEACON) ? View.VISIBLE : View.GONE;
    }
    @Bindable(value = "beaconType")
    public int getAltbeaconVisibility() {
        return (slot.getSlotBeaconType() == RadBeaconEInterface.BEACON_TYPE_IDX_ALTBEACON) ? View.VISIBLE : View.GONE;
    }
    @Bindable(value = "beaconType")
    public int getEddyStoneUUIDVisibility() {
        return (slot.getSlotBeaconType() == RadBeaconEInterface.BEACON_TYPE_IDX_EDDYSTONE_UUID) ? View.VISIBLE : View.GONE;
    }
    @Bindable(value = "beaconType")
    public int getEddyStoneURLVisibility() {
        return (slot.getSlotBeaconType() == RadBeaconEInterface.BEACON_TYPE_IDX_EDDYSTONE_URL) ? View.VISIBLE : View.GONE;
    }

    /**
     * Each format view model wraps the same slot, so edits made through any of them land in the
     * one object this class writes.
     */
    private void initSlotViewModel(RadBeaconEAdvSlot newSlot) {
        ibeaconViewModel = new RadBeaconEIbeaconViewModel(newSlot);
        altbeaconViewModel = new RadBeaconEAltbeaconViewModel(newSlot);
        eddyStoneUUIDViewModel = new RadBeaconEEddyStoneUUIDViewModel(newSlot);
        eddyStoneURLViewModel = new RadBeaconEEddyStoneURLViewModel(newSlot);
    }

    public @Bindable
    int getBeaconTypes() {
        // Returns the id of the beacon_types array resource rather than its contents.
        return R.array.beacon_types;
    }
}
