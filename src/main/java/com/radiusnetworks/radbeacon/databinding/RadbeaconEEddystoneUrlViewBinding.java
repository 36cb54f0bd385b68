/*
 * Defines the public face of the Eddystone-URL editor binding: two edit fields, a nullable view
 * model, and static factories that either inflate the layout or wrap a view already built from it.
 * The generated subclass links the fields to the model, so callers only use these factories along
 * with setData and getData.
 */
package com.radiusnetworks.radbeacon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.radiusnetworks.radbeacon.R;
import com.radiusnetworks.radbeacon.RadBeaconEEddyStoneURLViewModel;

/**
 * Binding for the radbeacon_e_eddystone_url_view layout: its edit fields and the bindable view model.
 */
public abstract class RadbeaconEEddystoneUrlViewBinding extends ViewDataBinding {
  @NonNull
  public final EditText eddystoneUrl;

  @NonNull
  public final EditText editText;

  /**
   * Only the subclass's setData writes this field. getData returns it unchanged, so it is null
   * until a model has been set.
   */
  @Bindable
  protected RadBeaconEEddyStoneURLViewModel mData;

  /**
   * The local field count goes straight to ViewDataBinding. The subclass takes the two fields from
   * its bindings array in the order shown.
   */
  protected RadbeaconEEddystoneUrlViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText eddystoneUrl, EditText editText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.eddystoneUrl = eddystoneUrl;
    this.editText = editText;
  }

  public abstract void setData(@Nullable RadBeaconEEddyStoneURLViewModel data);

  @Nullable
  public RadBeaconEEddyStoneURLViewModel getData() {
    return mData;
  }

  @NonNull
  public static RadbeaconEEddystoneUrlViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component registered with DataBindingUtil. The deprecated overload
    // below does the actual inflating.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RadbeaconEEddystoneUrlViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<RadbeaconEEddystoneUrlViewBinding>inflateInternal(inflater, R.layout.radbeacon_e_eddystone_url_view, root, attachToRoot, component);
  }

  @NonNull
  public static RadbeaconEEddystoneUrlViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and attachToRoot false, so the caller must add the returned root
    // view to a hierarchy itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RadbeaconEEddystoneUrlViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<RadbeaconEEddystoneUrlViewBinding>inflateInternal(inflater, R.layout.radbeacon_e_eddystone_url_view, null, false, component);
  }

  public static RadbeaconEEddystoneUrlViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RadbeaconEEddystoneUrlViewBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the library which binding class to build for this view. The cast holds
    // only for a view inflated from this layout.
    return (RadbeaconEEddystoneUrlViewBinding)bind(component, view, R.layout.radbeacon_e_eddystone_url_view);
  }
}
