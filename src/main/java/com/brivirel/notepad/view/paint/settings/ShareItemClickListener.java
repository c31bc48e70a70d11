/*
 * Handles a click on a share popup row: it reads the row's ShareMenuItem action, may register an
 * interstitial ad event, then reports the action and closes the popup.
 */
package com.brivirel.notepad.view.paint.settings;

import android.view.View;
import android.widget.AdapterView;

import com.brivirel.notepad.xternal.inter.InterstitialAdManager;
import com.brivirel.notepad.xternal.inter.InterstitialAdManager.EventToShowInterstitial;

class ShareItemClickListener implements AdapterView.OnItemClickListener {
    final SharePopupWindow popup;

    ShareItemClickListener(SharePopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        ShareAction action = ((ShareMenuItem)popup.getAdapter().getItem(position)).getAction();

        // Of the actions the menu lists, only mail and print register the ShareImage ad event.
        if (action == ShareAction.SHARE_PHOTOS || action == ShareAction.WELCOME_GUIDE || action == ShareAction.SHARE_MORE_APPS || action == ShareAction.NO_ACTION) {
            // no ads
        } else {
            InterstitialAdManager.single().registerEvent(EventToShowInterstitial.ShareImage);
        }

        // NO_ACTION rows, such as the title header, leave the popup open and notify no one.
        if (action != ShareAction.NO_ACTION) {
            if (popup.listener != null) {
                popup.listener.onActionSelected(action);
            }
            popup.dismiss();
        }
    }

}
