/*
 * Loads up to two event-tracking modules by factory class name on Google builds and keeps them in
 * static fields that callers fetch through the getters. Both getters return null before
 * onApplicationCreate has run, on non-Google builds and when a factory is absent. The Adjust
 * getter also returns null on paid builds. Loading works as in ExtensionManager: reflection, a
 * debug log for a missing class and an error log for any other failure.
 */
package com.brivirel.notepad.xternal.eventtrack;

import android.app.Application;

import com.brivirel.notepad.device.Logger;
import com.brivirel.notepad.device.BuildConfig;
import com.brivirel.notepad.device.Vendor;

public class EventTrackExtensionManager {

	public static final String TAG = EventTrackExtensionManager.class.getSimpleName();
	
	/**
	 * Separate from ExtensionManager.ModuleId; modules implementing EventTrackExtensionModule
	 * report one of these.
	 */
	public static enum ModuleId {FACEBOOK, ADJUST};
	
	private static EventTrackExtensionModule mFacebookEventTrackModule;
	private static EventTrackExtensionModule mAdjustEventTrackModule;
	
	public static void onApplicationCreate(Application application){
		if (BuildConfig.store == Vendor.GOOGLE){
			mFacebookEventTrackModule = loadExtension("com.brivirel.notepad.xternal.FacebookEventTrackExtensionModuleFactory");
		
			if (BuildConfig.isFree){
				mAdjustEventTrackModule = loadExtension("com.brivirel.notepad.xternal.AdjustEventTrackExtensionModuleFactory");				
			}
		}											
	}
	
	private static EventTrackExtensionModule loadExtension(String className){
        EventTrackExtensionModule instance = null;
        try {
            @SuppressWarnings("unchecked")
            Class<EventTrackExtensionModuleFactory> factory = (Class<EventTrackExtensionModuleFactory>) Class.forName(className);
            instance = factory.newInstance().factory();
        } catch (ClassNotFoundException e){
            Logger.debugFormat(TAG, "Factory [%s] not found, not included in version?", className);
        } catch (Exception e){
            Logger.error(TAG, e.getMessage(), e);
        }
        return instance;
    }
	
	public static EventTrackExtensionModule getFacebookEventTrackModule(){
		return mFacebookEventTrackModule;
	}
	
	public static EventTrackExtensionModule getAdjustEventTrackModule(){
		return mAdjustEventTrackModule;
	}				
}
