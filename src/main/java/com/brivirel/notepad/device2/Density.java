/*
 * Six screen density levels, declared from LOW up to XXHIGHT.
 */
package com.brivirel.notepad.device2;

public enum Density {

    LOW, MEDIUM, HIGHT, TV, XHIGHT, XXHIGHT

}
