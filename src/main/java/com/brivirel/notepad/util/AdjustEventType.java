/*
 * Lists the three kinds of event: revenue, ad action and purchase.
 */
package com.brivirel.notepad.util;

public enum AdjustEventType {
    ADJUST_REVENUE,
    ADJUST_AD_ACTION,
    ADJUST_PURCHASE
}
