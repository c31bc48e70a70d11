/*
 * Seven model constants, with S41 declared between S4 and S5.
 */
package com.brivirel.notepad.device2;

public enum PhoneModel {
    S1, S2, S3, S4, S41, S5, S6
}
