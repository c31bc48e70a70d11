// Stand-in for the store's purchase flow of the premium upgrade: no store here, so it answers unpaid.
package com.brivirel.notepad.activity.billing;

import android.app.Activity;

import com.brivirel.notepad.device.Logger;

public class PremiumPurchaser {

    /**
     * @param onPurchased run once the upgrade is bought; never, as nothing is sold here
     */
    public void show(Activity activity, Runnable onPurchased) {
        Logger.debug("#Billing", "no store: premium not purchased");
    }
}
