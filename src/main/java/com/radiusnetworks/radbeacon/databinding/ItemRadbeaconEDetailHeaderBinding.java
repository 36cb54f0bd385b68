/*
 * Declares the binding type for the beacon detail header row: eight views from
 * item_radbeacon_e_detail_header plus a bindable RadBeaconEViewModel. The constructor stores each
 * view in a final field, so they are fixed for the binding's life. setData is implemented by a
 * generated subclass. All factories resolve to ViewDataBinding.inflateInternal or bind with this
 * layout id, supplying DataBindingUtil's default component when the caller gives none.
 */
package com.radiusnetworks.radbeacon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.radiusnetworks.radbeacon.R;
import com.radiusnetworks.radbeacon.RadBeaconEViewModel;

public abstract class ItemRadbeaconEDetailHeaderBinding extends ViewDataBinding {
  @NonNull
  public final TextView beaconBatteryLevel;

  @NonNull
  public final TextView beaconDeviceId;

  @NonNull
  public final ImageView beaconImage;

  @NonNull
  public final TextView beaconModel;

  @NonNull
  public final TextView beaconName;

  /**
   * The only EditText in the row; the other text fields are declared as TextViews.
   */
  @NonNull
  public final EditText beaconNameEditable;

  @NonNull
  public final TextView beaconTypeSectionLabel;

  @NonNull
  public final TextView beaconVersion;

  /**
   * Null until setData runs; getData returns it as stored.
   */
  @Bindable
  protected RadBeaconEViewModel mData;

  /**
   * View arguments arrive in alphabetical order of their field names, and several share the type
   * TextView, so swapped arguments would still compile but wire the wrong views.
   */
  protected ItemRadbeaconEDetailHeaderBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView beaconBatteryLevel, TextView beaconDeviceId,
      ImageView beaconImage, TextView beaconModel, TextView beaconName, EditText beaconNameEditable,
      TextView beaconTypeSectionLabel, TextView beaconVersion) {
    super(_bindingComponent, _root, _localFieldCount);
    this.beaconBatteryLevel = beaconBatteryLevel;
    this.beaconDeviceId = beaconDeviceId;
    this.beaconImage = beaconImage;
    this.beaconModel = beaconModel;
    this.beaconName = beaconName;
    this.beaconNameEditable = beaconNameEditable;
    this.beaconTypeSectionLabel = beaconTypeSectionLabel;
    this.beaconVersion = beaconVersion;
  }

  /**
   * Left abstract so the generated subclass can store the model and decide how dirty flags change.
   */
  public abstract void setData(@Nullable RadBeaconEViewModel data);

  @Nullable
  public RadBeaconEViewModel getData() {
    return mData;
  }

  @NonNull
  public static ItemRadbeaconEDetailHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Root supplies layout params; attachToRoot decides whether the row is added to that parent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemRadbeaconEDetailHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemRadbeaconEDetailHeaderBinding>inflateInternal(inflater, R.layout.item_radbeacon_e_detail_header, root, attachToRoot, component);
  }

  @NonNull
  public static ItemRadbeaconEDetailHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemRadbeaconEDetailHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates detached, with no parent layout params.
    return ViewDataBinding.<ItemRadbeaconEDetailHeaderBinding>inflateInternal(inflater, R.layout.item_radbeacon_e_detail_header, null, false, component);
  }

  public static ItemRadbeaconEDetailHeaderBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemRadbeaconEDetailHeaderBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Binds an existing header view rather than inflating one; the cast assumes the layout id maps
    // to this binding type.
    return (ItemRadbeaconEDetailHeaderBinding)bind(component, view, R.layout.item_radbeacon_e_detail_header);
  }
}
