/*
 * Static checks on values typed by the user (UUID, major or minor, measured power), each returning
 * false instead of throwing when the text does not parse, plus a check that a set of beacon-type
 * bits is allowed for a given beacon model.
 */
package com.radiusnetworks.radbeacon;

import android.util.Log;

import com.radiusnetworks.radbeaconkit.RadBeacon;

import java.util.UUID;

public class RadBeaconValidator
{
  private static final int UUID_LENGTH = 36;

	public static boolean validUUID(String uuid)
	{ 
    boolean validUuid = false;
    try {
      // UUID.fromString accepts short groups such as "1-2-3-4-5", so the 36-character test is what
      // requires the full 8-4-4-4-12 form.
      UUID.fromString(uuid);
      if (uuid.length() == UUID_LENGTH)
        validUuid = true;
    } catch (Exception e) { 
		}

    return validUuid;
	}

	public static boolean validMajorMinor(String majorOrMinorString)
	{ 
    boolean validMajorMinor = false;
    int majorMinor = -1;
    try {
      // For example "65535" passes, "65536" parses but fails the range, and "abc" or null is
      // logged and returns false.
      majorMinor = Integer.parseInt(majorOrMinorString); 
      if ((majorMinor >= 0) && (majorMinor <= 0xFFFF))
        validMajorMinor = true;
    } catch (Exception e) { 
		  Log.e("RADBEACON", "Unable to parse value from string " + majorOrMinorString);
		}

    return validMajorMinor;
	}

	public static boolean validMeasuredPower(String measuredPowerString) 
	{
    boolean validMeasuredPower = false;
    int measuredPower = -1;
    try {
			// Byte.parseByte limits input to -128..127, so "200" throws and returns false, while
			// "-128" parses but fails the range.
			measuredPower = Byte.parseByte(measuredPowerString);
			if ((measuredPower >= -127) && (measuredPower <= -1))
        validMeasuredPower = true;
    } catch (Exception e) { }

    return validMeasuredPower;
	}

	public static boolean validBeaconTypes(RadBeacon.RadBeaconType beaconType, byte beaconTypes) 
	{
   // An empty set of types (0) is always invalid.
   boolean validBeaconTypes = (beaconTypes != 0);

   // For a G dot, having 0x4 and 0x8 together with either of the 0x3 bits is rejected; for example
   // 0x0D is invalid while 0x0C and 0x05 are allowed.
   if (validBeaconTypes && (beaconType == RadBeacon.RadBeaconType.RADBEACON_G_DOT)) {
		// Not supported
		boolean validGdotCombination = ((beaconTypes & 0x4) == 0x4);
		validGdotCombination &= ((beaconTypes & 0x8) == 0x8);
		validGdotCombination &= ((beaconTypes & 0x3) != 0);
		validBeaconTypes = !validGdotCombination;
   }
      
   return validBeaconTypes;
	}
}
