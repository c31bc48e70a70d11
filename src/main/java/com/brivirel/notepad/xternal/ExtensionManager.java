/*
 * Loads optional extension modules by class name at application start, choosing them from build
 * flags (free or paid, store vendor, ad setting), then relays Activity lifecycle and configuration
 * callbacks to each loaded module in load order. The modules live in one static list that every
 * method shares. onApplicationCreate must run first, because every other relay loops over that
 * list and does nothing while it is empty. Factories absent from a build are skipped with a debug
 * log, so the same code serves each variant. initializePremiumDependentModules later drops one
 * ad-related module when the variant no longer calls for it.
 */
package com.brivirel.notepad.xternal;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;

import com.brivirel.notepad.device.Logger;
import com.brivirel.notepad.device.BuildConfig;
import com.brivirel.notepad.device.Vendor;
import com.brivirel.notepad.xternal.eventtrack.EventTrackExtensionManager;
import com.brivirel.notepad.xternal.freevariant.FreeVariantExtensionManager;
import com.brivirel.notepad.xternal.multiwindow.MultiWindowExtensionManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

public class ExtensionManager {
    public static final String TAG = "ExtensionManager";
    
    /**
     * Tags that modules report through getModuleId; initializePremiumDependentModules matches
     * ADVERT and FACEBOOK to find the module to drop.
     */
    public static enum ModuleId {LICENSE_CHECK, FACEBOOK, ADVERT, ADJUST};
    /**
     * Filled only by onApplicationCreate and never cleared, so a second call would append the same
     * modules again and each would then receive every callback twice.
     */
    private static ArrayList<ExtensionModule> sActiveModules = new ArrayList<ExtensionModule>();
            
    /**
     * The blocks are independent checks, not alternatives: a paid Google build passes both of the
     * first two, loads three factories and also starts event tracking. Loaded modules get
     * onApplicationCreate only after all loading is done, in list order.
     */
    public static void onApplicationCreate(Application application){
        if (!BuildConfig.isFree && BuildConfig.store == Vendor.GOOGLE){
            loadExtension(sActiveModules, "com.brivirel.notepad.xternal.licensecheck.LicenseModuleFactory");
        }
        if (!BuildConfig.isFree && BuildConfig.store == Vendor.GOOGLE){
            loadExtension(sActiveModules, "com.brivirel.notepad.xternal.licensecheck.FacebookModuleFactory");
            loadExtension(sActiveModules, "com.brivirel.notepad.xternal.adjust.AdjustModuleFactory");
        }
        if (BuildConfig.store == Vendor.GOOGLE){
            //extended event track
            EventTrackExtensionManager.onApplicationCreate(application);
            if (BuildConfig.isFree){
                loadExtension(sActiveModules, "com.brivirel.notepad.xternal.AdjustModuleFactory");
            }
        }
        if (BuildConfig.isFree && !BuildConfig.showAds){
            FreeVariantExtensionManager.onApplicationCreate(application);
            loadExtension(sActiveModules, "com.brivirel.notepad.xternal.advert.FacebookModuleFactory");
        }
        if (BuildConfig.store == Vendor.SAMSUNG){
            MultiWindowExtensionManager.onApplicationCreate(application);
        }						
        
        //do startup callback
        for (ExtensionModule m : sActiveModules){
            m.onApplicationCreate(application);
        }
    }

    public static void onActivityCreate(Activity activity){
        for (ExtensionModule m : sActiveModules){
            m.onActivityCreate(activity);
        }
    }

    public static void onActivityStart(Activity activity){
        for (ExtensionModule m : sActiveModules){
            m.onActivityStart(activity);
        }
    }
    
    public static void onActivityResume(Activity activity){
        for (ExtensionModule m : sActiveModules){
            m.onActivityResume(activity);
        }
    }

    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
        for (ExtensionModule m : sActiveModules){
            m.onConfigurationChanged(activity, newConfig);
        }
        
    }

    public static void onActivityPause(Activity activity){
        for (ExtensionModule m : sActiveModules){
            m.onActivityPause(activity);
        }
    }
    
    public static void onActivityStop(Activity activity){
        for (ExtensionModule m : sActiveModules){
            m.onActivityStop(activity);
        }
    }

    public static void onActivityDestroy(Activity activity){
        for (ExtensionModule m : sActiveModules){
            m.onActivityDestroy(activity);
        }
    }
    
    public static void initializePremiumDependentModules(){
        if (BuildConfig.isFree && !BuildConfig.showAds){
            return;
        }
        // An explicit iterator is used so the match can be removed while walking the list; the
        // return after the first hit means at most one module is dropped per call.
        for (Iterator<ExtensionModule> iter = sActiveModules.iterator(); iter.hasNext();){
            ExtensionModule m = iter.next();
            if (m.getModuleId() == ModuleId.ADVERT || m.getModuleId() == ModuleId.FACEBOOK){
                // The module is removed before the destroy call, so it stops getting callbacks
                // even if manualDestroy is missing or throws.
                iter.remove();
                try {
                    // let the module release itself through its own manualDestroy method
                    Method manualDestroy = m.getClass().getDeclaredMethod("manualDestroy");
                    manualDestroy.invoke(m);
                } catch (Exception e){
                    //if manualDestroyNotUsed
                }
                return;
            }
        }
    }
    
    /**
     * The factory class needs a public no-argument constructor for newInstance; a failure or a
     * null result from factory() leaves the list unchanged.
     */
    private static void loadExtension(ArrayList<ExtensionModule> loadList, String className){
        ExtensionModule instance = null;
        try {
            @SuppressWarnings("unchecked")
            Class<ExtensionModuleFactory> factory = (Class<ExtensionModuleFactory>) Class.forName(className);
            instance = factory.newInstance().factory();
        } catch (ClassNotFoundException e){
            // A missing class is expected for variants that leave the module out, so it is logged
            // at debug level rather than as an error.
            Logger.debugFormat(TAG, "Factory [%s] not found, not included in version?", className);
        } catch (Exception e){
            Logger.error(TAG, e.getMessage(), e);
        }
        if (instance != null){
            loadList.add(instance);
        }
    }
}
