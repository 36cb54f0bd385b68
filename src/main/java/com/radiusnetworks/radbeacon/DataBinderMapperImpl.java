/*
 * Maps layout resource ids and root-view tags to the generated binding classes for ten layouts,
 * and maps binding-property ids to their names. getDataBinder takes a layout id and converts it
 * through INTERNAL_LAYOUT_ID_LOOKUP into a local number from 1 to 10. It then checks the root
 * view's tag against the one string expected for that layout and builds the matching binding.
 * getLayoutId goes the other way, from a tag string back to a layout resource id, and
 * convertBrIdToString turns a numeric property id into its name. Static initializers fill every
 * lookup table once, and all instances share them.
 */
package com.radiusnetworks.radbeacon;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.radiusnetworks.radbeacon.databinding.ActivityRadBeaconEKeyManagementBindingImpl;
import com.radiusnetworks.radbeacon.databinding.ActivityRadbeaconEDetailBindingImpl;
import com.radiusnetworks.radbeacon.databinding.ItemRadbeaconEDetailHeaderBindingImpl;
import com.radiusnetworks.radbeacon.databinding.KeysViewBindingImpl;
import com.radiusnetworks.radbeacon.databinding.RadbeaconEAltbeaconViewBindingImpl;
import com.radiusnetworks.radbeacon.databinding.RadbeaconEEddystoneUrlViewBindingImpl;
import com.radiusnetworks.radbeacon.databinding.RadbeaconEEddystoneUuidViewBindingImpl;
import com.radiusnetworks.radbeacon.databinding.RadbeaconEIbeaconViewBindingImpl;
import com.radiusnetworks.radbeacon.databinding.RadbeaconESlotDetailViewBindingImpl;
import com.radiusnetworks.radbeacon.databinding.RadbeaconESlotViewBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each of the ten layouts appears in three places that must agree: a LAYOUT_ constant, a row in
 * INTERNAL_LAYOUT_ID_LOOKUP with its switch case in getDataBinder, and a tag row in
 * InnerLayoutIdLookup.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers start at 1 because SparseIntArray.get returns 0 for a missing key, and
   * getDataBinder treats 0 as an unknown layout. They must stay distinct so that each switch case
   * is reached by one layout only.
   */
  private static final int LAYOUT_ACTIVITYRADBEACONEKEYMANAGEMENT = 1;

  private static final int LAYOUT_ACTIVITYRADBEACONEDETAIL = 2;

  private static final int LAYOUT_ITEMRADBEACONEDETAILHEADER = 3;

  private static final int LAYOUT_KEYSVIEW = 4;

  private static final int LAYOUT_RADBEACONEALTBEACONVIEW = 5;

  private static final int LAYOUT_RADBEACONEEDDYSTONEURLVIEW = 6;

  private static final int LAYOUT_RADBEACONEEDDYSTONEUUIDVIEW = 7;

  private static final int LAYOUT_RADBEACONEIBEACONVIEW = 8;

  private static final int LAYOUT_RADBEACONESLOTDETAILVIEW = 9;

  private static final int LAYOUT_RADBEACONESLOTVIEW = 10;

  /**
   * Translates R.layout ids, which are large arbitrary ints, into the small local numbers the
   * switch in getDataBinder uses; the initial capacity of 10 matches the ten entries put below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(10);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.radiusnetworks.radbeacon.R.layout.activity_rad_beacon_e_key_management, LAYOUT_ACTIVITYRADBEACONEKEYMANAGEMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.radiusnetworks.radbeacon.R.layout.activity_radbeacon_e_detail, LAYOUT_ACTIVITYRADBEACONEDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.radiusnetworks.radbeacon.R.layout.item_radbeacon_e_detail_header, LAYOUT_ITEMRADBEACONEDETAILHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.radiusnetworks.radbeacon.R.layout.keys_view, LAYOUT_KEYSVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.radiusnetworks.radbeacon.R.layout.radbeacon_e_altbeacon_view, LAYOUT_RADBEACONEALTBEACONVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.radiusnetworks.radbeacon.R.layout.radbeacon_e_eddystone_url_view, LAYOUT_RADBEACONEEDDYSTONEURLVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.radiusnetworks.radbeacon.R.layout.radbeacon_e_eddystone_uuid_view, LAYOUT_RADBEACONEEDDYSTONEUUIDVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.radiusnetworks.radbeacon.R.layout.radbeacon_e_ibeacon_view, LAYOUT_RADBEACONEIBEACONVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.radiusnetworks.radbeacon.R.layout.radbeacon_e_slot_detail_view, LAYOUT_RADBEACONESLOTDETAILVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.radiusnetworks.radbeacon.R.layout.radbeacon_e_slot_view, LAYOUT_RADBEACONESLOTVIEW);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unregistered layoutId yields 0, which skips both the tag check and the switch and falls
    // through to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is checked before the switch, so a known layout whose root view has no tag throws
      // before any expected string is compared.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYRADBEACONEKEYMANAGEMENT: {
          // Each case accepts only the exact tag string. The comparison is a String.equals call on
          // the literal, so a tag that is not a String also fails and reaches the
          // IllegalArgumentException below.
          if ("layout/activity_rad_beacon_e_key_management_0".equals(tag)) {
            return new ActivityRadBeaconEKeyManagementBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_rad_beacon_e_key_management is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYRADBEACONEDETAIL: {
          if ("layout/activity_radbeacon_e_detail_0".equals(tag)) {
            return new ActivityRadbeaconEDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_radbeacon_e_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMRADBEACONEDETAILHEADER: {
          if ("layout/item_radbeacon_e_detail_header_0".equals(tag)) {
            return new ItemRadbeaconEDetailHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_radbeacon_e_detail_header is invalid. Received: " + tag);
        }
        // Example: layoutId R.layout.keys_view maps to 4, so this case runs; the tag
        // "layout/keys_view_0" returns a KeysViewBindingImpl, while any other tag, such as
        // "layout/keys_view_1", reaches the throw.
        case  LAYOUT_KEYSVIEW: {
          if ("layout/keys_view_0".equals(tag)) {
            return new KeysViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for keys_view is invalid. Received: " + tag);
        }
        case  LAYOUT_RADBEACONEALTBEACONVIEW: {
          if ("layout/radbeacon_e_altbeacon_view_0".equals(tag)) {
            return new RadbeaconEAltbeaconViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for radbeacon_e_altbeacon_view is invalid. Received: " + tag);
        }
        case  LAYOUT_RADBEACONEEDDYSTONEURLVIEW: {
          if ("layout/radbeacon_e_eddystone_url_view_0".equals(tag)) {
            return new RadbeaconEEddystoneUrlViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for radbeacon_e_eddystone_url_view is invalid. Received: " + tag);
        }
        case  LAYOUT_RADBEACONEEDDYSTONEUUIDVIEW: {
          if ("layout/radbeacon_e_eddystone_uuid_view_0".equals(tag)) {
            return new RadbeaconEEddystoneUuidViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for radbeacon_e_eddystone_uuid_view is invalid. Received: " + tag);
        }
        case  LAYOUT_RADBEACONEIBEACONVIEW: {
          if ("layout/radbeacon_e_ibeacon_view_0".equals(tag)) {
            return new RadbeaconEIbeaconViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for radbeacon_e_ibeacon_view is invalid. Received: " + tag);
        }
        case  LAYOUT_RADBEACONESLOTDETAILVIEW: {
          if ("layout/radbeacon_e_slot_detail_view_0".equals(tag)) {
            return new RadbeaconESlotDetailViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for radbeacon_e_slot_detail_view is invalid. Received: " + tag);
        }
        case  LAYOUT_RADBEACONESLOTVIEW: {
          if ("layout/radbeacon_e_slot_view_0".equals(tag)) {
            return new RadbeaconESlotViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for radbeacon_e_slot_view is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when layoutId is not in the table; every known layout either returns a binding
    // or throws above.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below always exists.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked; a known layout whose first view is untagged throws.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No case is listed, so for a known layout with a tagged first view, control leaves the
      // switch and the method returns null.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Null and unknown tags both give 0. For example, "layout/keys_view_0" gives
    // R.layout.keys_view, while an unlisted tag gives 0.
    if (tag == null) {
      return 0;
    }
    // The Integer is tested for null before it is unboxed, since unboxing a missing entry would
    // throw NullPointerException.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id outside 0 to 28, so unknown ids come back as null
    // rather than failing.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Returns one mapper, the library's base adapters mapper, in a list sized for that single
    // entry.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Names of the binding property ids, which run densely from 0 to 28 with 0 named "_all"; the
   * capacity of 29 matches that count. Java initializes the nested class, and so builds this
   * table, only when convertBrIdToString first touches it.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(29);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "advInterval");
      sKeys.put(2, "advIntervalString");
      sKeys.put(3, "alias");
      sKeys.put(4, "altbeaconVisibility");
      sKeys.put(5, "beacon");
      sKeys.put(6, "beaconBatteryLevel");
      sKeys.put(7, "beaconType");
      sKeys.put(8, "beaconTypes");
      sKeys.put(9, "callback");
      sKeys.put(10, "channel37");
      sKeys.put(11, "channel38");
      sKeys.put(12, "channel39");
      sKeys.put(13, "data");
      sKeys.put(14, "eddyStoneURLVisibility");
      sKeys.put(15, "eddyStoneUUIDVisibility");
      sKeys.put(16, "ibeaconVisibility");
      sKeys.put(17, "info");
      sKeys.put(18, "key");
      sKeys.put(19, "keyAliasIndex");
      sKeys.put(20, "keyAliases");
      sKeys.put(21, "removeKey");
      sKeys.put(22, "showInfo");
      sKeys.put(23, "showKeyRemoveCheckBox");
      sKeys.put(24, "slot");
      sKeys.put(25, "slotActive");
      sKeys.put(26, "slotActiveState");
      sKeys.put(27, "slotIndex");
      sKeys.put(28, "txPowerIndex");
    }
  }

  /**
   * Reverse of the tag check in getDataBinder: each key is the exact tag string accepted there for
   * a layout, mapped to that layout's R.layout id. The table is built on first use by getLayoutId.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(10);

    static {
      sKeys.put("layout/activity_rad_beacon_e_key_management_0", com.radiusnetworks.radbeacon.R.layout.activity_rad_beacon_e_key_management);
      sKeys.put("layout/activity_radbeacon_e_detail_0", com.radiusnetworks.radbeacon.R.layout.activity_radbeacon_e_detail);
      sKeys.put("layout/item_radbeacon_e_detail_header_0", com.radiusnetworks.radbeacon.R.layout.item_radbeacon_e_detail_header);
      sKeys.put("layout/keys_view_0", com.radiusnetworks.radbeacon.R.layout.keys_view);
      sKeys.put("layout/radbeacon_e_altbeacon_view_0", com.radiusnetworks.radbeacon.R.layout.radbeacon_e_altbeacon_view);
      sKeys.put("layout/radbeacon_e_eddystone_url_view_0", com.radiusnetworks.radbeacon.R.layout.radbeacon_e_eddystone_url_view);
      sKeys.put("layout/radbeacon_e_eddystone_uuid_view_0", com.radiusnetworks.radbeacon.R.layout.radbeacon_e_eddystone_uuid_view);
      sKeys.put("layout/radbeacon_e_ibeacon_view_0", com.radiusnetworks.radbeacon.R.layout.radbeacon_e_ibeacon_view);
      sKeys.put("layout/radbeacon_e_slot_detail_view_0", com.radiusnetworks.radbeacon.R.layout.radbeacon_e_slot_detail_view);
      sKeys.put("layout/radbeacon_e_slot_view_0", com.radiusnetworks.radbeacon.R.layout.radbeacon_e_slot_view);
    }
  }
}
