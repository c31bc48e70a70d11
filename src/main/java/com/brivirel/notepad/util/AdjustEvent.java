/*
 * Pairs an event type with a map of string parameters. The constructor keeps the given map itself,
 * not a copy.
 */
package com.brivirel.notepad.util;

import java.util.Map;

public class AdjustEvent {

    private AdjustEventType type;
    private Map<String, String> params;

    public AdjustEvent(AdjustEventType type, Map<String, String> parmas) {
        this.type = type;
        this.params = parmas;
    }
}
