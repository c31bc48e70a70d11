/*
 * Builds the upgrade offer as an AlertDialog with a title, a message and a cancel button. When the
 * context is an Activity it also adds a purchase button that starts a PremiumPurchaser flow. The
 * optional onClose action is attached as a dismiss listener. A single shared instance serves every
 * caller because the factory keeps no state.
 */
package com.brivirel.notepad.activity.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.brivirel.notepad.R;

/**
 * Builds the dialog that offers the premium upgrade.
 */
public class UpgradeDialogFactory {
    /**
     * Created eagerly; the factory has no fields, so sharing it needs no locking.
     */
    private static final UpgradeDialogFactory instance = new UpgradeDialogFactory();

    public static UpgradeDialogFactory getInstance() {
        return instance;
    }

    public Dialog createDialog(Activity activity) {
        // Cancelable and with no close action.
        return buildDialog(activity, true, null);
    }

    /**
     * @param onClose run when the dialog closes, whichever way, or null
     */
    public Dialog buildDialog(final Context context, boolean cancelable, final Runnable onClose) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.upgrade_title)
                .setMessage(R.string.upgrade_message)
                .setCancelable(cancelable)
                .setNegativeButton(R.string.action_cancel, null);
        // The purchase flow needs an Activity, so other contexts get a dialog with only the cancel
        // button.
        if (context instanceof Activity) {
            builder.setPositiveButton(R.string.upgrade_action, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A new purchaser is created on every tap; the dialog itself closes on its own
                    // as the button is pressed.
                    new PremiumPurchaser().show((Activity) context, null);
                }
            });
        }
        AlertDialog dialog = builder.create();
        if (onClose != null) {
            // A dismiss listener fires on cancel, on either button and on dismiss(), which is why
            // onClose runs however the dialog closes.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    onClose.run();
                }
            });
        }
        return dialog;
    }
}
