/*
 * Detects new sessions from Activity pause and resume times. A resume more than SESSION_DELAY ms
 * after the last pause, while unlocked, notifies InterstitialAdManager's session listener.
 * lockSession and unlockSession suspend and restore that detection.
 */
package com.brivirel.notepad.xternal.inter;

public class SessionUtil {
	private static final int SESSION_DELAY = 3 * 1000;
	public static boolean isOnStartEventHappens = false;
	
	public static final String TAG = "SessionUtil";
	
	private static SessionUtil instance;
	/**
	 * Starts at 0, so a resume with no earlier pause sees the whole epoch time as the gap and
	 * always starts a new session. Example: pause at t, then a resume at t+2000 stays in the
	 * session, while one at t+5000 starts a new one.
	 */
	private static double sessionTimestamp = 0;
	private static boolean isSessionLocked = false;
	
	private SessionUtil() {}

	public static SessionUtil single() {
		if (instance == null) {
			instance = new SessionUtil();
		}
		return instance;
	}

	public static void onActivityPause() {
		sessionTimestamp = System.currentTimeMillis();
	}

	public static void onActivityResume() {
		long currTimestamp = System.currentTimeMillis();
		if (!isSessionLocked)
			if (Math.abs(currTimestamp - sessionTimestamp) > SESSION_DELAY) {
				InterstitialAdManager.single().getSessionListener().OnSessionChanged();
			}
	}
	
	public static void lockSession(){
		isSessionLocked = true;
	}
	
	public static void unlockSession(){
		isSessionLocked = false;
	}

	public interface OnSessionChangedListener {
		public void OnSessionChanged();
	}
}
