/*
 * Abstract data binding for the radbeacon_e_slot_view layout. It exposes three channel check
 * boxes, an enabled switch, an interval seek bar with its value and unit labels, two spinners,
 * slot index labels, two constraint Groups and a Guideline. The bound RadBeaconESlotViewModel sits
 * in mData, and setData is abstract. Each inflate and bind factory resolves to ViewDataBinding
 * with the radbeacon_e_slot_view layout id, using DataBindingUtil's default component when none is
 * passed.
 */
package com.radiusnetworks.radbeacon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.radiusnetworks.radbeacon.R;
import com.radiusnetworks.radbeacon.RadBeaconESlotViewModel;

/**
 * Binding for radbeacon_e_slot_view, with one final non-null field per view found in the layout.
 * The model is held in mData and is null until it is set.
 */
public abstract class RadbeaconESlotViewBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox channel37CheckBox;

  @NonNull
  public final CheckBox channel38CheckBox;

  @NonNull
  public final CheckBox channel39CheckBox;

  @NonNull
  public final TextView channelsTextView;

  @NonNull
  public final TextView dBmTextView;

  @NonNull
  public final Switch enabledSwitch;

  @NonNull
  public final TextView enabledTextView;

  /**
   * A constraint Group sets the visibility of all the views it references together; this applies
   * to both group and group2.
   */
  @NonNull
  public final Group group;

  @NonNull
  public final Group group2;

  /**
   * A Guideline only serves as a positioning reference for constraints and is not drawn.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final SeekBar intervalSlidingBar;

  @NonNull
  public final TextView intervalTextView;

  @NonNull
  public final TextView intervalValueTextView;

  @NonNull
  public final TextView msTextView;

  @NonNull
  public final TextView slotIndexLabelTextView;

  @NonNull
  public final TextView slotIndexTextView;

  @NonNull
  public final Spinner spinner;

  @NonNull
  public final TextView textView;

  @NonNull
  public final Spinner txPowerSpinner;

  @NonNull
  public final TextView txPowerTextView;

  @Bindable
  protected RadBeaconESlotViewModel mData;

  /**
   * Parameters come in the fields' alphabetical order, and several share a type: ten TextViews,
   * two Spinners, three CheckBoxes and two Groups. A swapped argument therefore still compiles, so
   * callers must keep this exact order.
   */
  protected RadbeaconESlotViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox channel37CheckBox, CheckBox channel38CheckBox, CheckBox channel39CheckBox,
      TextView channelsTextView, TextView dBmTextView, Switch enabledSwitch, TextView enabledTextView,
      Group group, Group group2, Guideline guideline, SeekBar intervalSlidingBar,
      TextView intervalTextView, TextView intervalValueTextView, TextView msTextView,
      TextView slotIndexLabelTextView, TextView slotIndexTextView, Spinner spinner,
      TextView textView, Spinner txPowerSpinner, TextView txPowerTextView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.channel37CheckBox = channel37CheckBox;
    this.channel38CheckBox = channel38CheckBox;
    this.channel39CheckBox = channel39CheckBox;
    this.channelsTextView = channelsTextView;
    this.dBmTextView = dBmTextView;
    this.enabledSwitch = enabledSwitch;
    this.enabledTextView = enabledTextView;
    this.group = group;
    this.group2 = group2;
    this.guideline = guideline;
    this.intervalSlidingBar = intervalSlidingBar;
    this.intervalTextView = intervalTextView;
    this.intervalValueTextView = intervalValueTextView;
    this.msTextView = msTextView;
    this.slotIndexLabelTextView = slotIndexLabelTextView;
    this.slotIndexTextView = slotIndexTextView;
    this.spinner = spinner;
    this.textView = textView;
    this.txPowerSpinner = txPowerSpinner;
    this.txPowerTextView = txPowerTextView;
  }

  /**
   * Abstract; the implementing subclass decides how the model reaches the views.
   */
  public abstract void setData(@Nullable RadBeaconESlotViewModel data);

  @Nullable
  public RadBeaconESlotViewModel getData() {
    return mData;
  }

  @NonNull
  public static RadbeaconESlotViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component in place of an explicit one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RadbeaconESlotViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root and attachToRoot keep their LayoutInflater meaning, so with attachToRoot false the root
    // only supplies layout parameters.
    return ViewDataBinding.<RadbeaconESlotViewBinding>inflateInternal(inflater, R.layout.radbeacon_e_slot_view, root, attachToRoot, component);
  }

  @NonNull
  public static RadbeaconESlotViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default component and inflates with no parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RadbeaconESlotViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given and nothing is attached, so the caller must place the returned root view
    // itself.
    return ViewDataBinding.<RadbeaconESlotViewBinding>inflateInternal(inflater, R.layout.radbeacon_e_slot_view, null, false, component);
  }

  public static RadbeaconESlotViewBinding bind(@NonNull View view) {
    // Uses the default component for an already-inflated view.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RadbeaconESlotViewBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast presumes the view was inflated from radbeacon_e_slot_view.
    return (RadbeaconESlotViewBinding)bind(component, view, R.layout.radbeacon_e_slot_view);
  }
}
