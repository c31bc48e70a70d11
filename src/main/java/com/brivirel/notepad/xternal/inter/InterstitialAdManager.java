/*
 * Decides when to show an interstitial ad, gating each request on rules from the stored
 * InterstitialConf and on counters kept in AppPreferences. The interstitial module is loaded by
 * class name through initializePremiumDependentModules and held statically. init, requestLoad,
 * requestShow and onDestroy forward to it and do nothing while it is null. registerEvent turns app
 * events into requestShow calls when the config enables them, and SessionUtil calls
 * OnSessionChanged through getSessionListener. single() must come before any condition check,
 * since it reads the config those checks use.
 */
package com.brivirel.notepad.xternal.inter;

import android.app.Activity;

import com.brivirel.notepad.config.InterstitialConf;
import com.brivirel.notepad.device.BuildConfig;
import com.brivirel.notepad.device.Logger;
import com.brivirel.notepad.preferences.AppPreferences;
import com.brivirel.notepad.util.Stubs;
import com.brivirel.notepad.xternal.inter.SessionUtil.OnSessionChangedListener;

import java.lang.reflect.Method;

public class InterstitialAdManager implements OnSessionChangedListener{
	/**
	 * 24 * 60 * 60 * 1000.
	 */
	private static final int MILLISECONDS_PER_DAY = 86400000;
	
	private static InterstitialAdManager instance = null;
	/**
	 * Static and set only by loadExtension; it stays null until a free, ad-less build calls
	 * initializePremiumDependentModules.
	 */
	private static ExtensionInterstitialModule mActiveInterModule;
	public static final String TAG = "InterstitialAd";
    private static InterstitialConf notepadAndroidInterConf;  
	
    public static enum EventToShowInterstitial {StartApp, ShareImage, ComeBackFromPaint};
    
	private InterstitialAdManager(){}
	
	/**
	 * Lazy creation; the config is read here once and afterwards only through refreshRules.
	 */
	public static InterstitialAdManager single(){
		if(instance == null){
			instance = new InterstitialAdManager();
			initRules();
		}
		return instance;
	}
	
	public void refreshRules(){
		initRules();
		Logger.debug(TAG, "Refreshing inter rules...");
	}
	
	private static void initRules(){
		notepadAndroidInterConf = AppPreferences.getInstance().getInterConfig();
		Logger.debug(TAG, notepadAndroidInterConf.toString());
	}
	
	public void init(Activity activity){
		if(mActiveInterModule != null){
			Logger.debug(TAG, "InterstitialAdManager.init()");
			mActiveInterModule.init(activity);
		}
	}
	
	public void requestShow(){
		Logger.debug(TAG, "requestShow!");
		// All three gates must pass before anything is counted; a failed gate leaves the event
		// counter unchanged.
		if(mActiveInterModule != null 
				&& isDaysAfterLaunchMatchConditions()
				&& isSessionsAfterLaunchMatchConditions()
				&& isTimesPerCurrentSessionConditions()){
			
			// Multiplicity picks which of the qualifying events actually show; the other
			// qualifying events are only counted.
			if(isMultiplicityMatchCondition()){
				mActiveInterModule.showInterstitialIfLoaded();
			}
			
//			multiplicity counts only when conditions match				
			AppPreferences.getInstance().incrementInterEventsTimesDuringSession();
		} else {
			// The log runs every check again, multiplicity included, just to report which one
			// failed.
			Logger.debug(TAG, 
					"\nInter didn't shown because of:"
					+ "\nisDaysAfterLaunchMatchConditions(): "      + isDaysAfterLaunchMatchConditions()
					+ "\nisSessionsAfterLaunchMatchConditions(): " + isSessionsAfterLaunchMatchConditions()
					+ "\nisTimesPerCurrentSessionConditions(): "   + isTimesPerCurrentSessionConditions()
					+ "\nisMultiplicityMatchCondition(): "         + isMultiplicityMatchCondition()+ "\n");
		}
	}
	
	public boolean isDaysAfterLaunchMatchConditions(){
		long firstLaunchDate = AppPreferences.getInstance().getFirstLaunchDate();
		long currentDate = System.currentTimeMillis();

		// Both operands are long, so the division already truncates to whole days before floor:
		// 1.5 days, or 129600000 ms, gives 1.
		double dateDiff = Math.floor((currentDate - firstLaunchDate) / MILLISECONDS_PER_DAY);
		
		if(dateDiff >= notepadAndroidInterConf.getDaysAfterFirstLaunch())
			return true;
		else
			return false;
	}
	
	public boolean isSessionsAfterLaunchMatchConditions(){
		int sessionsAfterLaunch = AppPreferences.getInstance().getSessionsAfterLaunch();
		
		if(sessionsAfterLaunch >= notepadAndroidInterConf.getSessionsAfterFirstLaunch())
			return true;
		else
			return false;
	}
	
	public boolean isTimesPerCurrentSessionConditions(){
		long interShownTimesDuringSession = AppPreferences.getInstance().getInterShownTimesDuringSession();
		Logger.debug(TAG, "#TimesInterShownDuringCurrentSession: " + interShownTimesDuringSession);
		Logger.debug(TAG, "#InterConf.getTimesPerSession(): " + notepadAndroidInterConf.getTimesPerSession() );
		
		// Strictly less than: with a limit of 2, showing is refused once the stored count reaches
		// 2. This class resets that count only on a new session.
		if (interShownTimesDuringSession < notepadAndroidInterConf.getTimesPerSession())
			return true;
		else 
			return false;
	}
	
	public boolean isMultiplicityMatchCondition(){
		long timesEventHappensDuringSession = AppPreferences.getInstance().getInterEventsTimesDuringSession();
		int multiplicity = notepadAndroidInterConf.getMultiplicity();

		Logger.debug(TAG, "#Multiplicity: times event happens while session: " + timesEventHappensDuringSession);
		Logger.debug(TAG, "#Multiplicity: " + multiplicity);
		// The count is read before requestShow increments it. With multiplicity 3 the offset is 1,
		// so counts 0 to 5 become 1 to 6 and only counts 2 and 5 pass, meaning the third and sixth
		// qualifying events. With 2 the first event passes, and with 1 every event passes.
		timesEventHappensDuringSession = timesEventHappensDuringSession + (multiplicity - 2);
		
		if(timesEventHappensDuringSession % multiplicity == 0)
			return true;
		else 
			return false;
	}
	
	public void registerEvent(EventToShowInterstitial event){
    	// Only free builds without ads react; in every other build all events are ignored.
    	if (BuildConfig.isFree && !BuildConfig.showAds){
	    	switch (event) {
			case ComeBackFromPaint:
				if(notepadAndroidInterConf.isOnBackEvent()){
					requestShow();
					Logger.debug(TAG, "Come back event happens!");
					Stubs.doNothing("Come back event happens!");
				} else {
					Logger.debug(TAG, "Come back event disabled!");
					Stubs.doNothing("Come back event disabled!");
				}
				break;
			case ShareImage:
				if(notepadAndroidInterConf.isOnShareEvent()){
					requestShow();
					Logger.debug(TAG, "Share image event happens!");
					Stubs.doNothing("Share image event happens!");
				} else {
					Logger.debug(TAG, "Share image event disabled!");
					Stubs.doNothing("Share image event disabled!");
				}
				break;
			case StartApp:
				if(notepadAndroidInterConf.isOnStartEvent()){
					requestShow();
					Logger.debug(TAG, "Start app event happens!");
					Stubs.doNothing("Start app event happens!");
				} else {
					Logger.debug(TAG, "Start app event disabled!");
					Stubs.doNothing("Start app event disabled!");
				}
				break;
			default:
				break;
			}
    	}
    }
	
	public void requestLoad(){
		if(mActiveInterModule != null){
			mActiveInterModule.load();
		}
	}
	
	public void onDestroy(){
		if(mActiveInterModule != null){
			mActiveInterModule.onDestroy();
		}
	}
	
	/**
	 * Loads the interstitial module only in the free, ad-less variant; other builds leave it null.
	 */
	public void onApplicationCreate(){
		if (BuildConfig.isFree && !BuildConfig.showAds){
			initializePremiumDependentModules();
		}					
	}
	
	public OnSessionChangedListener getSessionListener(){
		return this;
	}
	
	/**
	 * The result goes straight into the static field; on any failure the field keeps its previous
	 * value.
	 */
	private static void loadExtension(String className){
        try {
        	Logger.debug(TAG, "try to loadExtension(\"com.brivirel.notepad.xternal.inter.InterstitialModuleFactory\");");
            @SuppressWarnings("unchecked")
            Class<ExtensionInterstitialModuleFactory> factory = (Class<ExtensionInterstitialModuleFactory>) Class.forName(className);
            mActiveInterModule = factory.newInstance().factory();
        } catch (ClassNotFoundException e){
            Logger.debug(TAG, String.format("Factory [%s] not found, not included in version?", className));
        } catch (Exception e){
            Logger.error(TAG, e.getMessage(), e);
        }
    }

	public static void initializePremiumDependentModules(){
		if (BuildConfig.isFree && !BuildConfig.showAds){
			loadExtension("com.brivirel.notepad.xternal.inter.InterstitialModuleFactory");
		} else {
			// If no module was ever loaded, the call on the null field throws and ends in the
			// catch, which only logs.
			Method manualDestroy;
			try {
				manualDestroy = mActiveInterModule.getClass().getDeclaredMethod("manualDestroy");
				manualDestroy.invoke(mActiveInterModule);
			} catch (Exception e) {
				Logger.error(TAG, "Error while invoking method manualDestroy in module");
			}
		}
	}
	/**
	 * Called by SessionUtil on each new session: counts the session, zeroes both per-session
	 * counters read by the gates, and clears SessionUtil's start-event flag.
	 */
	@Override
	public void OnSessionChanged() {
		AppPreferences.getInstance().incrementSessionsAfterLaunch();
		AppPreferences.getInstance().resetInterShownTimesDuringSession();
		AppPreferences.getInstance().resetInterEventsTimesDuringSession();
		SessionUtil.isOnStartEventHappens = false;
		Logger.debug(TAG, "New session!");
	}
}
