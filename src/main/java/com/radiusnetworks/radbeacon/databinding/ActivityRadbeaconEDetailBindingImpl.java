/*
 * Concrete binding for the beacon detail layout. The constructor maps the root FrameLayout and the
 * RecyclerView, found by id, into slots and schedules a first pass. setVariable routes the data
 * variable to setData, which only stores the model, and onFieldChange sets flag 0 when the
 * observed model reports a whole-object change. executeBindings pushes nothing into views and only
 * clears the flags, so hasPendingBindings turns false after each pass.
 */
package com.radiusnetworks.radbeacon.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.radiusnetworks.radbeacon.BR;
import com.radiusnetworks.radbeacon.R;
import com.radiusnetworks.radbeacon.RadBeaconEViewModel;

public class ActivityRadbeaconEDetailBindingImpl extends ActivityRadbeaconEDetailBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // The RecyclerView has no binding tag, so it is located by id and placed in slot 1.
        sViewsWithIds.put(R.id.my_recycler_view, 1);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public ActivityRadbeaconEDetailBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Two slots: 0 is the root FrameLayout and 1 the RecyclerView.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private ActivityRadbeaconEDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field, id 0, reserved for observing the data model in onFieldChange.
        super(bindingComponent, root, 1
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only flag 1, the catch-all flag, and leaves the data flag clear.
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

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.data is routed to setData. Any other id reports false and is ignored.
        if (BR.data == variableId) {
            setData((RadBeaconEViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setData(@Nullable RadBeaconEViewModel Data) {
        // Stores the model only; it sets no dirty flag and requests no rebind.
        this.mData = Data;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            // Local field 0 is the data model.
            case 0 :
                return onChangeData((RadBeaconEViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeData(RadBeaconEViewModel Data, int fieldId) {
        // BR._all means the whole object changed. Only that sets flag 0.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clears every flag without touching any view.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): data
        flag 1 (0x2L): null
    flag mapping end*/
}
