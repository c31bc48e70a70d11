/*
 * Pairs a string resource id with a list of Template items; getTitle resolves the id through the
 * application instance on every call instead of storing the text.
 */
package com.brivirel.notepad.data;

import com.brivirel.notepad.NotepadApplication;

import java.util.ArrayList;
import java.util.List;

public class ItemGroup {

    private int titleResId;
    private List<Template> items = new ArrayList<>();

    public ItemGroup(){}

    public ItemGroup(int titleResId, List<Template> items) {
        this.titleResId = titleResId;
        this.items = items;
    }

    public String getTitle() {
        return NotepadApplication.getInstance().getString(titleResId);
    }

    public List<Template> getItems() {
        return items;
    }
}
