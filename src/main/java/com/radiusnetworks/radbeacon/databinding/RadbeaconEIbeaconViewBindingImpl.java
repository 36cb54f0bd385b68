/*
 * Two-way binding for the iBeacon layout. executeBindings copies the model's measured power,
 * major, minor and uuid strings into editText, editText4, editText6 and ibeaconUuid, and four
 * InverseBindingListeners write user edits back through the matching setters. mDirtyFlags is
 * shared state guarded by synchronized(this): setData sets bit 0x1, invalidateAll sets bit 0x2,
 * and executeBindings takes and clears both. Text is pushed when either bit is set, but text
 * watchers are attached only when 0x2 is set, which the constructor's invalidateAll guarantees for
 * the first pass.
 */
package com.radiusnetworks.radbeacon.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;

import com.radiusnetworks.radbeacon.BR;
import com.radiusnetworks.radbeacon.R;

public class RadbeaconEIbeaconViewBindingImpl extends RadbeaconEIbeaconViewBinding {

    /**
     * This layout has no included layouts, so mapBindings gets null for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps the four label TextView ids to bindings slots 5 to 8; the root and the four
        // EditTexts fill slots 0 to 4 and are not listed here.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.textView, 5);
        sViewsWithIds.put(R.id.textView4, 6);
        sViewsWithIds.put(R.id.textView5, 7);
        sViewsWithIds.put(R.id.textView6, 8);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // Inverse Binding Event Handlers
    private InverseBindingListener editTextandroidTextAttrChanged = new InverseBindingListener() {
        // Runs when editText's text changes: the current text, read as a String, is written back
        // through setMeasuredPower.
        @Override
        public void onChange() {
            // Inverse of data.getMeasuredPower()
            //         is data.setMeasuredPower((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editText);
            // localize variables for thread safety
            // data
            com.radiusnetworks.radbeacon.RadBeaconEIbeaconViewModel data = mData;
            // data != null
            boolean dataJavaLangObjectNull = false;

            // mData was copied into a local above, so the null check and the setter see the same
            // model even if setData runs in between; with no model the edit is dropped.
            dataJavaLangObjectNull = (data) != (null);
            if (dataJavaLangObjectNull) {

                data.setMeasuredPower(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * The same inverse path for editText4, writing the text to setMajor.
     */
    private InverseBindingListener editText4androidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data.getMajor()
            //         is data.setMajor((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editText4);
            // localize variables for thread safety
            // data
            com.radiusnetworks.radbeacon.RadBeaconEIbeaconViewModel data = mData;
            // data != null
            boolean dataJavaLangObjectNull = false;

            dataJavaLangObjectNull = (data) != (null);
            if (dataJavaLangObjectNull) {

                data.setMajor(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * The same inverse path for editText6, writing the text to setMinor.
     */
    private InverseBindingListener editText6androidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data.getMinor()
            //         is data.setMinor((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editText6);
            // localize variables for thread safety
            // data
            com.radiusnetworks.radbeacon.RadBeaconEIbeaconViewModel data = mData;
            // data != null
            boolean dataJavaLangObjectNull = false;

            dataJavaLangObjectNull = (data) != (null);
            if (dataJavaLangObjectNull) {

                data.setMinor(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * The same inverse path for ibeaconUuid, writing the text to setUuid.
     */
    private InverseBindingListener ibeaconUuidandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data.getUuid()
            //         is data.setUuid((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(ibeaconUuid);
            // localize variables for thread safety
            // data
            com.radiusnetworks.radbeacon.RadBeaconEIbeaconViewModel data = mData;
            // data != null
            boolean dataJavaLangObjectNull = false;

            dataJavaLangObjectNull = (data) != (null);
            if (dataJavaLangObjectNull) {

                data.setUuid(((java.lang.String) (callbackArg_0)));
            }
        }
    };

    /**
     * mapBindings fills a 9-slot array: slot 0 is the root, slots 1 to 4 are the EditTexts and
     * slots 5 to 8 are the labels.
     */
    public RadbeaconEIbeaconViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private RadbeaconEIbeaconViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order is not field order: editText takes slot 4, editText4 slot 2, editText6 slot 3
        // and ibeaconUuid slot 1. Zero local fields are observed, which matches onFieldChange
        // always returning false.
        super(bindingComponent, root, 0
            , (android.widget.EditText) bindings[4]
            , (android.widget.EditText) bindings[2]
            , (android.widget.EditText) bindings[3]
            , (android.widget.EditText) bindings[1]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            );
        // Tags are reset once the views are mapped; setRootTag then records this binding on the
        // root view.
        this.editText.setTag(null);
        this.editText4.setTag(null);
        this.editText6.setTag(null);
        this.ibeaconUuid.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets flag 0x2 so the first executeBindings both sets the text and attaches the text
        // watchers.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is plain assignment, not OR, so a pending 0x1 is dropped; nothing is lost
                // because 0x2 alone still passes the 0x3 test in executeBindings.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means work is waiting; there is no child binding to ask.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // BR.data is the variable id for data. Any other id is rejected with false.
        if (BR.data == variableId) {
            // The cast throws ClassCastException if a non-null value of another type is passed for
            // BR.data.
            setData((com.radiusnetworks.radbeacon.RadBeaconEIbeaconViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Stores the model at once but only schedules the view update; executeBindings copies the
     * values later. notifyPropertyChanged tells observers of this binding that data changed.
     */
    public void setData(@Nullable com.radiusnetworks.radbeacon.RadBeaconEIbeaconViewModel Data) {
        this.mData = Data;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, so property changes inside the model never mark this binding
        // dirty; only setData and invalidateAll do.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are taken and cleared under the lock, so a setData during the pass leaves a
            // fresh bit for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // field names
        java.lang.String dataMeasuredPower = null;
        java.lang.String dataMinor = null;
        java.lang.String dataUuid = null;
        com.radiusnetworks.radbeacon.RadBeaconEIbeaconViewModel data = mData;
        java.lang.String dataMajor = null;

        // The 0x3 mask matches either bit. For example, after the constructor dirtyFlags is 0x2,
        // so the text is set here and the watchers below; after a later setData it is 0x1, so only
        // the text is refreshed.
        if ((dirtyFlags & 0x3L) != 0) {

                // With no model, all four strings stay null and are passed to setText as null.
                if (data != null) {
                    // read data.getMeasuredPower()
                    dataMeasuredPower = data.getMeasuredPower();
                    // read data.getMinor()
                    dataMinor = data.getMinor();
                    // read data.getUuid()
                    dataUuid = data.getUuid();
                    // read data.getMajor()
                    dataMajor = data.getMajor();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editText, dataMeasuredPower);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editText4, dataMajor);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editText6, dataMinor);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.ibeaconUuid, dataUuid);
        }
        // Only a full invalidation attaches the watchers; a pass caused by setData leaves the
        // watchers already attached in place.
        if ((dirtyFlags & 0x2L) != 0) {

            // The before, on and after callbacks are null, so only the inverse listener reacts to
            // edits.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editText, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, editTextandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editText4, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, editText4androidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editText6, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, editText6androidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.ibeaconUuid, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, ibeaconUuidandroidTextAttrChanged);
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): data
        flag 1 (0x2L): null
    flag mapping end*/
}
