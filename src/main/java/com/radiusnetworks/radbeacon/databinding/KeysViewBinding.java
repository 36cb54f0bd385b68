/*
 * Declares the key row's four views and its KeysViewModel variable, and creates instances by
 * inflating or binding R.layout.keys_view; a concrete subclass supplies setKey.
 */
package com.radiusnetworks.radbeacon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.radiusnetworks.radbeacon.KeysViewModel;
import com.radiusnetworks.radbeacon.R;

public abstract class KeysViewBinding extends ViewDataBinding {
    @NonNull
    public final ImageView imageView;
    @NonNull
    public final ImageView imageView2;
    @NonNull
    public final TextView infoTextView;
    @NonNull
    public final TextView keyTextView;
    /**
     * The current row model; getKey returns it as stored.
     */
    @Bindable
    protected KeysViewModel mKey;

    /**
     * Stores views the subclass has already located; _localFieldCount is how many observable
     * objects the parent tracks.
     */
    protected KeysViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ImageView imageView, ImageView imageView2, TextView infoTextView, TextView keyTextView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.imageView = imageView;
        this.imageView2 = imageView2;
        this.infoTextView = infoTextView;
        this.keyTextView = keyTextView;
    }
    public abstract void setKey(@Nullable KeysViewModel Key);
    @Nullable
    public KeysViewModel getKey() {
        return mKey;
    }
    /**
     * The overloads without a component pass DataBindingUtil's default component to the deprecated
     * forms.
     */
    @NonNull
    public static KeysViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
        boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static KeysViewBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // With attachToRoot false, root only supplies layout parameters and the new view is not
        // added to it.
        return ViewDataBinding.<KeysViewBinding>inflateInternal(inflater, R.layout.keys_view, root, attachToRoot, component);
    }
    @NonNull
    public static KeysViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static KeysViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent and without attaching.
        return ViewDataBinding.<KeysViewBinding>inflateInternal(inflater, R.layout.keys_view, null, false, component);
    }
    @NonNull
    public static KeysViewBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static KeysViewBinding bind(@NonNull View view, @Nullable Object component) {
        // The view must already hold the keys_view layout; the result is cast to this type.
        return (KeysViewBinding)bind(component, view, R.layout.keys_view);
    }
}
