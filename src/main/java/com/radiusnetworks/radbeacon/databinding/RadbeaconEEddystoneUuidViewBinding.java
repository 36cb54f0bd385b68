/*
 * Declares the Eddystone-UID editor binding: namespace id, instance id and measured-power fields,
 * a nullable view model, and static factories that inflate radbeacon_e_eddystone_uuid_view or wrap
 * a view already inflated from it. The generated subclass supplies setData and the two-way wiring
 * between these fields and the model.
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
import com.radiusnetworks.radbeacon.RadBeaconEEddyStoneUUIDViewModel;

/**
 * Binding for the radbeacon_e_eddystone_uuid_view layout: its edit fields and the bindable view model.
 */
public abstract class RadbeaconEEddystoneUuidViewBinding extends ViewDataBinding {
  @NonNull
  public final EditText eddystoneNamespaceId;

  @NonNull
  public final EditText eddystoneInstanceId;

  @NonNull
  public final EditText editText;

  /**
   * Only the subclass's setData assigns this field. Before that it is null, and getData reports it
   * as is.
   */
  @Bindable
  protected RadBeaconEEddyStoneUUIDViewModel mData;

  /**
   * The subclass constructor passes the three fields from binding slots 1, 2 and 3, in that order.
   */
  protected RadbeaconEEddystoneUuidViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText eddystoneNamespaceId, EditText eddystoneInstanceId, EditText editText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.eddystoneNamespaceId = eddystoneNamespaceId;
    this.eddystoneInstanceId = eddystoneInstanceId;
    this.editText = editText;
  }

  public abstract void setData(@Nullable RadBeaconEEddyStoneUUIDViewModel data);

  @Nullable
  public RadBeaconEEddyStoneUUIDViewModel getData() {
    return mData;
  }

  @NonNull
  public static RadbeaconEEddystoneUuidViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Falls back to the default binding component registered with DataBindingUtil, then delegates
    // to the four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RadbeaconEEddystoneUuidViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, the root only supplies layout parameters and the caller adds the
    // returned view itself.
    return ViewDataBinding.<RadbeaconEEddystoneUuidViewBinding>inflateInternal(inflater, R.layout.radbeacon_e_eddystone_uuid_view, root, attachToRoot, component);
  }

  @NonNull
  public static RadbeaconEEddystoneUuidViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RadbeaconEEddystoneUuidViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the layout parameters declared on the root element are not
    // applied.
    return ViewDataBinding.<RadbeaconEEddystoneUuidViewBinding>inflateInternal(inflater, R.layout.radbeacon_e_eddystone_uuid_view, null, false, component);
  }

  public static RadbeaconEEddystoneUuidViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RadbeaconEEddystoneUuidViewBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the view was inflated from this layout.
    return (RadbeaconEEddystoneUuidViewBinding)bind(component, view, R.layout.radbeacon_e_eddystone_uuid_view);
  }
}
