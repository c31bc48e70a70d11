/*
 * Holds the settings that AppMessagesConfigBuilder.build assembles; the fields are package-private
 * and read directly, e.g. messageType by CampaignLoader.isAllowed.
 */
package com.brivirel.appmessages;

public final class AppMessagesConfig {

  String applicationCode;
  String key;
  String url;
  long sessionTimeout;
  boolean debugMode;
  int messageType;

  AppMessagesConfig(String applicationCode, String key, String url, long sessionTimeout, boolean debugMode, int messageType) {
    this.applicationCode = applicationCode;
    this.key = key;
    this.url = url;
    this.sessionTimeout = sessionTimeout;
    this.debugMode = debugMode;
    this.messageType = messageType;
  }
}
