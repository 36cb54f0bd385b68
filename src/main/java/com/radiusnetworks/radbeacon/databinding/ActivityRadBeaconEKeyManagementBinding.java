/*
 * Declares the binding type for the key management screen layout and exposes its RecyclerView as a
 * field. Every static factory funnels into ViewDataBinding.inflateInternal or bind with that one
 * layout id. Overloads without a component argument supply DataBindingUtil's default component,
 * and the concrete subclass does the view wiring.
 */
package com.radiusnetworks.radbeacon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.radiusnetworks.radbeacon.R;

public abstract class ActivityRadBeaconEKeyManagementBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView keysRecyclerView;

  /**
   * _localFieldCount is the number of observable slots the base class tracks; the subclass
   * supplies it.
   */
  protected ActivityRadBeaconEKeyManagementBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RecyclerView keysRecyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.keysRecyclerView = keysRecyclerView;
  }

  @NonNull
  public static ActivityRadBeaconEKeyManagementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passing root lets the inflated layout use the parent's layout params; attachToRoot decides
    // whether it is also added to that parent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityRadBeaconEKeyManagementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityRadBeaconEKeyManagementBinding>inflateInternal(inflater, R.layout.activity_rad_beacon_e_key_management, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityRadBeaconEKeyManagementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityRadBeaconEKeyManagementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent the view is inflated detached, and the caller must add it to a hierarchy.
    return ViewDataBinding.<ActivityRadBeaconEKeyManagementBinding>inflateInternal(inflater, R.layout.activity_rad_beacon_e_key_management, null, false, component);
  }

  public static ActivityRadBeaconEKeyManagementBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityRadBeaconEKeyManagementBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Binds an already inflated view of this layout instead of inflating a new one, then casts the
    // result to this type.
    return (ActivityRadBeaconEKeyManagementBinding)bind(component, view, R.layout.activity_rad_beacon_e_key_management);
  }
}
