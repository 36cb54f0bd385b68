/*
 * Two-way binds three edit fields to a RadBeaconEEddyStoneUUIDViewModel: namespace id, instance id
 * and measured power. Model-to-view runs in executeBindings, which copies the three getters into
 * the fields whenever bit 0x1 (new model) or 0x2 (full invalidation) is pending. View-to-model
 * runs through three InverseBindingListeners, attached as text watchers only on a 0x2 pass, which
 * push each edit into the matching setter of whatever model is current. The constructor's call to
 * invalidateAll is what guarantees that first 0x2 pass.
 */
package com.radiusnetworks.radbeacon.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;

import com.radiusnetworks.radbeacon.BR;

/**
 * Two-way binding of the radbeacon_e_eddystone_uuid_view layout: slots 1 to 3 hold the edit fields, slot 0 the root.
 */
public class RadbeaconEEddystoneUuidViewBindingImpl extends RadbeaconEEddystoneUuidViewBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * No views are looked up by id alone, so nothing beyond the tagged root and the three fields
     * is mapped.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // Inverse Binding Event Handlers
    private InverseBindingListener eddystoneNamespaceIdandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data.getNamespaceId()
            //         is data.setNamespaceId((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(eddystoneNamespaceId);
            // Snapshot of mData. With no model set, typing changes only the view and nothing is
            // stored.
            com.radiusnetworks.radbeacon.RadBeaconEEddyStoneUUIDViewModel data = mData;
            if (data != null) {
                data.setNamespaceId(callbackArg_0);
            }
        }
    };
    private InverseBindingListener eddystoneInstanceIdandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data.getInstanceId()
            //         is data.setInstanceId((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(eddystoneInstanceId);
            // Same pattern for the instance id. The raw string is passed on without trimming or
            // validation.
            com.radiusnetworks.radbeacon.RadBeaconEEddyStoneUUIDViewModel data = mData;
            if (data != null) {
                data.setInstanceId(callbackArg_0);
            }
        }
    };
    private InverseBindingListener editTextandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data.getMeasuredPower()
            //         is data.setMeasuredPower((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editText);
            // Measured power stays a string here, because the model's setter takes the text as
            // typed.
            com.radiusnetworks.radbeacon.RadBeaconEEddyStoneUUIDViewModel data = mData;
            if (data != null) {
                data.setMeasuredPower(callbackArg_0);
            }
        }
    };

    public RadbeaconEEddystoneUuidViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: the root at index 0 and the edit fields at 1 to 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private RadbeaconEEddystoneUuidViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.EditText) bindings[1]
            , (android.widget.EditText) bindings[2]
            , (android.widget.EditText) bindings[3]
            );
        // The tags served only as markers for mapBindings, so they are cleared once the views have
        // been found.
        this.eddystoneNamespaceId.setTag(null);
        this.eddystoneInstanceId.setTag(null);
        this.editText.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Runs after every view field is assigned. It resets the flags to 0x2 and schedules the
        // first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                // Returns true from construction until the first pass clears the flags, and again
                // after each setData until the next pass.
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any variable id other than BR.data is ignored and reported with false.
        if (BR.data == variableId) {
            setData((com.radiusnetworks.radbeacon.RadBeaconEEddyStoneUUIDViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setData(@Nullable com.radiusnetworks.radbeacon.RadBeaconEEddyStoneUUIDViewModel Data) {
        this.mData = Data;
        synchronized(this) {
            // Because this ORs rather than assigns, a pending 0x2 from invalidateAll survives, so
            // setting data before the first pass still gets the watchers attached.
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding's data property about the change. The views themselves
        // wait for the requested rebind.
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed (field count 0), so this never schedules a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copy and clear under the lock, so a flag set during this pass schedules its own
            // rebind.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.radiusnetworks.radbeacon.RadBeaconEEddyStoneUUIDViewModel data = mData;
        java.lang.String dataNamespaceId = null;
        java.lang.String dataInstanceId = null;
        java.lang.String dataMeasuredPower = null;

        // Example: after setData alone dirtyFlags is 0x1, so this block runs but the watcher block
        // below is skipped. After invalidateAll it is 0x2, and both blocks run.
        if ((dirtyFlags & 0x3L) != 0) {
                if (data != null) {
                    dataNamespaceId = data.getNamespaceId();
                    dataInstanceId = data.getInstanceId();
                    dataMeasuredPower = data.getMeasuredPower();
                }
            // Null strings from a missing model clear the fields. On the first pass the watchers
            // are not attached yet, so this fill is not written back to the model.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.eddystoneNamespaceId, dataNamespaceId);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.eddystoneInstanceId, dataInstanceId);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editText, dataMeasuredPower);
        }
        if ((dirtyFlags & 0x2L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.eddystoneNamespaceId, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, eddystoneNamespaceIdandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.eddystoneInstanceId, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, eddystoneInstanceIdandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editText, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, editTextandroidTextAttrChanged);
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): data
        flag 1 (0x2L): null
    flag mapping end*/
}
