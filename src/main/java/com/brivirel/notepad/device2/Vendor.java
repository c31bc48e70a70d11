/*
 * Three named vendors, followed by UNKNOWN as the last constant.
 */
package com.brivirel.notepad.device2;

public enum Vendor {

    AMAZON, SAMSUNG, HTC, UNKNOWN

}
