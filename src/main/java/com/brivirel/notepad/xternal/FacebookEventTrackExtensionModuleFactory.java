/*
 * Supplies the Facebook event-tracking module to the event-track extension system. factory()
 * builds a new module on each call, and that module reports the FACEBOOK id and, on trackEvent,
 * activates app-event logging for the given activity under an app id picked by the build's
 * free/paid flag.
 */
package com.brivirel.notepad.xternal;

import android.app.Activity;

import com.brivirel.notepad.device.BuildConfig;
import com.brivirel.notepad.util.AdjustEvent;
import com.brivirel.notepad.xternal.eventtrack.EventTrackExtensionManager;
import com.brivirel.notepad.xternal.eventtrack.EventTrackExtensionModule;
import com.brivirel.notepad.xternal.eventtrack.EventTrackExtensionModuleFactory;
import com.b.a.d;
import com.facebook.AppEventsLogger;

public class FacebookEventTrackExtensionModuleFactory implements EventTrackExtensionModuleFactory {

    @Override
    public EventTrackExtensionModule factory() {
        return new FacebookEventTrackExtensionModule();
    }

    public static class FacebookEventTrackExtensionModule implements EventTrackExtensionModule {

        @Override
        public EventTrackExtensionManager.ModuleId getModuleId() {
            return EventTrackExtensionManager.ModuleId.FACEBOOK;
        }

        @Override
        public void trackEvent(Activity context, AdjustEvent eventData) {
            if (context != null) {
                // When BuildConfig.isFree is true the first id is used, otherwise the second, so
                // free and paid builds report under separate ids.
                AppEventsLogger.activateApp(context, (BuildConfig.isFree ? "YOUR_FACEBOOK_APP_ID_A" : "YOUR_FACEBOOK_APP_ID_B"));
            } else {
                d.log("AppEventsLogger activateApp fail. context == null");
            }
        }
    }
}
