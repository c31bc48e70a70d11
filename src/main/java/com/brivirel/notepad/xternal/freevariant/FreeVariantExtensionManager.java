/*
 * Holds the upgrade-banner module for free builds without ads, loaded by class name at application
 * start. Callers fetch it through getBannerModule, which returns null when it was never loaded.
 * initializePremiumDependentModules reloads the module while the variant still calls for the
 * banner, replacing the held instance. Otherwise it asks the module to release itself through a
 * reflective manualDestroy.
 */
package com.brivirel.notepad.xternal.freevariant;

import android.app.Application;

import com.brivirel.notepad.device.Logger;
import com.brivirel.notepad.device.BuildConfig;

import java.lang.reflect.Method;

public class FreeVariantExtensionManager {

	public static final String TAG = FreeVariantExtensionManager.class.getSimpleName();
	
	public static enum ModuleId {UPGRADE_BANNER};
	
	private static FreeVariantExtensionModule mBannerModule;
	
	public static void onApplicationCreate(Application application){
		if (BuildConfig.isFree && !BuildConfig.showAds){
			mBannerModule = loadExtension("com.brivirel.notepad.xternal.FreeVariantModuleFactory");
		}					
	}
	
	public static void initializePremiumDependentModules(){
		if (BuildConfig.isFree && !BuildConfig.showAds){
			mBannerModule = loadExtension("com.brivirel.notepad.xternal.FreeVariantModuleFactory");
		} else {
			// The field keeps pointing to the module after manualDestroy, so getBannerModule still
			// returns that instance afterwards.
			if (mBannerModule != null){
				if (mBannerModule.getModuleId() == ModuleId.UPGRADE_BANNER){
					try {
						// let the module release itself through its own manualDestroy method
						Class<? extends FreeVariantExtensionModule> clazz = mBannerModule.getClass();
						// Only a method declared on the module's concrete class is found; any
						// lookup or call failure is ignored silently.
						Method manualDestroy = clazz.getDeclaredMethod("manualDestroy");
						manualDestroy.invoke(mBannerModule);
					} catch (Exception e){
						//if manualDestroyNotUsed
					}
				}
			}
		}
	}
	
	private static FreeVariantExtensionModule loadExtension(String className){
        FreeVariantExtensionModule instance = null;
        try {
            @SuppressWarnings("unchecked")
            Class<FreeVariantExtensionModuleFactory> factory = (Class<FreeVariantExtensionModuleFactory>) Class.forName(className);
            instance = factory.newInstance().factory();
        } catch (ClassNotFoundException e){
            Logger.debugFormat(TAG, "Factory [%s] not found, not included in version?", className);
        } catch (Exception e){
            Logger.error(TAG, e.getMessage(), e);
        }
        return instance;
    }
	
	public static FreeVariantExtensionModule getBannerModule(){
		return mBannerModule;
	}
	
}
