/*
 * Data-binding model for one beacon's settings screen, reading the name, version, model, ID and
 * battery level from the RadBeacon on each call and writing name edits back to it. Signing-key
 * choice goes through the KeyStoreManager: setKeyAliasIndex turns a list position into an alias
 * and passes it to the UI callback, and getKeyAliasIndex maps the current apply-changes key name
 * back to a position.
 */
package com.radiusnetworks.radbeacon;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.radiusnetworks.radbeaconkit.KeyStoreManager;
import com.radiusnetworks.radbeaconkit.RadBeacon;

import java.util.List;

public class RadBeaconEViewModel extends BaseObservable
{
	private RadBeacon beacon;
	private RadBeaconEActivity.UiCallback callback;
	private KeyStoreManager keyStoreManager;

	public RadBeaconEViewModel(RadBeacon beacon, KeyStoreManager keyStoreManager, RadBeaconEActivity.UiCallback callback)
	{
		this.beacon = beacon;
		this.keyStoreManager = keyStoreManager;

		this.callback = callback;

	}

	public String getBeaconName()
	{
		return beacon.getName();
	}

	public void setBeaconName(String beaconName)
	{
		beacon.setName(beaconName);
	}

	public String getBeaconVersion()
	{
		return beacon.getVersion();
	}

	public String getBeaconModel()
	{
		return beacon.getModel();
	}

	public String getBeaconId()
	{
		return beacon.getDeviceID();
	}

	@Bindable
	public RadBeacon getBeacon() 
	{
		return this.beacon;
	}
    
	@Bindable
	public String getBeaconBatteryLevel()
	{
		// The battery level is shown as plain decimal text, for example 87 becomes "87".
		return Integer.toString(beacon.getBatteryLevel());
	}

	@Bindable
	public List<String> getKeyAliases()
	{
		return keyStoreManager.getKeyAliases(); 
	}

	@Bindable
	public void setKeyAliasIndex(int index) 
	{
		// The alias list is fetched again here, so the index must be within the list as it is now,
		// or get throws IndexOutOfBoundsException.
		String keyAlias = keyStoreManager.getKeyAliases().get(index);
		callback.onKeyChanged(keyStoreManager, keyAlias);
	}
	
	/**
	 * The index of the key chosen for Apply in the alias list, or 0 while none is chosen.
	 */
	@Bindable
	public int getKeyAliasIndex()
	{
    // indexOf gives -1 when the name is absent, and Math.max turns that into 0 so the first alias
    // appears selected.
    return Math.max(0, keyStoreManager.getKeyAliases().indexOf(keyStoreManager.getApplyChangesKeyName()));
	}
	
	@Bindable
	public boolean getSlotActiveState()
	{
    // Always true, whatever the beacon's state.
    return true;
	}
}
