/*
 * Instantiated reflectively through a no-argument constructor; factory() returns the interstitial
 * module that InterstitialAdManager keeps.
 */
package com.brivirel.notepad.xternal.inter;

public interface ExtensionInterstitialModuleFactory {
	
	public ExtensionInterstitialModule factory();
	
}
