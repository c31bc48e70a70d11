/*
 * RATE campaigns stop passing isAllowed once this version is rated; PROMO is the default type.
 */
package com.brivirel.appmessages;

enum CampaignType {
  RATE, PROMO
}
