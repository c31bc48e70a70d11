/*
 * Carries the JSON text of a request body that CampaignLoader.sendClick hands to
 * HttpRequester.sendMessageRequest.
 */
package com.brivirel.appmessages;

public final class CampaignData {

  final String requestData;

  CampaignData(String requestData) {
    this.requestData = requestData;
  }
}
