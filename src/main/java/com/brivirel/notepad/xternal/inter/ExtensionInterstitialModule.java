/*
 * Contract that InterstitialAdManager drives: init with an Activity, then load, show if loaded,
 * and onDestroy.
 */
package com.brivirel.notepad.xternal.inter;

import android.app.Activity;

public interface ExtensionInterstitialModule {

	public void init(Activity activity);
	
	public void load();
	
	public void showInterstitialIfLoaded();
	
	public void onDestroy();
	
}
