package com.brivirel.notepad.imagelayer;

/**
 * The types of possible actions.
 */
public enum ImageAction
{
    /**
     * Declaration order fixes each constant's ordinal.
     */
    INSERT_IMAGE,

    ROTATE,

    MERGE

}
