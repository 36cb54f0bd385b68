/*
 * Abstract data binding for the radbeacon_e_ibeacon_view layout. It holds final references to the
 * layout's four EditText and four TextView views and keeps the bound RadBeaconEIbeaconViewModel in
 * mData. Every inflate and bind factory ends in a ViewDataBinding call with that same layout id,
 * and the shorter overloads fill in DataBindingUtil's default component. setData is abstract, so
 * pushing model values into the views is left to the subclass that implements it.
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
import com.radiusnetworks.radbeacon.RadBeaconEIbeaconViewModel;

public abstract class RadbeaconEIbeaconViewBinding extends ViewDataBinding {
  @NonNull
  public final EditText editText;

  @NonNull
  public final EditText editText4;

  @NonNull
  public final EditText editText6;

  @NonNull
  public final EditText ibeaconUuid;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final TextView textView5;

  @NonNull
  public final TextView textView6;

  @Bindable
  protected RadBeaconEIbeaconViewModel mData;

  /**
   * The views arrive already located and are stored unchanged; _localFieldCount is forwarded to
   * ViewDataBinding as the number of observed fields.
   */
  protected RadbeaconEIbeaconViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText editText, EditText editText4, EditText editText6, EditText ibeaconUuid,
      TextView textView, TextView textView4, TextView textView5, TextView textView6) {
    super(_bindingComponent, _root, _localFieldCount);
    this.editText = editText;
    this.editText4 = editText4;
    this.editText6 = editText6;
    this.ibeaconUuid = ibeaconUuid;
    this.textView = textView;
    this.textView4 = textView4;
    this.textView5 = textView5;
    this.textView6 = textView6;
  }

  public abstract void setData(@Nullable RadBeaconEIbeaconViewModel data);

  @Nullable
  public RadBeaconEIbeaconViewModel getData() {
    return mData;
  }

  @NonNull
  public static RadbeaconEIbeaconViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component in place of an explicit one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RadbeaconEIbeaconViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root and attachToRoot keep their LayoutInflater meaning, so with attachToRoot false the root
    // only supplies layout parameters.
    return ViewDataBinding.<RadbeaconEIbeaconViewBinding>inflateInternal(inflater, R.layout.radbeacon_e_ibeacon_view, root, attachToRoot, component);
  }

  @NonNull
  public static RadbeaconEIbeaconViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RadbeaconEIbeaconViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given and nothing is attached, so the caller must add the returned binding's
    // root view to a hierarchy itself.
    return ViewDataBinding.<RadbeaconEIbeaconViewBinding>inflateInternal(inflater, R.layout.radbeacon_e_ibeacon_view, null, false, component);
  }

  public static RadbeaconEIbeaconViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RadbeaconEIbeaconViewBinding bind(@NonNull View view, @Nullable Object component) {
    // Builds the binding for an already-inflated view; the cast presumes the view came from
    // radbeacon_e_ibeacon_view.
    return (RadbeaconEIbeaconViewBinding)bind(component, view, R.layout.radbeacon_e_ibeacon_view);
  }
}
