/*
 * Handles link clicks inside the help web view. Phone and store-scheme links go to the system as
 * view intents. Mailto links become a send-mail chooser when the activity reports an email client,
 * and welcomeguide links open ActivityGuide. Any other URL returns false, so the web view loads it
 * itself.
 */
package com.brivirel.notepad.activity;

import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivirel.notepad.R;
import com.brivirel.notepad.device.DeviceInfo;

class HelpMoreWebViewClient
        extends WebViewClient {

    final ActivityHelpMore helpActivity;

    HelpMoreWebViewClient(ActivityHelpMore activity) {
        super();
        this.helpActivity = activity;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // true tells the web view the URL was handled here; only the final branch sets false.
        boolean result = true;
        if(url.startsWith("tel:")
                || url.startsWith("amzn:")
                || url.startsWith("market:")
                || url.startsWith("samsungapps:")) {
            // custom intent for a specific scheme to works
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // needed flag
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // startActivity throws when no installed app handles the scheme; the exception is
            // dropped and the link still counts as handled.
            try {
                this.helpActivity.startActivity(intent);
            } catch (Exception e) {
            }

        } else if (url.startsWith("mailto:") && this.helpActivity.hasEmailClient()) {
            // The link's recipient and cc become the email extras, while the subject is the app
            // name and the body is the device info, not the link's own subject or body.
            MailTo mt = MailTo.parse(url);
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("message/rfc822");
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
            i.putExtra(Intent.EXTRA_SUBJECT, ActivityHelpMore.getAppName());
            // When the link has no cc, the CC extra is null.
            i.putExtra(Intent.EXTRA_CC, mt.getCc() == null ? null : new String[]{mt.getCc()});
            i.putExtra(Intent.EXTRA_TEXT, DeviceInfo.getInstance().getDeviceInfo());
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.helpActivity.startActivity(Intent.createChooser(i, this.helpActivity.getString(R.string.send_mail)));

        } else if(url.startsWith("welcomeguide:")) {
            Intent intent = new Intent(this.helpActivity, ActivityGuide.class);
            this.helpActivity.startActivity(intent);

        } else { // handle the links that don't have custom intents in sstandard webview
            result = false;

        }
        return result;
    }
}
