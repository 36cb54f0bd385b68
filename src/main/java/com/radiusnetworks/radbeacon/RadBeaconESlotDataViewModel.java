/*
 * Declares an empty data-binding observable with no properties yet.
 */
package com.radiusnetworks.radbeacon;

import androidx.databinding.BaseObservable;

public class RadBeaconESlotDataViewModel extends BaseObservable{
}
