/*
 * Orders notepad pages by ascending id, taking the difference of the two ids narrowed to int.
 * ViewUtils.reassignPages sorts pages with it.
 */
package com.brivirel.notepad.util;

import com.brivirel.notepad.data.entity.NotepadPage;

import java.util.Comparator;

final class PageIdComparator implements Comparator<NotepadPage>
{
    @Override
    public int compare(NotepadPage page, NotepadPage page2)
    {
        return compareById(page, page2);
    }

    public int compareById(NotepadPage page1, NotepadPage page2)
    {
        return (int)(page1.getId() - page2.getId());
    }
}
