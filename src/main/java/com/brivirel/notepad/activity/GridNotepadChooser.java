/*
 * Receives the name and template picked for a new notepad and routes creation three ways. A
 * non-featured template named template_custom asks the user to pick an image. A featured template
 * is built by the activity from its source. Any other template is saved at once and then opened.
 */
package com.brivirel.notepad.activity;

import android.content.Intent;

import com.brivirel.notepad.analytics.FlurryLogger;
import com.brivirel.notepad.data.Template;
import com.brivirel.notepad.data.database.NotepadRepository;
import com.brivirel.notepad.data.entity.Notepad;
import com.brivirel.notepad.view.NotepadCreateCallback;

class GridNotepadChooser implements NotepadCreateCallback {
    final ActivityNotePadGrid activity;

    GridNotepadChooser(ActivityNotePadGrid activity) {
        this.activity = activity;
    }

    @Override
    public void onNotepadChosen(String name, Template template) {
        Intent intent;
        Notepad notepad;
        if(template.isFeatured() || "template_custom".equals(template.getName())) {
            if(!template.isFeatured()) {
                intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // The picked image comes back to the activity's onActivityResult under request
                // code 116; the chosen name is not carried in this intent.
                this.activity.startActivityForResult(Intent.createChooser(intent, "Select Picture"), 116);
            } else {
                this.activity.createNotepadFromSource(name, template);
            }
        } else {
            // Logs the template's preview text resource, resolved to a string, as its popularity
            // label.
            FlurryLogger.logPopularTemplate(this.activity.getText(template.getPreview()).toString());
            notepad = new Notepad(name, template);
            // Saved before opening, so the notepad is already stored when the editor starts.
            NotepadRepository.saveNotepad(notepad);
            this.activity.openNotepad(notepad, null);
        }
    }
}
