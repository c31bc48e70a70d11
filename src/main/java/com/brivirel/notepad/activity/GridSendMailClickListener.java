/*
 * Builds an email that carries a notepad's name and its passcode and hands it to the system
 * chooser for the user to send.
 */
package com.brivirel.notepad.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;

import com.brivirel.notepad.R;
import com.brivirel.notepad.data.entity.Notepad;

class GridSendMailClickListener implements DialogInterface.OnClickListener {
    final ActivityNotePadGrid activity;
    final Notepad notepad;
    final String passcode;

    GridSendMailClickListener(ActivityNotePadGrid activity, Notepad notepad, String passcode) {
        this.activity = activity;
        this.notepad = notepad;
        this.passcode = passcode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        StringBuilder subjectBuilder = new StringBuilder();
        // The subject is the app name, one space, then the passcode label.
        subjectBuilder.append(this.activity.getText(R.string.app_name)).append(" ");
        String passcodeLabel = this.activity.getText(R.string.passcode).toString();
        String subject = subjectBuilder.append(passcodeLabel).toString();
        StringBuilder bodyBuilder = new StringBuilder();
        String notebookLabel = this.activity.getText(R.string.notebook).toString();
        // The body is HTML: notebook label, colon, name, a <br> break, passcode label, colon and
        // passcode, so once Html.fromHtml parses it the two values sit on separate lines.
        bodyBuilder.append(notebookLabel).append(": ");
        bodyBuilder.append(this.notepad.getName()).append(" <br>");
        bodyBuilder.append(this.activity.getText(R.string.passcode).toString()).append(": ");
        String body = bodyBuilder.append(this.passcode).toString();
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email messages.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
        // The flag goes on the inner send intent, which the chooser wraps and passes on.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.activity.startActivity(Intent.createChooser(intent, this.activity.getString(R.string.send_mail)));
    }
}
