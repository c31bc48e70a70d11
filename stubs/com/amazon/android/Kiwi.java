// Stand-in for the Amazon Appstore DRM hooks (Kiwi): the licence can never be verified here, so it always refuses.
package com.amazon.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

public final class Kiwi {
    /** Id of the licence dialog; no activity of the app uses it for its own dialogs. */
    public static final int LICENSE_DIALOG_ID = 0x4b697769;

    private Kiwi() {
    }

    /** Shows the refusal dialog over the activity; its one button finishes the activity. */
    @SuppressWarnings("deprecation")
    public static void onCreate(Activity activity, boolean checkLicense) {
        if (checkLicense && !activity.isFinishing()) {
            activity.showDialog(LICENSE_DIALOG_ID);
        }
    }

    public static Dialog onCreateDialog(final Activity activity, int id) {
        if (id != LICENSE_DIALOG_ID) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setTitle("Licence")
                .setMessage("The licence for this application could not be verified.")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .create();
    }

    public static boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }
}
