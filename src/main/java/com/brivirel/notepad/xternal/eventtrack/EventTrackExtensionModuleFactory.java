/*
 * Factory interface whose factory method produces an EventTrackExtensionModule.
 */
package com.brivirel.notepad.xternal.eventtrack;

/**
 * Needs a public no-arg constructor because it is created with Class.newInstance.
 */
public interface EventTrackExtensionModuleFactory {

	public EventTrackExtensionModule factory();

}
