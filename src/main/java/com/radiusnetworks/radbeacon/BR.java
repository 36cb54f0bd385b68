/*
 * Gives each listed name its own int constant, numbered 0 through 28 in alphabetical order of the
 * names, so other code can refer to a name by a small number instead of by its text.
 */
package com.radiusnetworks.radbeacon;

public class BR {
    /**
     * _all takes 0, below every named entry, so it never shares a value with any of them.
     */
    public static final int _all = 0;
    public static final int advInterval = 1;
    public static final int advIntervalString = 2;
    public static final int alias = 3;
    public static final int altbeaconVisibility = 4;
    public static final int beacon = 5;
    public static final int beaconBatteryLevel = 6;
    public static final int beaconType = 7;
    public static final int beaconTypes = 8;
    public static final int callback = 9;
    public static final int channel37 = 10;
    public static final int channel38 = 11;
    public static final int channel39 = 12;
    public static final int data = 13;
    public static final int eddyStoneURLVisibility = 14;
    public static final int eddyStoneUUIDVisibility = 15;
    public static final int ibeaconVisibility = 16;
    public static final int info = 17;
    public static final int key = 18;
    public static final int keyAliasIndex = 19;
    public static final int keyAliases = 20;
    public static final int removeKey = 21;
    public static final int showInfo = 22;
    public static final int showKeyRemoveCheckBox = 23;
    public static final int slot = 24;
    public static final int slotActive = 25;
    public static final int slotActiveState = 26;
    public static final int slotIndex = 27;
    public static final int txPowerIndex = 28;
}
