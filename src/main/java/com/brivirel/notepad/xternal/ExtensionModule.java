/*
 * Contract that every module loaded by ExtensionManager implements: the lifecycle hooks it relays,
 * an id used to find ad-related modules for removal, and doAction, a generic entry point taking an
 * action name and an untyped argument.
 */
package com.brivirel.notepad.xternal;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;

import com.brivirel.notepad.xternal.ExtensionManager.ModuleId;

public interface ExtensionModule {
    public void onApplicationCreate(Application application);
    public void onActivityCreate(Activity activity);
    public void onActivityStart(Activity activity);
    public void onActivityResume(Activity activity);
    public void onActivityPause(Activity activity);
    public void onActivityStop(Activity activity);
    public void onActivityDestroy(Activity activity);
    public void onConfigurationChanged(Activity activity, Configuration newConfig);
    
    public ModuleId getModuleId();
    public void doAction(String action, Object implicitVars);
}
