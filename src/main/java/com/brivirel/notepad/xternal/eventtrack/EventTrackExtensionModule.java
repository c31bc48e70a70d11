/*
 * Contract for an event-tracking module: it reports its id and sends an AdjustEvent in the context
 * of the given Activity.
 */
package com.brivirel.notepad.xternal.eventtrack;

import android.app.Activity;

import com.brivirel.notepad.util.AdjustEvent;
import com.brivirel.notepad.xternal.eventtrack.EventTrackExtensionManager.ModuleId;

public interface EventTrackExtensionModule {
	
	public ModuleId getModuleId();
			
	public void trackEvent(Activity activity, AdjustEvent adjustEvent);
	
}
