/*
 * Keeps the URL and measured-power edit fields in step with a RadBeaconEEddyStoneURLViewModel in
 * both directions. setData and invalidateAll set dirty bits and request a rebind. executeBindings
 * then copies the model's strings into the fields and, on a full invalidation, attaches text
 * watchers whose listeners push typed text back through the model's setters. The dirty flags are
 * the state shared between callers and the rebind pass, and every access to them holds the
 * instance lock.
 */
package com.radiusnetworks.radbeacon.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;

import com.radiusnetworks.radbeacon.BR;

/**
 * Two-way binding of the radbeacon_e_eddystone_url_view layout: slots 1 to 2 hold the edit fields, slot 0 the root.
 */
public class RadbeaconEEddystoneUrlViewBindingImpl extends RadbeaconEEddystoneUrlViewBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Null because no untagged view is looked up by id, so mapBindings finds only the tagged root
     * and the two fields.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // Inverse Binding Event Handlers
    private InverseBindingListener eddystoneUrlandroidTextAttrChanged = new InverseBindingListener() {
        // Runs on each text change and stores the field's current text as the URL. While mData is
        // null the edit stays only in the view.
        @Override
        public void onChange() {
            // Inverse of data.getUrl()
            //         is data.setUrl((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(eddystoneUrl);
            // Works on a local copy so that a concurrent setData(null) cannot clear the reference
            // between the null check and the setter call.
            com.radiusnetworks.radbeacon.RadBeaconEEddyStoneURLViewModel data = mData;
            if (data != null) {
                data.setUrl(callbackArg_0);
            }
        }
    };
    private InverseBindingListener editTextandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data.getMeasuredPower()
            //         is data.setMeasuredPower((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editText);
            com.radiusnetworks.radbeacon.RadBeaconEEddyStoneURLViewModel data = mData;
            if (data != null) {
                // The typed text is passed on as a raw string, and any parsing into a number is
                // left to the model.
                data.setMeasuredPower(callbackArg_0);
            }
        }
    };

    public RadbeaconEEddystoneUrlViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private RadbeaconEEddystoneUrlViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.EditText) bindings[1]
            , (android.widget.EditText) bindings[2]
            );
        this.eddystoneUrl.setTag(null);
        this.editText.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Replaces the all-ones initial flags with 0x2, so the first pass both fills the fields
        // and hooks up the watchers.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only bit 0x2, but executeBindings tests 0x3 before setting the texts, so
                // this one bit refreshes the texts and attaches the watchers.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.data == variableId) {
            setData((com.radiusnetworks.radbeacon.RadBeaconEEddyStoneURLViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setData(@Nullable com.radiusnetworks.radbeacon.RadBeaconEEddyStoneURLViewModel Data) {
        this.mData = Data;
        synchronized(this) {
            // Sets only the text-refresh bit. The watchers from the first pass stay attached and
            // read mData each time they fire, so edits flow to the new model.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (local field count 0), so later changes inside the
        // model do not reach the views until setData or invalidateAll runs again.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock, so a flag set while this pass runs triggers a new
            // rebind instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.radiusnetworks.radbeacon.RadBeaconEEddyStoneURLViewModel data = mData;
        java.lang.String dataUrl = null;
        java.lang.String dataMeasuredPower = null;

        if ((dirtyFlags & 0x3L) != 0) {
                if (data != null) {
                    dataUrl = data.getUrl();
                    dataMeasuredPower = data.getMeasuredPower();
                }
            // A null model leaves both strings null, which clears the fields. On the first pass no
            // watcher exists yet, so this fill is not echoed back into a model.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.eddystoneUrl, dataUrl);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editText, dataMeasuredPower);
        }
        if ((dirtyFlags & 0x2L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.eddystoneUrl, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, eddystoneUrlandroidTextAttrChanged);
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
