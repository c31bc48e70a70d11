// Stand-in for the Amazon home-screen API's grouped grid hero widget: plain holders of what the app sets.
package com.amazon.device.home;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class GroupedGridHeroWidget {
    private List<Group> groups = new ArrayList<Group>();

    public void setGroups(List<Group> groups) {
        this.groups = new ArrayList<Group>(groups);
    }

    public List<Group> getGroups() {
        return groups;
    }

    public static class Group {
        private List<GridEntry> gridEntries = new ArrayList<GridEntry>();

        public void setGridEntries(List<GridEntry> gridEntries) {
            this.gridEntries = new ArrayList<GridEntry>(gridEntries);
        }

        public List<GridEntry> getGridEntries() {
            return gridEntries;
        }
    }

    public static class GridEntry {
        private HeroWidgetIntent contentIntent;
        private String primaryText;
        private Uri thumbnail;

        public GridEntry(Context context) {
        }

        public GridEntry setContentIntent(HeroWidgetIntent intent) {
            this.contentIntent = intent;
            return this;
        }

        public GridEntry setPlayInfo(boolean playable, String primaryText) {
            this.primaryText = primaryText;
            return this;
        }

        public GridEntry setThumbnail(Uri thumbnail) {
            this.thumbnail = thumbnail;
            return this;
        }

        public HeroWidgetIntent getContentIntent() {
            return contentIntent;
        }

        public String getPrimaryText() {
            return primaryText;
        }

        public Uri getThumbnail() {
            return thumbnail;
        }
    }
}
