/*
 * Parses one campaign object and keeps the source JSON, so its Parcel form is just that text,
 * parsed again on arrival.
 */
package com.brivirel.appmessages;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One campaign as the server sends it, with the conditions under which it may show. It travels
 * in a Parcel as its JSON text.
 */
public final class CampainHolder implements Parcelable {

  public static final Parcelable.Creator CREATOR = new CampainHolderCreator();

  /**
   * Written to the Parcel as is, so every field below survives a round trip by being parsed again.
   */
  private JSONObject json;
  int id;
  CampaignType type;
  int messageType;
  int days;
  int runs;
  boolean byVersion;
  int eventCount;
  String packageName;
  CampainMessage message;

  CampainHolder(JSONObject json) throws JSONException {
    readJson(json);
  }

  CampainHolder(Parcel in) {
    try {
      readJson(new JSONObject(in.readString()));
    } catch (JSONException e) {
      // Parcel text that no longer parses becomes an unchecked exception for the receiver.
      throw new IllegalStateException(e);
    }
  }

  private void readJson(JSONObject json) throws JSONException {
    this.json = json;
    // id and message are required; a missing one throws JSONException, which CampaignLoader
    // catches per entry.
    id = json.getInt("id");
    // valueOf is case-sensitive: "rate" or an unknown name throws IllegalArgumentException.
    type = CampaignType.valueOf(json.optString("type", "PROMO"));
    messageType = json.optInt("messageType", 1);
    days = json.optInt("days", 0);
    runs = json.optInt("runs", 0);
    byVersion = json.optBoolean("byVersion", false);
    eventCount = json.optInt("eventCount", 0);
    // Null when the key is absent, so isAllowed then skips the installed-app check.
    packageName = json.optString("package", null);
    message = new CampainMessage(json.getJSONObject("message"));
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(json.toString());
  }
}
