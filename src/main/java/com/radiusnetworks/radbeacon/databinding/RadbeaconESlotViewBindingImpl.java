/*
 * Keeps one beacon slot's settings screen and a RadBeaconESlotViewModel in step in both
 * directions. Changes the model reports set bits in mDirtyFlags. requestRebind then schedules
 * executeBindings, which reads only the properties whose bits are set and pushes them into the
 * checkboxes, switch, seek bar, spinners, text views and the four included sub-layouts. User edits
 * travel back through the InverseBindingListener fields, each of which writes its widget's value
 * into the current model. The constructor must map the views, register the includes and call
 * invalidateAll before the first pass, since only the full-refresh bit installs those listeners.
 */
package com.radiusnetworks.radbeacon.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.radiusnetworks.radbeacon.BR;

/**
 * Binds the slot layout to the model held in mData. The layout's inner ConstraintLayout, at index
 * 3, hosts four included layouts. The widget fields used here are set by the superclass
 * constructor.
 */
public class RadbeaconESlotViewBindingImpl extends RadbeaconESlotViewBinding {

    /**
     * Describes the includes for mapBindings. The four layouts nested in the view at index 3 fill
     * binding indices 11 to 14 in the order the names are listed, so bindings[11] becomes the
     * iBeacon include's binding.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Views that have an id but no binding expression. They are found by id and placed at indices
     * 15 to 25 of the bindings array.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // 26 is the size of the bindings array, covering indices 0 to 25, and it must match the
        // count passed to mapBindings.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(26);
        sIncludes.setIncludes(3, 
            new String[] {"radbeacon_e_ibeacon_view", "radbeacon_e_altbeacon_view", "radbeacon_e_eddystone_uuid_view", "radbeacon_e_eddystone_url_view"},
            new int[] {11, 12, 13, 14},
            new int[] {com.radiusnetworks.radbeacon.R.layout.radbeacon_e_ibeacon_view,
                com.radiusnetworks.radbeacon.R.layout.radbeacon_e_altbeacon_view,
                com.radiusnetworks.radbeacon.R.layout.radbeacon_e_eddystone_uuid_view,
                com.radiusnetworks.radbeacon.R.layout.radbeacon_e_eddystone_url_view});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.radiusnetworks.radbeacon.R.id.enabled_textView, 15);
        sViewsWithIds.put(com.radiusnetworks.radbeacon.R.id.slotIndexLabel_textView, 16);
        sViewsWithIds.put(com.radiusnetworks.radbeacon.R.id.channels_textView, 17);
        sViewsWithIds.put(com.radiusnetworks.radbeacon.R.id.interval_textView, 18);
        sViewsWithIds.put(com.radiusnetworks.radbeacon.R.id.txPower_textView, 19);
        sViewsWithIds.put(com.radiusnetworks.radbeacon.R.id.ms_textView, 20);
        sViewsWithIds.put(com.radiusnetworks.radbeacon.R.id.dBm_textView, 21);
        sViewsWithIds.put(com.radiusnetworks.radbeacon.R.id.guideline, 22);
        sViewsWithIds.put(com.radiusnetworks.radbeacon.R.id.textView, 23);
        sViewsWithIds.put(com.radiusnetworks.radbeacon.R.id.group, 24);
        sViewsWithIds.put(com.radiusnetworks.radbeacon.R.id.group2, 25);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * Container for the four includes, whose children are driven through the contained bindings
     * below rather than by this class.
     */
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView3;
    /**
     * Contained binding for the iBeacon include. executeBindings sets its root visibility and
     * data, then runs its pending bindings at the end of the same pass.
     */
    @NonNull
    private final com.radiusnetworks.radbeacon.databinding.RadbeaconEIbeaconViewBinding mboundView31;
    @NonNull
    private final com.radiusnetworks.radbeacon.databinding.RadbeaconEAltbeaconViewBinding mboundView32;
    @NonNull
    private final com.radiusnetworks.radbeacon.databinding.RadbeaconEEddystoneUuidViewBinding mboundView33;
    @NonNull
    private final com.radiusnetworks.radbeacon.databinding.RadbeaconEEddystoneUrlViewBinding mboundView34;

    /**
     * Writes the checkbox state back to the model when the user toggles it. When the model later
     * echoes the value, the checked-state adapter leaves the view alone because it already
     * matches, so the write does not loop.
     */
    private androidx.databinding.InverseBindingListener channel37CheckBoxandroidCheckedAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of com.radiusnetworks.radbeacon.RadBeaconESlotViewModel.isChannel37()
            //         is com.radiusnetworks.radbeacon.RadBeaconESlotViewModel.setChannel37(boolean)
            boolean channel37 = channel37CheckBox.isChecked();
            // localize variables for thread safety
            com.radiusnetworks.radbeacon.RadBeaconESlotViewModel mData = RadbeaconESlotViewBindingImpl.this.mData;

            // The model can be null before setData is called or after setData(null), and the
            // toggle is then shown but not stored.
            if (mData != null) {
                mData.setChannel37(channel37);
            }
        }
    };
    /**
     * Same round trip as channel 37, for channel 38.
     */
    private androidx.databinding.InverseBindingListener channel38CheckBoxandroidCheckedAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of com.radiusnetworks.radbeacon.RadBeaconESlotViewModel.isChannel38()
            //         is com.radiusnetworks.radbeacon.RadBeaconESlotViewModel.setChannel38(boolean)
            boolean channel38 = channel38CheckBox.isChecked();
            // localize variables for thread safety
            com.radiusnetworks.radbeacon.RadBeaconESlotViewModel mData1 = mData;

            if (mData1 != null) {
                mData1.setChannel38(channel38);
            }
        }
    };
    /**
     * Same round trip for channel 39.
     */
    private androidx.databinding.InverseBindingListener channel39CheckBoxandroidCheckedAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of com.radiusnetworks.radbeacon.RadBeaconESlotViewModel.isChannel39()
            //         is com.radiusnetworks.radbeacon.RadBeaconESlotViewModel.setChannel39(boolean)
            boolean channel39 = channel39CheckBox.isChecked();
            // localize variables for thread safety
            com.radiusnetworks.radbeacon.RadBeaconESlotViewModel mData2 = mData;

            if (mData2 != null) {
                mData2.setChannel39(channel39);
            }
        }
    };
    /**
     * The switch's checked state is stored as slotActive.
     */
    private androidx.databinding.InverseBindingListener enabledSwitchandroidCheckedAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of com.radiusnetworks.radbeacon.RadBeaconESlotViewModel.getSlotActive()
            //         is com.radiusnetworks.radbeacon.RadBeaconESlotViewModel.setSlotActive(boolean)
            boolean slotActive = enabledSwitch.isChecked();
            // localize variables for thread safety
            com.radiusnetworks.radbeacon.RadBeaconESlotViewModel mData3 = mData;

            if (mData3 != null) {
                mData3.setSlotActive(slotActive);
            }
        }
    };
    /**
     * Passes the raw SeekBar progress on unchanged, so a bar at step 7 hands 7 to setAdvInterval.
     * Any scaling to real units is left to the model.
     */
    private androidx.databinding.InverseBindingListener intervalSlidingBarandroidProgressAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of com.radiusnetworks.radbeacon.RadBeaconESlotViewModel.getAdvInterval()
            //         is com.radiusnetworks.radbeacon.RadBeaconESlotViewModel.setAdvInterval(int)
            int intervalProgress = intervalSlidingBar.getProgress();
            // localize variables for thread safety
            com.radiusnetworks.radbeacon.RadBeaconESlotViewModel mData5 = mData;

            if (mData5 != null) {
                mData5.setAdvInterval(intervalProgress);
            }
        }
    };
    /**
     * The selected spinner position becomes the beacon type. getSelectedItemPosition returns -1
     * (AdapterView.INVALID_POSITION) when nothing is selected, and that value would be passed on
     * as is.
     */
    private androidx.databinding.InverseBindingListener spinnerandroidSelectedItemPositionAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of com.radiusnetworks.radbeacon.RadBeaconESlotViewModel.getBeaconType()
            //         is com.radiusnetworks.radbeacon.RadBeaconESlotViewModel.setBeaconType(int)
            int spinnerSelectedItemPosition = spinner.getSelectedItemPosition();
            // localize variables for thread safety
            com.radiusnetworks.radbeacon.RadBeaconESlotViewModel mData6 = mData;

            if (mData6 != null) {
                mData6.setBeaconType(spinnerSelectedItemPosition);
            }
        }
    };
    /**
     * The selected position is passed unchanged to setTxPowerIndex.
     */
    private androidx.databinding.InverseBindingListener txPowerSpinnerandroidSelectedItemPositionAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of com.radiusnetworks.radbeacon.RadBeaconESlotViewModel.getTxPowerIndex()
            //         is com.radiusnetworks.radbeacon.RadBeaconESlotViewModel.setTxPowerIndex(int)
            int txPowerSpinnerSelectedItemPosition = txPowerSpinner.getSelectedItemPosition();
            // localize variables for thread safety
            com.radiusnetworks.radbeacon.RadBeaconESlotViewModel mData7 = mData;

            if (mData7 != null) {
                mData7.setTxPowerIndex(txPowerSpinnerSelectedItemPosition);
            }
        }
    };

    public RadbeaconESlotViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree and fills a 26-slot array using the include and id
        // tables, then hands the array to the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 26, sIncludes, sViewsWithIds));
    }
    private RadbeaconESlotViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 4 is the number of observable slots, ids 0 to 3, used by updateRegistration and
        // onFieldChange. Each cast picks a widget out of the array by index, so the indices here,
        // in sIncludes and in sViewsWithIds must agree.
        super(bindingComponent, root, 4
            , (android.widget.CheckBox) bindings[4]
            , (android.widget.CheckBox) bindings[5]
            , (android.widget.CheckBox) bindings[6]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[21]
            , (android.widget.Switch) bindings[2]
            , (android.widget.TextView) bindings[15]
            , (androidx.constraintlayout.widget.Group) bindings[24]
            , (androidx.constraintlayout.widget.Group) bindings[25]
            , (androidx.constraintlayout.widget.Guideline) bindings[22]
            , (android.widget.SeekBar) bindings[8]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[1]
            , (android.widget.Spinner) bindings[10]
            , (android.widget.TextView) bindings[23]
            , (android.widget.Spinner) bindings[9]
            , (android.widget.TextView) bindings[19]
            );
        // mapBindings found these views through their layout tags, and each tag is cleared once
        // the view is held in a field.
        this.channel37CheckBox.setTag(null);
        this.channel38CheckBox.setTag(null);
        this.channel39CheckBox.setTag(null);
        this.enabledSwitch.setTag(null);
        this.intervalSlidingBar.setTag(null);
        this.intervalValueTextView.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView3 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView31 = (com.radiusnetworks.radbeacon.databinding.RadbeaconEIbeaconViewBinding) bindings[11];
        // Attaches the include to this binding, so a rebind the include requests is routed through
        // this binding.
        setContainedBinding(this.mboundView31);
        this.mboundView32 = (com.radiusnetworks.radbeacon.databinding.RadbeaconEAltbeaconViewBinding) bindings[12];
        setContainedBinding(this.mboundView32);
        this.mboundView33 = (com.radiusnetworks.radbeacon.databinding.RadbeaconEEddystoneUuidViewBinding) bindings[13];
        setContainedBinding(this.mboundView33);
        this.mboundView34 = (com.radiusnetworks.radbeacon.databinding.RadbeaconEEddystoneUrlViewBinding) bindings[14];
        setContainedBinding(this.mboundView34);
        this.slotIndexTextView.setTag(null);
        this.spinner.setTag(null);
        this.txPowerSpinner.setTag(null);
        // Stores this binding as the root view's tag, so the binding can later be retrieved from
        // the view.
        setRootTag(root);
        // Schedules the first full pass. Without it the inverse listeners would never be
        // installed, because only the 0x20000 bit does that.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. 0x20000 appears in every mask tested in
                // executeBindings, so on its own it re-reads every property, rewrites every view
                // and reinstalls the listeners, and other pending bits add nothing.
                mDirtyFlags = 0x20000L;
        }
        // The includes keep their own dirty flags, so each one is invalidated separately.
        mboundView31.invalidateAll();
        mboundView32.invalidateAll();
        mboundView33.invalidateAll();
        mboundView34.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reports pending work here or in any of the four includes, so a caller waiting on this
        // binding also waits for the nested layouts.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (mboundView31.hasPendingBindings()) {
            return true;
        }
        if (mboundView32.hasPendingBindings()) {
            return true;
        }
        if (mboundView33.hasPendingBindings()) {
            return true;
        }
        if (mboundView34.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only BR.data, the data variable, is accepted; any other id returns false and leaves the
        // binding unchanged.
        boolean variableSet = true;
        if (BR.data == variableId) {
            setData((com.radiusnetworks.radbeacon.RadBeaconESlotViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setData(@Nullable com.radiusnetworks.radbeacon.RadBeaconESlotViewModel Data) {
        // Moves observable slot 1 to the new model, so property changes on the old model no longer
        // reach onFieldChange. Passing null drops the observer.
        updateRegistration(1, Data);
        this.mData = Data;
        synchronized(this) {
            // Bit 0x2 is in every read mask in executeBindings, so a new model causes every
            // property and nested model to be re-read. The listener block is skipped because
            // 0x20000 is not set.
            mDirtyFlags |= 0x2L;
        }
        // Notifies observers of this binding itself that its data property changed.
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwards the owner so the includes use the same lifecycle as this binding.
        mboundView31.setLifecycleOwner(lifecycleOwner);
        mboundView32.setLifecycleOwner(lifecycleOwner);
        mboundView33.setLifecycleOwner(lifecycleOwner);
        mboundView34.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The ids match the updateRegistration slots: 0 is the UUID model, 1 the slot model, 2 the
        // AltBeacon model and 3 the URL model. A true result tells the base class the change
        // mattered, and the base class then schedules a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeDataEddyStoneUUIDViewModel((com.radiusnetworks.radbeacon.RadBeaconEEddyStoneUUIDViewModel) object, fieldId);
            case 1 :
                return onChangeData((com.radiusnetworks.radbeacon.RadBeaconESlotViewModel) object, fieldId);
            case 2 :
                return onChangeDataAltbeaconViewModel((com.radiusnetworks.radbeacon.RadBeaconEAltbeaconViewModel) object, fieldId);
            case 3 :
                return onChangeDataEddyStoneURLViewModel((com.radiusnetworks.radbeacon.RadBeaconEEddyStoneURLViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeDataEddyStoneUUIDViewModel(com.radiusnetworks.radbeacon.RadBeaconEEddyStoneUUIDViewModel DataEddyStoneUUIDViewModel, int fieldId) {
        // BR._all means the whole nested model reported a change, which re-pushes it into its
        // include.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Maps each slot-model property id to the dirty bits of the views that depend on it. An id not
     * listed returns false and causes no rebind.
     */
    private boolean onChangeData(com.radiusnetworks.radbeacon.RadBeaconESlotViewModel Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // slotIndex
        else if (fieldId == BR.slotIndex) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // beaconType, which also drives the visibility of the included views
        else if (fieldId == BR.beaconType) {
            // 0x1fbe0 marks slotActive, the three channels, advIntervalString, txPowerIndex,
            // beaconType and all four visibilities. It does not mark slotIndex (0x10), advInterval
            // (0x400) or the nested-model bits 0x1 to 0x8, so those views and includes keep their
            // current data.
            synchronized(this) {
                    mDirtyFlags |= 0x1fbe0L;
            }
            return true;
        }
        // slotActive
        else if (fieldId == BR.slotActive) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        // channel37
        else if (fieldId == BR.channel37) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        // channel38
        else if (fieldId == BR.channel38) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        // channel39
        else if (fieldId == BR.channel39) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        // advIntervalString
        else if (fieldId == BR.advIntervalString) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        // advInterval, which also changes advIntervalString
        else if (fieldId == BR.advInterval) {
            synchronized(this) {
                    // 0x600 is 0x400 for the seek bar plus 0x200 for the interval text, so a
                    // single advInterval change refreshes both.
                    mDirtyFlags |= 0x600L;
            }
            return true;
        }
        // txPowerIndex
        else if (fieldId == BR.txPowerIndex) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        // ibeaconVisibility
        else if (fieldId == BR.ibeaconVisibility) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        // altbeaconVisibility
        else if (fieldId == BR.altbeaconVisibility) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        // eddyStoneUUIDVisibility
        else if (fieldId == BR.eddyStoneUUIDVisibility) {
            synchronized(this) {
                    mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        // eddyStoneURLVisibility
        else if (fieldId == BR.eddyStoneURLVisibility) {
            synchronized(this) {
                    mDirtyFlags |= 0x10000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Only a whole-object change of the AltBeacon model is handled, and it re-pushes that model
     * into its include through bit 0x4.
     */
    private boolean onChangeDataAltbeaconViewModel(com.radiusnetworks.radbeacon.RadBeaconEAltbeaconViewModel DataAltbeaconViewModel, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Only a whole-object change of the URL model is handled, and it re-pushes that model into its
     * include through bit 0x8.
     */
    private boolean onChangeDataEddyStoneURLViewModel(com.radiusnetworks.radbeacon.RadBeaconEEddyStoneURLViewModel DataEddyStoneURLViewModel, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    /**
     * Dirty bits: 0x1 UUID model, 0x2 slot model replaced, 0x4 AltBeacon model, 0x8 URL model,
     * 0x10 slotIndex, 0x20 slotActive, 0x40 to 0x100 channels 37 to 39, 0x200 advIntervalString,
     * 0x400 advInterval, 0x800 txPowerIndex, 0x1000 beaconType, 0x2000 to 0x10000 the iBeacon,
     * AltBeacon, UUID and URL visibilities, and 0x20000 full refresh.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing the flags under the lock means a change arriving during this
            // pass sets fresh bits and gets its own later pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults apply when no model is bound: ints stay 0, booleans false, and strings
        // and nested models null. A visibility of 0 equals View.VISIBLE, so with no model all four
        // includes are shown.
        int dataBeaconType = 0;
        boolean dataSlotActive = false;
        int dataIbeaconVisibility = 0;
        int dataTxPowerIndex = 0;
        java.lang.String dataAdvIntervalString = null;
        int dataEddyStoneURLVisibility = 0;
        com.radiusnetworks.radbeacon.RadBeaconESlotViewModel Data = mData;
        boolean dataChannel38 = false;
        int dataAdvInterval = 0;
        boolean dataChannel37 = false;
        int dataAltbeaconVisibility = 0;
        int dataEddyStoneUUIDVisibility = 0;
        java.lang.String dataSlotIndex = null;
        com.radiusnetworks.radbeacon.RadBeaconEIbeaconViewModel dataIbeaconViewModel = null;
        boolean dataChannel39 = false;
        com.radiusnetworks.radbeacon.RadBeaconEEddyStoneUUIDViewModel dataEddyStoneUUIDViewModel = null;
        com.radiusnetworks.radbeacon.RadBeaconEAltbeaconViewModel dataAltbeaconViewModel = null;
        com.radiusnetworks.radbeacon.RadBeaconEEddyStoneURLViewModel dataEddyStoneURLViewModel = null;

        // 0x3ffff covers all 18 bits. Each read below runs when its own bit, 0x2 (new slot model)
        // or 0x20000 (full refresh) is set. For example, a txPowerIndex change sets 0x800, and
        // 0x800 & 0x20802 is nonzero, so only getTxPowerIndex is read and only the tx power
        // spinner is updated.
        if ((dirtyFlags & 0x3ffffL) != 0) {
        if ((dirtyFlags & 0x24002L) != 0) {


                if (Data != null) {
                    // read Data.altbeaconVisibility
                    dataAltbeaconVisibility = Data.getAltbeaconVisibility();
                }
        }
        if ((dirtyFlags & 0x30002L) != 0) {


                if (Data != null) {
                    // read Data.eddyStoneURLVisibility
                    dataEddyStoneURLVisibility = Data.getEddyStoneURLVisibility();
                }
        }
        if ((dirtyFlags & 0x20003L) != 0) {


                if (Data != null) {
                    // read Data.eddyStoneUUIDViewModel
                    dataEddyStoneUUIDViewModel = Data.getEddyStoneUUIDViewModel();
                }
                // Re-points observable slot 0 at whichever nested model is current, so a swapped
                // or null nested model is followed. Its whole-object changes come back as bit 0x1.
                updateRegistration(0, dataEddyStoneUUIDViewModel);
        }
        if ((dirtyFlags & 0x20012L) != 0) {


                if (Data != null) {
                    // read Data.slotIndex
                    dataSlotIndex = Data.getSlotIndex();
                }
        }
        if ((dirtyFlags & 0x20042L) != 0) {


                if (Data != null) {
                    // read Data.channel37
                    dataChannel37 = Data.isChannel37();
                }
        }
        if ((dirtyFlags & 0x28002L) != 0) {


                if (Data != null) {
                    // read Data.eddyStoneUUIDVisibility
                    dataEddyStoneUUIDVisibility = Data.getEddyStoneUUIDVisibility();
                }
        }
        if ((dirtyFlags & 0x20102L) != 0) {


                if (Data != null) {
                    // read Data.channel39
                    dataChannel39 = Data.isChannel39();
                }
        }
        if ((dirtyFlags & 0x21002L) != 0) {


                if (Data != null) {
                    // read Data.beaconType
                    dataBeaconType = Data.getBeaconType();
                }
        }
        if ((dirtyFlags & 0x20006L) != 0) {


                if (Data != null) {
                    // read Data.altbeaconViewModel
                    dataAltbeaconViewModel = Data.getAltbeaconViewModel();
                }
                // Same re-pointing for the AltBeacon model in slot 2, whose changes come back as
                // bit 0x4.
                updateRegistration(2, dataAltbeaconViewModel);
        }
        if ((dirtyFlags & 0x2000aL) != 0) {


                if (Data != null) {
                    // read Data.eddyStoneURLViewModel
                    dataEddyStoneURLViewModel = Data.getEddyStoneURLViewModel();
                }
                updateRegistration(3, dataEddyStoneURLViewModel);
        }
        // The iBeacon model is read only on a new slot model or a full refresh, and no observable
        // slot is registered for it here.
        if ((dirtyFlags & 0x20002L) != 0) {


                if (Data != null) {
                    // read Data.ibeaconViewModel
                    dataIbeaconViewModel = Data.getIbeaconViewModel();
                }
        }
        if ((dirtyFlags & 0x20022L) != 0) {


                if (Data != null) {
                    // read Data.slotActive
                    dataSlotActive = Data.getSlotActive();
                }
        }
        if ((dirtyFlags & 0x20082L) != 0) {


                if (Data != null) {
                    // read Data.channel38
                    dataChannel38 = Data.isChannel38();
                }
        }
        if ((dirtyFlags & 0x20802L) != 0) {


                if (Data != null) {
                    // read Data.txPowerIndex
                    dataTxPowerIndex = Data.getTxPowerIndex();
                }
        }
        if ((dirtyFlags & 0x20402L) != 0) {


                if (Data != null) {
                    // read Data.advInterval
                    dataAdvInterval = Data.getAdvInterval();
                }
        }
        if ((dirtyFlags & 0x22002L) != 0) {


                if (Data != null) {
                    // read Data.ibeaconVisibility
                    dataIbeaconVisibility = Data.getIbeaconVisibility();
                }
        }
        if ((dirtyFlags & 0x20202L) != 0) {


                if (Data != null) {
                    // read Data.advIntervalString
                    dataAdvIntervalString = Data.getAdvIntervalString();
                }
        }
        }
        if ((dirtyFlags & 0x20042L) != 0) {
            // setChecked only touches the view when the state differs, so echoing back a value the
            // user just set does not fire the inverse listener again.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.channel37CheckBox, dataChannel37);
        }
        // Listeners are attached only on a full refresh, which the constructor triggers, and a new
        // slot model does not reattach them. They need no update because each listener reads mData
        // when it fires.
        if ((dirtyFlags & 0x20000L) != 0) {
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.channel37CheckBox, (androidx.databinding.adapters.CompoundButtonBindingAdapter.OnCheckedChanged)null, channel37CheckBoxandroidCheckedAttrChanged);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.channel38CheckBox, (androidx.databinding.adapters.CompoundButtonBindingAdapter.OnCheckedChanged)null, channel38CheckBoxandroidCheckedAttrChanged);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.channel39CheckBox, (androidx.databinding.adapters.CompoundButtonBindingAdapter.OnCheckedChanged)null, channel39CheckBoxandroidCheckedAttrChanged);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.enabledSwitch, (androidx.databinding.adapters.CompoundButtonBindingAdapter.OnCheckedChanged)null, enabledSwitchandroidCheckedAttrChanged);
            androidx.databinding.adapters.SeekBarBindingAdapter.setOnSeekBarChangeListener(this.intervalSlidingBar, (androidx.databinding.adapters.SeekBarBindingAdapter.OnStartTrackingTouch) null, (androidx.databinding.adapters.SeekBarBindingAdapter.OnStopTrackingTouch) null, (androidx.databinding.adapters.SeekBarBindingAdapter.OnProgressChanged) null, intervalSlidingBarandroidProgressAttrChanged);
            androidx.databinding.adapters.AdapterViewBindingAdapter.setOnItemSelectedListener(this.spinner, (androidx.databinding.adapters.AdapterViewBindingAdapter.OnItemSelected)null, (androidx.databinding.adapters.AdapterViewBindingAdapter.OnNothingSelected)null, spinnerandroidSelectedItemPositionAttrChanged);
            androidx.databinding.adapters.AdapterViewBindingAdapter.setOnItemSelectedListener(this.txPowerSpinner, (androidx.databinding.adapters.AdapterViewBindingAdapter.OnItemSelected)null, (androidx.databinding.adapters.AdapterViewBindingAdapter.OnNothingSelected)null, txPowerSpinnerandroidSelectedItemPositionAttrChanged);
        }
        if ((dirtyFlags & 0x20082L) != 0) {
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.channel38CheckBox, dataChannel38);
        }
        if ((dirtyFlags & 0x20102L) != 0) {
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.channel39CheckBox, dataChannel39);
        }
        if ((dirtyFlags & 0x20022L) != 0) {
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.enabledSwitch, dataSlotActive);
        }
        if ((dirtyFlags & 0x20402L) != 0) {
            // The model value is applied as is, and a value outside the bar's range is clamped by
            // the SeekBar itself.
            androidx.databinding.adapters.SeekBarBindingAdapter.setProgress(this.intervalSlidingBar, dataAdvInterval);
        }
        if ((dirtyFlags & 0x20202L) != 0) {
            // A null string, as when no model is bound, shows as empty text.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.intervalValueTextView, dataAdvIntervalString);
        }
        if ((dirtyFlags & 0x22002L) != 0) {
            // The visibility comes straight from the model as a View visibility constant and is
            // applied to the include's root view.
            this.mboundView31.getRoot().setVisibility(dataIbeaconVisibility);
        }
        if ((dirtyFlags & 0x20002L) != 0) {
            // Setting the include's data only marks the include dirty; the include renders in the
            // executeBindingsOn calls at the end.
            this.mboundView31.setData(dataIbeaconViewModel);
        }
        if ((dirtyFlags & 0x24002L) != 0) {
            this.mboundView32.getRoot().setVisibility(dataAltbeaconVisibility);
        }
        if ((dirtyFlags & 0x20006L) != 0) {
            this.mboundView32.setData(dataAltbeaconViewModel);
        }
        if ((dirtyFlags & 0x28002L) != 0) {
            this.mboundView33.getRoot().setVisibility(dataEddyStoneUUIDVisibility);
        }
        // Bit 0x1 on its own also re-pushes the UUID model, for example after a whole-object
        // change reported through slot 0.
        if ((dirtyFlags & 0x20003L) != 0) {
            this.mboundView33.setData(dataEddyStoneUUIDViewModel);
        }
        if ((dirtyFlags & 0x30002L) != 0) {
            this.mboundView34.getRoot().setVisibility(dataEddyStoneURLVisibility);
        }
        if ((dirtyFlags & 0x2000aL) != 0) {
            this.mboundView34.setData(dataEddyStoneURLViewModel);
        }
        if ((dirtyFlags & 0x20012L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.slotIndexTextView, dataSlotIndex);
        }
        if ((dirtyFlags & 0x21002L) != 0) {
            // The beacon type is used as a spinner position, and setSelectedItemPosition skips the
            // call when the spinner already shows that position.
            androidx.databinding.adapters.AdapterViewBindingAdapter.setSelectedItemPosition(this.spinner, dataBeaconType);
        }
        if ((dirtyFlags & 0x20802L) != 0) {
            androidx.databinding.adapters.AdapterViewBindingAdapter.setSelectedItemPosition(this.txPowerSpinner, dataTxPowerIndex);
        }
        // Runs the includes' pending bindings in this same pass, after their visibility and data
        // were set above, so the nested views reflect the model at once.
        executeBindingsOn(mboundView31);
        executeBindingsOn(mboundView32);
        executeBindingsOn(mboundView33);
        executeBindingsOn(mboundView34);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
