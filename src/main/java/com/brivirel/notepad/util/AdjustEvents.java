/*
 * Builds a revenue event from a purchase. The currency, the amount (turned into text by
 * String.valueOf) and the asset name go into a new parameter map under fixed keys.
 */
package com.brivirel.notepad.util;

import com.brivirel.notepad.billing.PurchaseInfo;

import java.util.HashMap;
import java.util.Map;

public class AdjustEvents {

    public static AdjustEvent createRevenueEvent(PurchaseInfo info) {
        Map<String, String> map = new HashMap<>();
        map.put("store_currency", info.getStoreCurrency());
        map.put("amount", String.valueOf(info.getAmount()));
        map.put("assetName", info.getAssetName());
        return new AdjustEvent(AdjustEventType.ADJUST_REVENUE, map);
    }
}
