/*
 * Static helpers that send analytics events through FlurryAgent, each either bare or with one
 * named string parameter.
 */
package com.brivirel.notepad.analytics;

import com.flurry.android.FlurryAgent;

import java.util.TreeMap;

public class FlurryLogger {

	public static void logPopularTemplate(String name) {
		TreeMap<String, String> parameters;

		// A new map is built on every call, so parameters from one event never carry into another;
		// a null name is stored as is.
		parameters = new TreeMap<String, String>();
		parameters.put("template", name);
		FlurryAgent.logEvent("Most Popular Template", parameters);
	}
	
	public static void logPasscode() {
		FlurryAgent.logEvent("Passcode");
	}
	
	public static void logPopularOrientation(String orientation) {
		TreeMap<String, String> parameters;

		parameters = new TreeMap<String, String>();
		parameters.put("orientation", orientation);
		FlurryAgent.logEvent("Most Popular Orientatipon", parameters);
	}
	
	public static void logPopularSharing(String name) {
		TreeMap<String, String> parameters;

		parameters = new TreeMap<String, String>();
		parameters.put("action", name);
		FlurryAgent.logEvent("Popular Sharing Services", parameters);
	}
}
