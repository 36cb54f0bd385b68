/*
 * Keeps a header layout's views in step with a RadBeaconEViewModel in both directions. Model
 * values flow into several text views, an editable name field and a spinner, and edits to the name
 * field or spinner selection flow back into the model. setData observes the model as local field 0
 * and sets a dirty bit, and the model's property notifications arrive through onFieldChange and
 * set narrower bits in mDirtyFlags. executeBindings then takes and clears those bits, calls only
 * the getters whose mask matches and writes the matching views. Every access to mDirtyFlags is
 * synchronized on the instance, so bits raised by setters and notifications are not lost between
 * the snapshot and the clear.
 */
package com.radiusnetworks.radbeacon.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.radiusnetworks.radbeacon.BR;
import com.radiusnetworks.radbeacon.R;

public class ItemRadbeaconEDetailHeaderBindingImpl extends ItemRadbeaconEDetailHeaderBinding  {

    /**
     * No included layouts, so mapBindings has none to resolve.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Views that have ids but no binding expression, each mapped to a fixed slot (7, 8, 9) in
        // the bindings array after the tagged views in slots 0 to 6.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.beacon_image, 7);
        sViewsWithIds.put(R.id.beacon_name, 8);
        sViewsWithIds.put(R.id.beacon_type_section_label, 9);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * The spinner is not exposed by the parent class, so it is kept here; its entries and
     * selection come from the model's keyAliases and keyAliasIndex.
     */
    @NonNull
    private final android.widget.Spinner mboundView6;
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener beaconNameandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Runs when the name field's text changes and copies that text into the model through
        // setBeaconName; with no model set, the edit is dropped.
        @Override
        public void onChange() {
            // Inverse of data.beaconName
            //         is data.setBeaconName((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(beaconNameEditable);
            // localize variables for thread safety
            // data.setBeaconName((java.lang.String) callbackArg_0)
            boolean dataJavaLangObjectNull = false;
            // data
            com.radiusnetworks.radbeacon.RadBeaconEViewModel data = mData;
            // data.setBeaconName((java.lang.String) callbackArg_0)
            dataJavaLangObjectNull = (data) != (null);
            if (dataJavaLangObjectNull) {
                data.setBeaconName(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    private androidx.databinding.InverseBindingListener mboundView6androidSelectedItemPositionAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Spinner counterpart: on a selection change the selected position is written to the model
        // as keyAliasIndex, and nothing is written while mData is null.
        @Override
        public void onChange() {
            // Inverse of data.keyAliasIndex
            //         is data.setKeyAliasIndex(callbackArg_0)
            int callbackArg_0 = mboundView6.getSelectedItemPosition();
            // localize variables for thread safety
            // data
            com.radiusnetworks.radbeacon.RadBeaconEViewModel data = mData;
            // data.setKeyAliasIndex(callbackArg_0)
            boolean dataJavaLangObjectNull = false;
            dataJavaLangObjectNull = (data) != (null);
            if (dataJavaLangObjectNull) {
                data.setKeyAliasIndex(callbackArg_0);
            }
        }
    };

    public ItemRadbeaconEDetailHeaderBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root's view tree and returns an array of 10 views, found by layout
        // tags for slots 0 to 6 and by sViewsWithIds for slots 7 to 9.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private ItemRadbeaconEDetailHeaderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed local fields; only the model, at index 0, is observed.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[8]
            , (android.widget.EditText) bindings[5]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[2]
            );
        // Clearing each tag removes the marker mapBindings used to find the view, leaving the tag
        // free for other use.
        this.beaconBatteryLevel.setTag(null);
        this.beaconDeviceId.setTag(null);
        this.beaconModel.setTag(null);
        this.beaconNameEditable.setTag(null);
        this.beaconVersion.setTag(null);
        // The root LinearLayout is kept here only so its tag can be cleared; nothing is bound to
        // it.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView6 = (android.widget.Spinner) bindings[6];
        this.mboundView6.setTag(null);
        // Links the root view to this binding so it can be looked up from that view later.
        setRootTag(root);
        // Schedules the first pass, which attaches the two inverse listeners and reads every model
        // value.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces all bits with flag 4 rather than OR-ing it in; that is enough, because
                // every read mask in executeBindings includes 0x10, so the next pass rereads
                // everything and reattaches the listeners.
                mDirtyFlags = 0x10L;
        }
        // Schedules executeBindings rather than running it here.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including flag 4 after invalidateAll, means the views are behind the
            // model.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // data
        if (BR.data == variableId) {
            // BR.data is the data variable. Any other id returns false, and a value of the wrong
            // type fails the cast.
            setData((com.radiusnetworks.radbeacon.RadBeaconEViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setData(@Nullable com.radiusnetworks.radbeacon.RadBeaconEViewModel Data) {
        // Observes the new model as local field 0, so its property changes reach onFieldChange; a
        // null model leaves nothing observed.
        updateRegistration(0, Data);
        this.mData = Data;
        synchronized(this) {
            // Flag 0 refreshes every view, since 0x1 is part of every read mask.
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding itself that its data variable changed.
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0 exists, matching the count of 1 given to the parent constructor;
        // other ids report no change.
        switch (localFieldId) {
            case 0 :
                return onChangeData((com.radiusnetworks.radbeacon.RadBeaconEViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeData(com.radiusnetworks.radbeacon.RadBeaconEViewModel Data, int fieldId) {
        // BR._all means the whole object changed. Returning true asks for a rebind; returning
        // false ignores the change.
        if (fieldId == BR._all) {
            synchronized(this) {
                    // Whole model changed: flag 0 alone rereads every property.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // data.beaconBatteryLevel
        else if (fieldId == BR.beaconBatteryLevel) {
            synchronized(this) {
                    // Battery level has its own bit, so a change rewrites only that text view
                    // (mask 0x13).
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // data.keyAliases
        else if (fieldId == BR.keyAliases) {
            synchronized(this) {
                    // keyAliases bit: only the spinner entries are reset (mask 0x15).
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // data.keyAliasIndex
        else if (fieldId == BR.keyAliasIndex) {
            synchronized(this) {
                    // keyAliasIndex bit: only the selection is reset (mask 0x19); the entries are
                    // left alone because 0x8 & 0x15 is 0.
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // Any other property, such as the name, id, model or version, triggers no pass; those are
        // reread only when flag 0 or flag 4 is set.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock, so a bit raised after this point stays set for
            // the next pass instead of being wiped unseen.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // data.beaconVersion
        java.lang.String dataBeaconVersion = null;
        // data.beaconName
        java.lang.String dataBeaconName = null;
        // data.beaconBatteryLevel
        java.lang.String dataBeaconBatteryLevel = null;
        // data != null
        boolean dataJavaLangObjectNull = false;
        // data
        com.radiusnetworks.radbeacon.RadBeaconEViewModel data = mData;
        // data.beaconDeviceId
        java.lang.String dataBeaconDeviceId = null;
        // data.beaconModel
        java.lang.String dataBeaconModel = null;
        // data.keyAliasIndex
        int dataKeyAliasIndex = 0;
        // data.keyAliases
        java.util.List<java.lang.String> dataKeyAliases = null;


        // batch finished
        if ((dirtyFlags & 0x1fL) != 0) {


            // Each mask is the property's own bit plus 0x1 (model replaced) and 0x10
            // (invalidateAll). Example: a keyAliasIndex change alone leaves dirtyFlags at 0x8, so
            // only the 0x19 block reads.
            if (((dirtyFlags & 0x15L) != 0)) {
                    // read data != null
                    dataJavaLangObjectNull = (data) != (null);
                if (dataJavaLangObjectNull) {


                    // read data.keyAliases
                    dataKeyAliases = data.getKeyAliases();
                }
            }
            if (((dirtyFlags & 0x11L) != 0)) {

                    // read data != null
                    dataJavaLangObjectNull = (data) != (null);
                // With a null model every local keeps its default (null strings, index 0), and
                // those defaults are still written to the views below.
                if (dataJavaLangObjectNull) {


                    // read data.beaconDeviceId
                    dataBeaconDeviceId = data.getBeaconId();
                    // read data.beaconModel
                    dataBeaconModel = data.getBeaconModel();
                    // read data.beaconName
                    dataBeaconName = data.getBeaconName();
                    // read data.beaconVersion
                    dataBeaconVersion = data.getBeaconVersion();
                }
            }
            if (((dirtyFlags & 0x19L) != 0)) {

                    // read data != null
                    dataJavaLangObjectNull = (data) != (null);
                if (dataJavaLangObjectNull) {


                    // read data.keyAliasIndex
                    dataKeyAliasIndex = data.getKeyAliasIndex();
                }
            }
            if (((dirtyFlags & 0x13L) != 0)) {

                    // read data != null
                    dataJavaLangObjectNull = (data) != (null);
                if (dataJavaLangObjectNull) {


                    // read data.beaconBatteryLevel
                    dataBeaconBatteryLevel = data.getBeaconBatteryLevel();
                }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x13L) != 0) {
            // api target 1

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.beaconBatteryLevel, dataBeaconBatteryLevel);
        }
        // These four views share mask 0x11 because their properties have no bit of their own.
        if ((dirtyFlags & 0x11L) != 0) {
            // api target 1

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.beaconDeviceId, dataBeaconDeviceId);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.beaconModel, dataBeaconModel);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.beaconNameEditable, dataBeaconName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.beaconVersion, dataBeaconVersion);
        }
        // Flag 4 is set only by invalidateAll, so the listeners are attached on that pass and are
        // not reinstalled on each model change.
        if ((dirtyFlags & 0x10L) != 0) {
            // api target 1

            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.beaconNameEditable, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, beaconNameandroidTextAttrChanged);
            androidx.databinding.adapters.AdapterViewBindingAdapter.setOnItemSelectedListener(this.mboundView6, (androidx.databinding.adapters.AdapterViewBindingAdapter.OnItemSelected)null, (androidx.databinding.adapters.AdapterViewBindingAdapter.OnNothingSelected)null, mboundView6androidSelectedItemPositionAttrChanged);
        }
        // Entries are set before the selected position, so when both change together the position
        // is applied to the new list.
        if ((dirtyFlags & 0x15L) != 0) {
            // api target 1

            androidx.databinding.adapters.AbsSpinnerBindingAdapter.setEntries(this.mboundView6, (java.util.List<java.lang.String>) dataKeyAliases);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            // api target 1

            androidx.databinding.adapters.AdapterViewBindingAdapter.setSelectedItemPosition(this.mboundView6, (int) dataKeyAliasIndex);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): data
        flag 1 (0x2L): data.beaconBatteryLevel
        flag 2 (0x4L): data.keyAliases
        flag 3 (0x8L): data.keyAliasIndex
        flag 4 (0x10L): null
    flag mapping end*/
}
