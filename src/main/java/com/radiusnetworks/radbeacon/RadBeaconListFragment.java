/*
 * List screen of scanned beacons. Scan results come in through beaconFound (a raw Beacon) or
 * updateBeacon (a RadBeacon), are posted to the UI thread and merged into the adapter, which uses
 * RadBeacon equality to update an existing row instead of adding a duplicate. Row clicks go to the
 * host activity through Callbacks, which onAttach requires, and a do-nothing stub takes its place
 * while detached. The checked row position is saved in the instance state and restored when the
 * view is rebuilt. Each row uses one of the layouts picked by getItemViewType.
 */
package com.radiusnetworks.radbeacon;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.radiusnetworks.radbeaconkit.RadBeacon;
import com.radiusnetworks.radbeaconkit.Utils;

import org.altbeacon.beacon.Beacon;

public class RadBeaconListFragment extends ListFragment
{
	private BeaconAdapter beaconListAdapter;
	/**
	 * Starting with the no-op stub means clicks before attach or after detach do nothing instead
	 * of hitting a null callback.
	 */
	private Callbacks mCallbacks = sDummyCallbacks;
	private static final String STATE_ACTIVATED_POSITION = "activated_position";
	/**
	 * INVALID_POSITION means no row is checked, and then onSaveInstanceState stores nothing.
	 */
	private int mActivatedPosition = ListView.INVALID_POSITION;
  
  private static final int VIEW_TYPE_RADBEACON = 0;
  private static final int VIEW_TYPE_ZIPBEACON = 1;
  private static final int VIEW_TYPE_RADBEACON_LIGHT = 2;

  /**
   * With this true, getItemViewType returns only the Eddystone layout or the light layout, decided
   * by the beacon's Eddystone state.
   */
  private static final boolean USE_LIGHT_VIEW = true;

	public interface Callbacks
	{
		public void onItemSelected(RadBeacon beacon);
	} 

	private static Callbacks sDummyCallbacks = new Callbacks()
	{
		@Override
		public void onItemSelected(RadBeacon beacon)
		{

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The adapter exists from onCreate on; beaconFound, updateBeacon and resetList use it
		// without a null check, so they depend on onCreate having run.
		beaconListAdapter = new BeaconAdapter(getActivity());
		setListAdapter(beaconListAdapter);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// Restore the previously serialized activated item position.
		if (savedInstanceState != null
		    && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION))
		{
			setActivatedPosition(savedInstanceState
			    .getInt(STATE_ACTIVATED_POSITION));
		}
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		// Activities containing this fragment must implement its callbacks.
		if (!(activity instanceof Callbacks))
		{
			throw new IllegalStateException(
			    "Activity must implement fragment's callbacks.");
		}

		// After the instanceof check above, this cast cannot fail.
		mCallbacks = (Callbacks) activity;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();

		// Reset the active callbacks interface to the dummy implementation.
		mCallbacks = sDummyCallbacks;
	}
	
	@Override
	public void onListItemClick(ListView listView, View view, int position,
	    long id)
	{
		super.onListItemClick(listView, view, position, id);
		mCallbacks.onItemSelected(beaconListAdapter.getItem(position));
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Only a real position is stored, so onViewCreated finds the key only when a row was
		// checked.
		if (mActivatedPosition != ListView.INVALID_POSITION)
		{
			outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
		}
	}

	public void setActivateOnItemClick(boolean activateOnItemClick)
	{
		getListView().setChoiceMode(
		    activateOnItemClick ? ListView.CHOICE_MODE_SINGLE
		        : ListView.CHOICE_MODE_NONE);
	}
    
	private void setActivatedPosition(int position)
	{
		// Clearing unchecks the row that was checked before, since the new position says nothing
		// about which row to clear.
		if (position == ListView.INVALID_POSITION)
		{
			getListView().setItemChecked(mActivatedPosition, false);
		} 
		else
		{
			getListView().setItemChecked(position, true);
		}

		mActivatedPosition = position;
	}

	public void beaconFound(final Beacon beacon)
	{
		if (beacon != null)
		{
			// Changes to the adapter and its notify call are posted to the UI thread, because scan
			// callbacks may arrive on another thread and ArrayAdapter changes belong on the UI
			// thread.
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
				  beaconListAdapter.add(beacon);
					beaconListAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	public void resetList()
	{
		// This runs on the caller's thread without posting, so it must be called on the UI thread;
		// ArrayAdapter notifies the list itself on clear by default.
		beaconListAdapter.clear();
	}

	public void updateBeacon(final RadBeacon updatedBeacon)
	{
		if (updatedBeacon != null)
		{
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
				  beaconListAdapter.add(updatedBeacon);
					beaconListAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	private class BeaconAdapter extends ArrayAdapter<RadBeacon>
	{

		private LayoutInflater layoutInflater;

		public BeaconAdapter(Context context)
		{
			super(context, R.layout.beacon_list_item);
			this.layoutInflater = LayoutInflater.from(context);
		}

    /**
     * The raw beacon is wrapped only to find a matching row by equality; a new one is appended,
     * while a match is merged in place, so that row keeps its object and position.
     */
    public void add(Beacon beacon)
    {
      RadBeacon radBeacon = new RadBeacon(beacon);
      int index = getPosition(radBeacon);
      if (index < 0) { super.add(radBeacon); }
      else {
        RadBeacon updateRadBeacon = this.getItem(index);
        updateRadBeacon.mergeBeaconInformation(beacon);
      }
    }

		@Override
		public void add(RadBeacon beacon)
		{
			// A match is replaced rather than merged: the old object is removed and the new one
			// inserted at the same index, so the row stays where it was.
			int index = getPosition(beacon);
			if (index < 0) { super.add(beacon); }
			else
			{
				RadBeacon updatedBeacon = this.getItem(index);
				this.remove(updatedBeacon);
				this.insert(beacon, index);
			}
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup)
		{
      // The type is worked out first because ListView hands back recycled views by type, and the
      // layout inflated below must match it.
      int viewType = getItemViewType(position);

			if (view == null)
			{
        if (viewType == VIEW_TYPE_RADBEACON)
          view = layoutInflater.inflate(R.layout.beacon_list_item, null);
        else if (viewType == VIEW_TYPE_ZIPBEACON)
          view = layoutInflater.inflate(R.layout.zip_beacon_list_item, null);
        else if (viewType == VIEW_TYPE_RADBEACON_LIGHT)
     			view = layoutInflater.inflate(R.layout.beacon_item_list_light, null);
			}

			RadBeacon beacon = beaconListAdapter.getItem(position);

			TextView beaconName = (TextView) view.findViewById(R.id.beacon_name);

			TextView beaconHardwareAddress = (TextView) view.findViewById(R.id.beacon_hardware_address);

			// Only a non-empty name is shown in black; a null or empty name shows the empty-name
			// text in dark gray.
			String deviceName = null;
			TextView beaconBattery = (TextView) view.findViewById(R.id.beacon_battery_level_value);
			// Only the names "RBE" and "RBDot" show a battery level. Other beacons, named or not,
			// show the not-available text with the units hidden. A recycled row gets both set anew.
			if (beacon.getBluetoothDeviceName() != null)
			{
				if (beacon.getBluetoothDeviceName().equals("RBE") || beacon.getBluetoothDeviceName().equals("RBDot"))
				{
					if (beaconBattery != null)
					{
					  beaconBattery.setText(String.valueOf(beacon.getBatteryLevel()));
					  view.findViewById(R.id.beacon_battery_level_units).setVisibility(View.VISIBLE);
					}
				} else 
				{
					if (beaconBattery != null)
					{
					  beaconBattery.setText(R.string.not_available);
					  view.findViewById(R.id.beacon_battery_level_units).setVisibility(View.INVISIBLE);
					}
				}
				deviceName = beacon.getBluetoothDeviceName();
			} else
			{
				deviceName = RadBeaconListFragment.this.getString(R.string.no_name);
				if (beaconBattery != null)
				{
				  beaconBattery.setText(R.string.not_available);
				  view.findViewById(R.id.beacon_battery_level_units).setVisibility(View.INVISIBLE);
				}
			}

			if (deviceName != null && !deviceName.isEmpty())
			{
				beaconName.setTextColor(getResources().getColor(android.R.color.black));
				beaconName.setText(deviceName);
			} else
			{
				beaconName.setTextColor(getResources().getColor(R.color.dark_gray));
				beaconName.setText(R.string.beacon_name_empty);
			}
			beaconHardwareAddress.setText(beacon.getHardwareAddress());

			// In beaconTypes, bit 4 controls the namespace and instance text and bit 8 the URL,
			// and 0 shows both; for example 0x04 shows only the namespace and instance, and 0x0C
			// shows all three.
			if (viewType == VIEW_TYPE_ZIPBEACON)
			{
				// Set the service ids
				byte beaconTypes = beacon.getBeaconTypes();
				TextView namespaceIdText = (TextView) view.findViewById(R.id.beacon_namespace);
				TextView instanceIdText = (TextView) view.findViewById(R.id.beacon_instance);
				TextView urlText = (TextView) view.findViewById(R.id.beacon_url);

				// The fields are cleared first so a recycled row never shows the previous beacon's
				// IDs when this one has none.
				namespaceIdText.setText("");
				instanceIdText.setText("");
				urlText.setText("");
				if ((beaconTypes == 0) || ((beaconTypes & 4) > 0)) {
					// The instance is shown only alongside a non-empty namespace.
					if (!beacon.getNamespaceString().isEmpty()) {
						namespaceIdText.setText(beacon.getNamespaceString());
						instanceIdText.setText(Utils.bytesToHex(beacon.getInstanceID()));
					}
				}
				if ((beaconTypes == 0) || ((beaconTypes & 8) > 0)) {
					urlText.setText(beacon.getURL());
				}
			} else if (viewType == VIEW_TYPE_RADBEACON) { 
				TextView beaconUUID = (TextView) view.findViewById(R.id.beacon_uuid);
				TextView beaconMajor = (TextView) view.findViewById(R.id.beacon_major);
				TextView beaconMinor = (TextView) view.findViewById(R.id.beacon_minor);
				beaconUUID.setText(beacon.getUUIDString());
				beaconMajor.setText(Utils.unsignedShortAsString(beacon.getMajor()));
				beaconMinor.setText(Utils.unsignedShortAsString(beacon.getMinor()));
			}	
			return view;
		}

    @Override
    public int getItemViewType(int position)
    {
			RadBeacon beacon = beaconListAdapter.getItem(position);
			// When beaconTypes is set, the beacon's current Eddystone broadcast decides; when it
			// is 0, having any Eddystone data decides. With USE_LIGHT_VIEW true the
			// !USE_LIGHT_VIEW terms are false, so only those two calls matter.
			if (beacon.getBeaconTypes() != 0 ? (!USE_LIGHT_VIEW || beacon.isBroadcastingEddystone()) : (!USE_LIGHT_VIEW || beacon.hasEddystoneData()))
        return VIEW_TYPE_ZIPBEACON;
      else
        return VIEW_TYPE_RADBEACON_LIGHT;
    }

    @Override
    public int getViewTypeCount()
    {
      // ListView requires every value from getItemViewType to be below this count, and the type
      // constants run from 0 to 2.
      return 3;
    }

	}
}
