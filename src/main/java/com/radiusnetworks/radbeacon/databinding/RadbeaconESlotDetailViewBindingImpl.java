/*
 * Concrete binding for the slot detail layout, which embeds the iBeacon view as a child binding.
 * It binds no expressions of its own: executeBindings just clears its flags and runs the child's
 * pending bindings. invalidateAll, hasPendingBindings and setLifecycleOwner each act on this
 * binding and then on the child. setData only stores the model; it sets no flag, requests no
 * rebind and passes nothing to the child.
 */
package com.radiusnetworks.radbeacon.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.radiusnetworks.radbeacon.BR;
import com.radiusnetworks.radbeacon.R;

public class RadbeaconESlotDetailViewBindingImpl extends RadbeaconESlotDetailViewBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // There is room for two slots; for the root at index 0, the included
        // radbeacon_e_ibeacon_view binding is stored in slot 1.
        sIncludes = new ViewDataBinding.IncludedLayouts(2);
        sIncludes.setIncludes(0, 
            new String[] {"radbeacon_e_ibeacon_view"},
            new int[] {1},
            new int[] {R.layout.radbeacon_e_ibeacon_view});
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public RadbeaconESlotDetailViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Two slots: the ConstraintLayout root and the included child binding.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private RadbeaconESlotDetailViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two local fields, numbered as in onFieldChange: 0 is the include and 1 is the data.
        super(bindingComponent, root, 2
            , (com.radiusnetworks.radbeacon.databinding.RadbeaconEIbeaconViewBinding) bindings[1]
            );
        // Registers include as a child binding of this one.
        setContainedBinding(this.include);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 marks a full invalidation of this binding; the child is invalidated right
                // after, so both rebind.
                mDirtyFlags = 0x4L;
        }
        include.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the child also counts as pending here.
        if (include.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.data == variableId) {
            setData((com.radiusnetworks.radbeacon.RadBeaconESlotViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setData(@Nullable com.radiusnetworks.radbeacon.RadBeaconESlotViewModel Data) {
        // Only stores the model: no flag is set, no rebind is requested, and executeBindings never
        // reads mData.
        this.mData = Data;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarded so the child uses the same lifecycle owner as this binding.
        include.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Any other local field id returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeInclude((com.radiusnetworks.radbeacon.databinding.RadbeaconEIbeaconViewBinding) object, fieldId);
            case 1 :
                return onChangeData((com.radiusnetworks.radbeacon.RadBeaconESlotViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeInclude(com.radiusnetworks.radbeacon.databinding.RadbeaconEIbeaconViewBinding Include, int fieldId) {
        // Only BR._all sets the include bit; a change reported for a single field returns false.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeData(com.radiusnetworks.radbeacon.RadBeaconESlotViewModel Data, int fieldId) {
        // BR._all signals a change to any property of the model.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // All bits are cleared without being checked, since nothing in this pass depends on
            // them.
            mDirtyFlags = 0;
        }
        // Runs the child's pending bindings, so the iBeacon fields update in the same pass.
        executeBindingsOn(include);
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): include
        flag 1 (0x2L): data
    flag mapping end*/
}
