/*
 * Static checks for beacon settings: whole-string regex matches for UUID, instance and namespace
 * hex text, inclusive range checks for major, minor and measured power, and URL checks that go
 * through the AltBeacon URL compressor. Every check returns false instead of throwing for bad
 * input, except the regex checks, which throw on a null string. The byte masks give each kind of
 * failure its own bit, and an instance collects failures in one flag byte that setValidationFlags
 * only adds to.
 */
package com.radiusnetworks.radbeacon;

import java.net.MalformedURLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.altbeacon.beacon.utils.UrlBeaconUrlCompressor;

public class RadBeaconEValidator
{
	public static final int MIN_MAJOR_MINOR = 0;
	public static final int MAX_MAJOR_MINOR = 65535; //0xFFFF
	public static final int MIN_MEASURED_POWER = -127;
	public static final int MAX_MEASURED_POWER = -1;

	/**
	 * Each mask is a different single bit, so several failures can be ORed into one byte and
	 * tested apart with AND.
	 */
	public static byte UUID_INVALID_MASK = 1; 
	public static byte URL_INVALID_MASK = (1 << 1);
	public static byte URL_LENGTH_INVALID_MASK = (1 << 2);
	public static byte INSTANCEID_INVALID_MASK = (1 << 6);
	public static byte NAMESPACEID_INVALID_MASK = (1 << 5);
	public static byte MAJOR_INVALID_MASK = (1 << 3);
	public static byte MINOR_INVALID_MASK = (1 << 4);
	/**
	 * 1 << 7 is 128, which does not fit a signed byte, so the cast is needed and the stored value
	 * is -128.
	 */
	public static byte MEASURED_POWER_INVALID_MASK = (byte)(1 << 7);
  
	/**
	 * The groups are 8-4-4-4-12 hex digits in either case, and matches() must cover the whole
	 * input, so surrounding spaces or braces fail.
	 */
	private static final String VALID_UUID_REGEX = "([0-9A-Fa-f]{8}\\-[0-9A-Fa-f]{4}\\-[0-9A-Fa-f]{4}\\-[0-9A-Fa-f]{4}\\-[0-9A-Fa-f]{12})"; 
	private static final String VALID_INSTANCE_REGEX = "([0-9A-Fa-f]{12})";
	private static final String VALID_NAMESPACE_REGEX = "([0-9A-Fa-f]{20})";

	private byte validationFlags; 

		public void setValidationFlags(byte validationFlags) {
			// OR adds bits without clearing any, so a failure recorded earlier stays set; passing
			// 0 changes nothing.
			this.validationFlags |= validationFlags;
		}


		public byte getValidationFlags() {
			return validationFlags;
		}

	public static boolean validUUID(String uuid)
	{ 
  	// The pattern is compiled again on every call; Pattern.matcher throws NullPointerException for
  	// a null string.
  	Pattern pattern = Pattern.compile(VALID_UUID_REGEX);
	  Matcher matcher = pattern.matcher(uuid);
	  return matcher.matches();
	}

  public static boolean validInstanceID(String instanceId)
	{ 
  	Pattern pattern = Pattern.compile(VALID_INSTANCE_REGEX);
	  Matcher matcher = pattern.matcher(instanceId);
	  return matcher.matches();
	}

	public static boolean validNamespaceID(String namespaceId)
	{ 
  	Pattern pattern = Pattern.compile(VALID_NAMESPACE_REGEX);
	  Matcher matcher = pattern.matcher(namespaceId);
	  return matcher.matches();
	}

	/**
	 * The data passes only when it decodes to a URL and that URL encodes again without an
	 * exception; any exception, including one from null data, gives false.
	 */
	public static boolean validURL(byte[] serviceData)
	{
    boolean validUrl = false;
    try {
		  String parsedUrl = UrlBeaconUrlCompressor.uncompress(serviceData);
      UrlBeaconUrlCompressor.compress(parsedUrl);
      validUrl = true;
    } catch (Exception e) { }
    return validUrl;
	}

	public static boolean validURLLength(byte[] serviceData)
	{ 
    boolean validUrlLength = false;
    try {
      // The accepted range is 1 to 17 bytes, so an empty array fails; a null array throws inside
      // the try and gives false.
      if ((serviceData.length > 0) && (serviceData.length <= 17))
        validUrlLength = true;      
    } catch (Exception e) { }
    return validUrlLength;
	}

	public static boolean validURL(String url)
	{
    boolean validUrl = false;
    try {
      UrlBeaconUrlCompressor.compress(url);
      validUrl = true;
    } catch (Exception e) { }
	  return validUrl;      
	}

	public static boolean validURLLength(String url)
	{ 
    byte[] serviceData = null; 
    try {
      // On a malformed URL the trace is printed and serviceData stays null, so the length test
      // below throws, is caught and returns false.
      serviceData = UrlBeaconUrlCompressor.compress(url);
    } catch (MalformedURLException m) { m.printStackTrace(); }

    boolean validUrlLength = false;
    try {
      if ((serviceData.length > 0) && (serviceData.length <= 17))
        validUrlLength = true;      
    } catch (Exception e) { }
    return validUrlLength;
	}

	public static boolean validMajor(int major) 
	{
		return ((major >= RadBeaconEValidator.MIN_MAJOR_MINOR) 
    &&      (major <= RadBeaconEValidator.MAX_MAJOR_MINOR));
	}

	/**
	 * The range is -127 to -1 inclusive, so 0 and -128 are rejected.
	 */
	public static boolean validMeasuredPower(short measuredPower) 
	{
		return ((measuredPower >= RadBeaconEValidator.MIN_MEASURED_POWER) 
		  &&      (measuredPower <= RadBeaconEValidator.MAX_MEASURED_POWER));
	}

	public static boolean validMinor(int minor) 
	{
		return ((minor >= RadBeaconEValidator.MIN_MAJOR_MINOR) 
    &&      (minor <= RadBeaconEValidator.MAX_MAJOR_MINOR));
	}
}
