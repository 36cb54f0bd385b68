/*
 * Declares an empty public class with no fields or methods.
 */
package com.radiusnetworks.radbeacon;

@SuppressWarnings("unused")
public class DataBindingTriggerClass {    
}
