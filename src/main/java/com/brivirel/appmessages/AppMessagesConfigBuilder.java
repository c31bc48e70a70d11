/*
 * Collects the app's key, secret, debug flag and message-type mask; build() adds the fixed default
 * url and session timeout.
 */
package com.brivirel.appmessages;

public final class AppMessagesConfigBuilder {

  /** The promotion service's address: the stand-in campaign server on this machine. */
  static final String DEFAULT_URL = "http://127.0.0.1:8089/campaigns";
  /**
   * Passed unchanged into every config; no setter changes it.
   */
  static final long DEFAULT_SESSION_TIMEOUT = 30000L;

  private String appKey;
  private String appSecret;
  private boolean debugMode;
  /**
   * Defaults to 1, the same value a campaign gets when its JSON has no messageType, so default
   * settings accept default campaigns.
   */
  private int messageType = 1;

  public AppMessagesConfigBuilder setAppKey(String appKey) {
    this.appKey = appKey;
    return this;
  }

  public AppMessagesConfigBuilder setAppSecret(String appSecret) {
    this.appSecret = appSecret;
    return this;
  }

  public AppMessagesConfigBuilder setDebugMode(boolean debugMode) {
    this.debugMode = debugMode;
    return this;
  }

  /** Bit mask of the campaign message types this screen size takes. */
  public AppMessagesConfigBuilder setMessageType(int messageType) {
    this.messageType = messageType;
    return this;
  }

  public AppMessagesConfig build() {
    // The app key becomes applicationCode and the app secret becomes key; unset ones stay null.
    return new AppMessagesConfig(appKey, appSecret, DEFAULT_URL, DEFAULT_SESSION_TIMEOUT, debugMode, messageType);
  }
}
