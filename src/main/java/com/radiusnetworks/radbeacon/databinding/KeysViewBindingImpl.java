/*
 * Binds one key row to a KeysViewModel. Alias, info text and info visibility flow from the model
 * into the views, and clicks on the alias and the two images go to the model's callback. setKey
 * observes the model as local field 0 and sets a dirty bit, and property notifications set
 * narrower bits through onFieldChange. executeBindings snapshots and clears the bits, then reads
 * the matching getters and writes the views. Each click listener carries a source id that
 * _internalCallbackOnClick switches on, and mKey is read at click time rather than at setup.
 */
package com.radiusnetworks.radbeacon.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.radiusnetworks.radbeacon.BR;

public class KeysViewBindingImpl extends KeysViewBinding implements com.radiusnetworks.radbeacon.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // No views are found by id; all five are located by mapBindings through layout tags.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // listeners
    private final android.view.View.OnClickListener mCallback3;
    /**
     * One listener per clickable view, built once in the constructor; ids 1, 2 and 3 pick the
     * branch in _internalCallbackOnClick.
     */
    private final android.view.View.OnClickListener mCallback1;
    private final android.view.View.OnClickListener mCallback2;

    public KeysViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings returns 5 views: slot 0 is the root layout, and slots 1 to 4 are the text
        // and image views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private KeysViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 1: only the key model is observed.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[1]
            );
        this.imageView.setTag(null);
        this.imageView2.setTag(null);
        this.infoTextView.setTag(null);
        this.keyTextView.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback3 = new com.radiusnetworks.radbeacon.generated.callback.OnClickListener(this, 3);
        // The listeners are built before invalidateAll, so the first pass has them to attach.
        mCallback1 = new com.radiusnetworks.radbeacon.generated.callback.OnClickListener(this, 1);
        mCallback2 = new com.radiusnetworks.radbeacon.generated.callback.OnClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Flag 4 alone refreshes everything, since every read mask in executeBindings
                // includes 0x10.
                mDirtyFlags = 0x10L;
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
        // key
        if (BR.key == variableId) {
            // BR.key is the key variable. Other ids return false.
            setKey((com.radiusnetworks.radbeacon.KeysViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setKey(@Nullable com.radiusnetworks.radbeacon.KeysViewModel Key) {
        // Moves observation to the new model at local field 0, so its property changes arrive
        // through onFieldChange.
        updateRegistration(0, Key);
        this.mKey = Key;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.key);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Only local field 0 exists; any other id reports no change.
                return onChangeKey((com.radiusnetworks.radbeacon.KeysViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeKey(com.radiusnetworks.radbeacon.KeysViewModel Key, int fieldId) {
        // BR._all marks every key property as changed through flag 0.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // key.alias
        else if (fieldId == BR.alias) {
            synchronized(this) {
                    // alias bit: only keyTextView's text is rewritten (mask 0x13).
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // key.info
        else if (fieldId == BR.info) {
            synchronized(this) {
                    // info bit: rewrites infoTextView's text only; its visibility, under mask
                    // 0x19, is left as is.
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // key.showInfo
        else if (fieldId == BR.showInfo) {
            synchronized(this) {
                    // showInfo bit: only the visibility call runs.
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // Any other property of the model is ignored and starts no pass.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock, so bits raised during this pass stay set for the
            // next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // key != null
        boolean keyJavaLangObjectNull = false;
        // key.showInfo
        int keyShowInfo = 0;
        // key.alias
        java.lang.String keyAlias = null;
        // key
        com.radiusnetworks.radbeacon.KeysViewModel key = mKey;
        // key.info
        java.lang.String keyInfo = null;


        // batch finished
        if ((dirtyFlags & 0x1fL) != 0) {


            // Example: a change to alias alone gives dirtyFlags 0x2; 0x2 & 0x13 is nonzero, so
            // only alias is read and the info blocks are skipped.
            if (((dirtyFlags & 0x13L) != 0)) {

                    // read key != null
                    keyJavaLangObjectNull = (key) != (null);
                if (keyJavaLangObjectNull) {


                    // read key.alias
                    keyAlias = key.getAlias();
                }
            }
            if (((dirtyFlags & 0x15L) != 0)) {

                    // read key != null
                    keyJavaLangObjectNull = (key) != (null);
                if (keyJavaLangObjectNull) {


                    // read key.info
                    keyInfo = key.getInfo();
                }
            }
            if (((dirtyFlags & 0x19L) != 0)) {

                    // read key != null
                    keyJavaLangObjectNull = (key) != (null);
                // With a null key, keyShowInfo stays 0, which equals View.VISIBLE, so the info
                // view is shown with null text.
                if (keyJavaLangObjectNull) {


                    // read key.showInfo
                    keyShowInfo = key.getShowInfo();
                }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x10L) != 0) {
            // api target 1

            this.imageView.setOnClickListener(mCallback2);
            // Flag 4 is set only by invalidateAll, so model changes never replace these listeners.
            this.imageView2.setOnClickListener(mCallback3);
            this.keyTextView.setOnClickListener(mCallback1);
        }
        if ((dirtyFlags & 0x15L) != 0) {
            // api target 1

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.infoTextView, keyInfo);
        }
        // The int goes straight to setVisibility, so getShowInfo has to return a View visibility
        // constant.
        if ((dirtyFlags & 0x19L) != 0) {
            // api target 1

            this.infoTextView.setVisibility(keyShowInfo);
        }
        if ((dirtyFlags & 0x13L) != 0) {
            // api target 1

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.keyTextView, keyAlias);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // key != null
        boolean keyJavaLangObjectNull = false;
        // key.getCallback()
        com.radiusnetworks.radbeacon.RadBeaconEKeyManagementActivity.keyViewCallback keyGetCallback = null;
        // key
        com.radiusnetworks.radbeacon.KeysViewModel key = mKey;
        // keyGetCallback != null
        boolean keyGetCallbackJavaLangObjectNull = false;

        // Source ids match the constructor: 1 for keyTextView, 2 for imageView and 3 for
        // imageView2. Each branch does nothing if the key or its callback is null at click time.
        switch(sourceId) {
            case 1: {
                // key != null
                keyJavaLangObjectNull = (key) != (null);
                if (keyJavaLangObjectNull) {

                    // The callback is fetched on each click, so a callback set on the model after
                    // binding is still used.
                    keyGetCallback = key.getCallback();

                    keyGetCallbackJavaLangObjectNull = (keyGetCallback) != (null);
                    if (keyGetCallbackJavaLangObjectNull) {

                        // Passes the clicked view and the current model to the callback.
                        keyGetCallback.onKeyClicked(callbackArg_0, key);
                    }
                }
                break;
            }
            case 2: {
                // key != null
                keyJavaLangObjectNull = (key) != (null);
                if (keyJavaLangObjectNull) {

                    keyGetCallback = key.getCallback();

                    keyGetCallbackJavaLangObjectNull = (keyGetCallback) != (null);
                    if (keyGetCallbackJavaLangObjectNull) {

                        keyGetCallback.onRemoveClicked(callbackArg_0, key);
                    }
                }
                break;
            }
            case 3: {
                // key != null
                keyJavaLangObjectNull = (key) != (null);
                if (keyJavaLangObjectNull) {

                    keyGetCallback = key.getCallback();

                    keyGetCallbackJavaLangObjectNull = (keyGetCallback) != (null);
                    if (keyGetCallbackJavaLangObjectNull) {

                        keyGetCallback.onShareClicked(callbackArg_0, key);
                    }
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): key
        flag 1 (0x2L): key.alias
        flag 2 (0x4L): key.info
        flag 3 (0x8L): key.showInfo
        flag 4 (0x10L): null
    flag mapping end*/
}
