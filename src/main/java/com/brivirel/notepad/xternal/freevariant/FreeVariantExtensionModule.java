/*
 * Contract for the banner module: it reports its id and returns a banner View for the given
 * Activity, taking the listener to use for upgrade clicks.
 */
package com.brivirel.notepad.xternal.freevariant;

import android.app.Activity;
import android.view.View;

import com.brivirel.notepad.xternal.freevariant.FreeVariantExtensionManager.ModuleId;

public interface FreeVariantExtensionModule {
	 public ModuleId getModuleId();
	 
	 public View getUpgradeBanner(Activity activity, View.OnClickListener upgradeClickListener);
}
