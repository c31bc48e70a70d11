package com.brivirel.notepad.view;

/**
 * Picks ColorButton's paint setup and drawing. Percent shares Nope's paint settings and drawing.
 */
public enum ButtonStyle {
    Nope,
    Percent,
    Color
}
