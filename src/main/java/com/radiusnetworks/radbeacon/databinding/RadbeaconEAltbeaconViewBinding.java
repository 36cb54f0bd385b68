/*
 * Declares the AltBeacon settings view's four edit fields, four text views and its
 * RadBeaconEAltbeaconViewModel variable, and creates instances by inflating or binding
 * R.layout.radbeacon_e_altbeacon_view; a concrete subclass supplies setData.
 */
package com.radiusnetworks.radbeacon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.radiusnetworks.radbeacon.R;
import com.radiusnetworks.radbeacon.RadBeaconEAltbeaconViewModel;

public abstract class RadbeaconEAltbeaconViewBinding extends ViewDataBinding {
    @NonNull
    public final EditText altbeaconUuid;
    @NonNull
    public final EditText editText;
    @NonNull
    public final EditText editText4;
    @NonNull
    public final EditText editText6;
    @NonNull
    public final TextView textView;
    @NonNull
    public final TextView textView4;
    @NonNull
    public final TextView textView5;
    @NonNull
    public final TextView textView6;
    /**
     * The current model; getData returns it as stored.
     */
    @Bindable
    protected RadBeaconEAltbeaconViewModel mData;

    /**
     * Keeps the views a subclass has already located; _localFieldCount tells the parent how many
     * observable objects to track.
     */
    protected RadbeaconEAltbeaconViewBinding(Object _bindingComponent, View _root,
        int _localFieldCount, EditText altbeaconUuid, EditText editText, EditText editText4,
        EditText editText6, TextView textView, TextView textView4, TextView textView5,
        TextView textView6) {
        super(_bindingComponent, _root, _localFieldCount);
        this.altbeaconUuid = altbeaconUuid;
        this.editText = editText;
        this.editText4 = editText4;
        this.editText6 = editText6;
        this.textView = textView;
        this.textView4 = textView4;
        this.textView5 = textView5;
        this.textView6 = textView6;
    }
    public abstract void setData(@Nullable RadBeaconEAltbeaconViewModel Data);
    @Nullable
    public RadBeaconEAltbeaconViewModel getData() {
        return mData;
    }
    /**
     * Uses DataBindingUtil's default component and hands off to the overload that inflates.
     */
    @NonNull
    public static RadbeaconEAltbeaconViewBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static RadbeaconEAltbeaconViewBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // If attachToRoot is false, root only supplies layout parameters and the inflated view is
        // not added to it.
        return ViewDataBinding.<RadbeaconEAltbeaconViewBinding>inflateInternal(inflater, R.layout.radbeacon_e_altbeacon_view, root, attachToRoot, component);
    }
    @NonNull
    public static RadbeaconEAltbeaconViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static RadbeaconEAltbeaconViewBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        // No parent, so the view is inflated detached.
        return ViewDataBinding.<RadbeaconEAltbeaconViewBinding>inflateInternal(inflater, R.layout.radbeacon_e_altbeacon_view, null, false, component);
    }
    @NonNull
    public static RadbeaconEAltbeaconViewBinding bind(@NonNull View view) {
        // Default-component form of bind.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static RadbeaconEAltbeaconViewBinding bind(@NonNull View view, @Nullable Object component) {
        // The view must already hold radbeacon_e_altbeacon_view; the result is cast to this type.
        return (RadbeaconEAltbeaconViewBinding)bind(component, view, R.layout.radbeacon_e_altbeacon_view);
    }
}
