/*
 * Abstract data binding for the radbeacon_e_slot_detail_view layout, whose only exposed view is
 * the included iBeacon layout, reached through a nested RadbeaconEIbeaconViewBinding. It holds a
 * RadBeaconESlotViewModel in mData and leaves setData to the subclass. The inflate and bind
 * factories all use the same layout id and fall back to DataBindingUtil's default component when
 * none is given.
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

import com.radiusnetworks.radbeacon.R;
import com.radiusnetworks.radbeacon.RadBeaconESlotViewModel;

public abstract class RadbeaconESlotDetailViewBinding extends ViewDataBinding {
  /**
   * Child binding for the included radbeacon_e_ibeacon_view; its own model type is set through
   * include.setData, separately from this binding's data.
   */
  @NonNull
  public final RadbeaconEIbeaconViewBinding include;

  /**
   * Returned by getData and written only by a subclass's setData, so it is null until then.
   */
  @Bindable
  protected RadBeaconESlotViewModel mData;

  protected RadbeaconESlotDetailViewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RadbeaconEIbeaconViewBinding include) {
    super(_bindingComponent, _root, _localFieldCount);
    this.include = include;
  }

  public abstract void setData(@Nullable RadBeaconESlotViewModel data);

  @Nullable
  public RadBeaconESlotViewModel getData() {
    return mData;
  }

  @NonNull
  public static RadbeaconESlotDetailViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component in place of an explicit one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RadbeaconESlotDetailViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root and attachToRoot are handed to the inflater with their usual LayoutInflater meaning.
    return ViewDataBinding.<RadbeaconESlotDetailViewBinding>inflateInternal(inflater, R.layout.radbeacon_e_slot_detail_view, root, attachToRoot, component);
  }

  @NonNull
  public static RadbeaconESlotDetailViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RadbeaconESlotDetailViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent, leaving the root detached for the caller to place.
    return ViewDataBinding.<RadbeaconESlotDetailViewBinding>inflateInternal(inflater, R.layout.radbeacon_e_slot_detail_view, null, false, component);
  }

  public static RadbeaconESlotDetailViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RadbeaconESlotDetailViewBinding bind(@NonNull View view, @Nullable Object component
      ) {
    // The cast presumes the view was inflated from radbeacon_e_slot_detail_view.
    return (RadbeaconESlotDetailViewBinding)bind(component, view, R.layout.radbeacon_e_slot_detail_view);
  }
}
