package com.brivirel.notepad.activity.billing;

/**
 * Posted on the event bus when the premium upgrade has been bought.
 */
public class PremiumChangedEvent {
}
