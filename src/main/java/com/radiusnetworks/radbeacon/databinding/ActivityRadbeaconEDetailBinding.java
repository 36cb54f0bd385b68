/*
 * Declares the binding type for the beacon detail screen, holding its RecyclerView and a bindable
 * RadBeaconEViewModel. Factories inflate or bind the activity_radbeacon_e_detail layout and
 * default the component when none is given. setData is left to the generated subclass, while
 * getData reads the shared mData field.
 */
package com.radiusnetworks.radbeacon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.radiusnetworks.radbeacon.R;
import com.radiusnetworks.radbeacon.RadBeaconEViewModel;

public abstract class ActivityRadbeaconEDetailBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView myRecyclerView;

  @Bindable
  protected RadBeaconEViewModel mData;

  protected ActivityRadbeaconEDetailBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RecyclerView myRecyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.myRecyclerView = myRecyclerView;
  }

  /**
   * The subclass decides whether setting the model marks bindings dirty.
   */
  public abstract void setData(@Nullable RadBeaconEViewModel data);

  @Nullable
  public RadBeaconEViewModel getData() {
    // Returns whatever was last stored, possibly null.
    return mData;
  }

  @NonNull
  public static ActivityRadbeaconEDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Root supplies layout params; attachToRoot controls whether the view joins that parent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityRadbeaconEDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityRadbeaconEDetailBinding>inflateInternal(inflater, R.layout.activity_radbeacon_e_detail, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityRadbeaconEDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityRadbeaconEDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and does not attach.
    return ViewDataBinding.<ActivityRadbeaconEDetailBinding>inflateInternal(inflater, R.layout.activity_radbeacon_e_detail, null, false, component);
  }

  public static ActivityRadbeaconEDetailBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityRadbeaconEDetailBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Wraps an existing view inflated from this layout; the cast assumes the returned binding is
    // this type.
    return (ActivityRadbeaconEDetailBinding)bind(component, view, R.layout.activity_radbeacon_e_detail);
  }
}
