/*
 * Runs a license check from the splash screen and stores the outcome in AppPreferences.
 * onApplicationCreate builds the checker once, so it must run before onActivityCreate, which hands
 * a new ModuleLicenseChecker callback to mChecker.a only for ActivitySplash. The callback's allow
 * and dontAllow methods store the prohibited flag. They show app messages when that flag flips,
 * and allow also fires the Facebook event track. applicationError only logs, and the other
 * lifecycle hooks and doAction do nothing.
 */
package com.brivirel.notepad.xternal.licensecheck;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.provider.Settings;

import com.brivirel.notepad.NotepadApplication;
import com.brivirel.notepad.activity.ActivitySplash;
import com.brivirel.notepad.activity.billing.AppMessages;
import com.brivirel.notepad.device.Logger;
import com.brivirel.notepad.preferences.AppPreferences;
import com.brivirel.notepad.xternal.ExtensionManager;
import com.brivirel.notepad.xternal.ExtensionModule;
import com.brivirel.notepad.xternal.ExtensionModuleFactory;
import com.brivirel.notepad.xternal.eventtrack.EventTrackExtensionManager;
import com.brivirel.notepad.xternal.eventtrack.EventTrackExtensionModule;
import com.google.android.a.a.i;
import com.google.android.a.a.m;
import com.google.android.a.a.t;

import java.lang.ref.WeakReference;

public class LicenseModuleFactory implements ExtensionModuleFactory {

    // You must fill in your public key and the salt for your own application
    public static final String GOOGLE_PUBLIC_LICENSE_KEY = "YOUR_GOOGLE_PUBLIC_LICENSE_KEY";
    static final byte[] SALT = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    @Override
    public ExtensionModule factory() {
        return new LicenseCheckModule();
    }

    public static class LicenseCheckModule implements ExtensionModule {
        /**
         * Stays null until onApplicationCreate runs, and onActivityCreate dereferences it without
         * a check, so the creation order matters.
         */
        i mChecker;

        @Override
        public void onApplicationCreate(Application app) {
            // ANDROID_ID is combined with SALT and the package name in the a_2 object that feeds
            // the checker.
            final String deviceId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Construct the LicenseChecker with a Policy.
            mChecker = new i(app, new t(app, new com.google.android.a.a.a_2(
                    SALT, app.getPackageName(), deviceId)), GOOGLE_PUBLIC_LICENSE_KEY);
        }

        @Override
        public void onActivityCreate(Activity activity) {
            // This compares exact classes, so a subclass of ActivitySplash or any other activity
            // never triggers the check.
            if (activity.getClass() == ActivitySplash.class) {
                mChecker.a(new ModuleLicenseChecker(activity));
            }
        }

        @Override
        public void onActivityStart(Activity activity) {
        }

        @Override
        public void onActivityResume(Activity activity) {
        }

        @Override
        public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        }

        @Override
        public void onActivityPause(Activity activity) {
        }

        @Override
        public void onActivityStop(Activity activity) {
        }

        @Override
        public void onActivityDestroy(Activity activity) {
        }

        @Override
        public ExtensionManager.ModuleId getModuleId() {
            return ExtensionManager.ModuleId.LICENSE_CHECK;
        }

        @Override
        public void doAction(String actionName, Object params) {
        }

        public static class ModuleLicenseChecker implements m {
            /**
             * The callback holds the activity weakly, so get() can return null once it is
             * collected. That null then reaches trackEvent, where the Facebook module skips
             * activation.
             */
            public WeakReference<Activity> mActivityRef;

            public ModuleLicenseChecker(Activity activity) {
                mActivityRef = new WeakReference<Activity>(activity);
            }

            @Override
            public void allow(int reason) {
                // allow and dontAllow forward reason and always pass errorCode 0. The preference
                // update happens before the log line.
                onLicenceAllowed(true, reason, 0, mActivityRef.get());
                logLicenseResponce("allow", true, reason, 0);
            }

            @Override
            public void dontAllow(int reason) {
                onLicenceAllowed(false, reason, 0, mActivityRef.get());
                logLicenseResponce("dontAllow", false, reason, 0);
            }

            @Override
            public void applicationError(int errorCode) {
                // This never touches preferences, so the stored prohibited flag keeps whatever the
                // last allow or dontAllow set.
                logLicenseResponce("applicationError", false, 0, errorCode);
            }

            private void logLicenseResponce(String methodName, boolean allowed, int reason,
                                            int errorCode) {
                Logger.debug(LicenseModuleFactory.class, "methodName = " + methodName + ", allowed = " +
                        allowed + ", reason = " + reason + ", errorCode = " + errorCode);
            }

            /**
             * Messages appear only on a state change. If the stored flag is true and allow
             * arrives, it becomes false, tracking fires and messages show. If it is false and
             * dontAllow arrives, it becomes true and messages show. Repeating the same result
             * shows nothing.
             */
            private void onLicenceAllowed(boolean isAllowed, int reason, int errorCode, Activity activity) {
                final AppPreferences prefs = AppPreferences.getInstance();
                // the stored flag marks the prohibited state
                boolean wasProhibited = prefs.isAppMessagesStolen();
                // The old value is read first and then overwritten before branching, so the
                // comparison below uses the previous result.
                prefs.setAppMessagesStolen(!isAllowed);

                if (isAllowed == true) {
                    //do default Event Track when the license is allowed
                    EventTrackExtensionModule m = EventTrackExtensionManager.getFacebookEventTrackModule();
                    // The manager's getter may yield null, in which case tracking is skipped but
                    // the message logic still runs.
                    if (m != null) {
                        m.trackEvent(activity, null);
                    }

                    if (wasProhibited) {
                        //state changed from prohibited to allowed
                        AppMessages.showMessages(NotepadApplication.getInstance());
                    }
                } else if (!isAllowed && !wasProhibited) {
                    //state changed from allowed to prohibited
                    AppMessages.showMessages(NotepadApplication.getInstance());
                }
            }

        }
    }
}
