/*
 * Shows the live distance to one beacon, chosen by the Bluetooth address carried in the launching
 * intent. intentForBeacon builds that intent, onCreate reads the address back, and onResume binds
 * to the BeaconManager and installs a range notifier. Once the service connects,
 * onBeaconServiceConnect starts ranging over a region that matches all beacons. Each ranging pass
 * looks for the chosen address and pushes its distance through updateWithDistance, and onPause
 * stops ranging and unbinds.
 */
package com.radiusnetworks.radbeacon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.Menu;
import android.widget.TextView;

import com.radiusnetworks.radbeaconkit.RadBeacon;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

public class DistanceActivity extends Activity implements BeaconConsumer {

	public static final String TAG = "DistanceActivity";
	private static final String BLUETOOTH_ADDRESS_EXTRA = "btaddress";
	private String bluetoothAddress;
	private BeaconManager beaconManager = BeaconManager.getInstanceForApplication(this);
	/**
	 * Tracks whether bind has been called, so onResume binds only once and onPause unbinds only
	 * what was bound.
	 */
	boolean bound = false;
	/**
	 * Time of the last ranging pass that saw the chosen beacon; it stays null until the first
	 * sighting.
	 */
	private Date lastSeenTime = null;
	/**
	 * Null identifiers match every beacon, so narrowing to one device happens by address in the
	 * range notifier.
	 */
	private Region beaconRegion = new Region("distance-all-beacons-region", null, null, null);
	
	public static Intent intentForBeacon(Context context, RadBeacon beacon) {
		Intent intent = new Intent(context, DistanceActivity.class);
		intent.putExtra(BLUETOOTH_ADDRESS_EXTRA, beacon.getHardwareAddress());
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_distance);
		if (getIntent() != null && getIntent().getExtras() != null) {
			// Stays null when the activity is launched without the extra; equalsIgnoreCase(null)
			// returns false, so no beacon will then match and the view shows "--".
			bluetoothAddress = (String) getIntent().getExtras().get(BLUETOOTH_ADDRESS_EXTRA);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!bound) {
			beaconManager.bind(this);
			bound = true;
		}
		// The notifier is replaced on every resume, so only the latest one receives ranging
		// results.
		beaconManager.setRangeNotifier(new RangeNotifier() {

			@Override
			public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
				boolean beaconFound = false;
				if (beacons.size() > 0) {
					Iterator<Beacon> beaconsIterator = beacons.iterator();
					while (beaconFound == false && beaconsIterator.hasNext()) {
						Beacon possibleBeacon = beaconsIterator.next();
						if (possibleBeacon.getBluetoothAddress().equalsIgnoreCase(bluetoothAddress)) {
							beaconFound = true;
							updateWithDistance(possibleBeacon.getDistance());
							lastSeenTime = new Date();
						}
					}
				}
				// show no distance once the beacon has been missing for more than 3 seconds
				if (!beaconFound) {
					// Example: with the last sighting at 10.0 s and the current pass at 12.5 s,
					// 2500 ms have passed and the old value stays; at 13.5 s it is 3500 ms, and
					// -1.0 clears the display.
					if (lastSeenTime == null || (new Date().getTime() - lastSeenTime.getTime()) > 3000) {
						updateWithDistance(-1.0);
					}
				}
			}
			
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (bound) {
			try {
				// A RemoteException here is ignored so that unbinding still runs.
				beaconManager.stopRangingBeaconsInRegion(beaconRegion);
			}
			catch (RemoteException e) {}
			beaconManager.unbind(this);
			bound = false;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	public void updateWithDistance(Double distance) {
		findViewById(R.id.progressBar1);
		final TextView distanceView = (TextView) findViewById(R.id.distance);
		String distanceText = "-1.0"; 
		NumberFormat formatter;
		// Any negative value, such as the -1.0 sent by the range notifier, shows "--".
		if (distance < 0.0) {
			distanceText = "--";
		}
		else {
			// Under 10, one decimal place is kept; at 10 or above, none is: 3.46 shows "3.5" and
			// 12.7 shows "13".
			if (distance < 10.0) {
				formatter = new DecimalFormat("#.#"); 
			}
			else {
				formatter = new DecimalFormat("#"); 				
			}
			distanceText = formatter.format(distance);
		}
		final String finalDistanceText = distanceText;

		// setText is posted to the UI thread, so the method can be called from the ranging
		// callback as well as from the main thread.
		runOnUiThread(new Runnable() {
			public void run() {
				distanceView.setText(finalDistanceText);
			}
		});
	}

	@Override
	public void onBeaconServiceConnect() {
		// Ranging starts here, after bind has connected the service, rather than in onResume.
		try {
			beaconManager.startRangingBeaconsInRegion(beaconRegion);
		}
		catch (RemoteException e) {
			Log.e(TAG, "Can't range beacons", e);
		}
	}
		
}
