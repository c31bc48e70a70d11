/*
 * Parses a campaign's message object; both images are optional, and an absent image object still
 * yields an Image whose url is null.
 */
package com.brivirel.appmessages;

import org.json.JSONObject;

/**
 * What a campaign shows: its image for portrait (primary) and landscape (secondary), the link
 * opened on accept and the address told of the click.
 */
final class CampainMessage {

  static final class Image {
    final String url;

    Image(JSONObject json) {
      url = json == null ? null : json.optString("url", null);
    }
  }

  final Image primaryImage;
  final Image secondaryImage;
  final String actionUrl;
  final String clickUrl;

  CampainMessage(JSONObject json) {
    primaryImage = new Image(json.optJSONObject("primaryImage"));
    secondaryImage = new Image(json.optJSONObject("secondaryImage"));
    // Absent links stay null: AppMessagesActivity then opens nothing and sendClick posts nothing.
    actionUrl = json.optString("actionUrl", null);
    clickUrl = json.optString("clickUrl", null);
  }
}
