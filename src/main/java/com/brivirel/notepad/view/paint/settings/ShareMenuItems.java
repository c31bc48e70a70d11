/*
 * Builds the share menu once, in a static initializer, and returns that same mutable list on each
 * getItems call. Which rows appear depends on the device. A 720p Amazon tablet gets only the
 * title, photos and welcome guide rows. Other devices also get mail and other apps, plus print
 * from KitKat on.
 */
package com.brivirel.notepad.view.paint.settings;

import android.os.Build;

import com.brivirel.notepad.R;
import com.brivirel.notepad.device.DeviceInfo;
import com.brivirel.notepad.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareMenuItems {
    private static List<ShareMenuItem> items = new ArrayList<ShareMenuItem>();
    static {
        boolean isAmazonTablet = DeviceInfo.getInstance().isAmazonTablet720p();

        // create title
        items.add(new ShareMenuItem(R.string.popup_share_title));

        // mail
        if (!isAmazonTablet) {
            items.add(new ShareMenuItem(ShareAction.SHARE_MAIL, PopupItemType.SETTING, R.drawable.mail, R.string.popup_share_mail));
        }

        // Amazon devices label the photos row with a photos string and other devices with a
        // gallery string, and the action is SHARE_PHOTOS either way.
        int stringId = ViewUtils.isAmazonDevice() ? R.string.popup_share_photos : R.string.popup_share_gallery;
        items.add(new ShareMenuItem(ShareAction.SHARE_PHOTOS, PopupItemType.SETTING, R.drawable.picture_btn, stringId));

        if (!isAmazonTablet) {
            // prints
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                items.add(new ShareMenuItem(ShareAction.SHARE_PRINTS, PopupItemType.SETTING, R.drawable.print_btn, R.string.popup_share_print));
            }

            // other apps
            items.add(new ShareMenuItem(ShareAction.SHARE_MORE_APPS, PopupItemType.SETTING, R.drawable.empty_btn, R.string.popup_share_more_apps));
        }

        // welcome guide header
        items.add(new ShareMenuItem(ShareAction.WELCOME_GUIDE, PopupItemType.HEADER, R.string.welcome_guide ));
    }

    public static List<ShareMenuItem> getItems() {
        return items;
    }
}
