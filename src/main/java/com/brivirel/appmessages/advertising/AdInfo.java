/*
 * Immutable pair of an advertising identifier and a limit-tracking flag, built only inside its
 * package.
 */
package com.brivirel.appmessages.advertising;

public final class AdInfo {

	private final String token;
	private final boolean limitAdTracking;

	AdInfo(String token, boolean limitAdTracking) {
		this.token = token;
		this.limitAdTracking = limitAdTracking;
	}

	public String getId() {
		return this.token;
	}
}
