/*
 * Feeds a sticky-header grid of notepads from a cursor, with an extra "add" tile always at
 * position 0, so each adapter position is one more than its cursor row. getView does all binding,
 * and newView builds rows, wires the shared click listeners and registers touch targets with the
 * TouchOutsiderLayout. The selectionMode flag decides on each bind whether the delete and lock
 * buttons appear.
 */
package com.brivirel.notepad.activity.billing;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivirel.notepad.NotepadApplication;
import com.brivirel.notepad.R;
import com.brivirel.notepad.data.Template;
import com.brivirel.notepad.data.TemplateRegistry;
import com.brivirel.notepad.data.database.NotepadDao;
import com.brivirel.notepad.data.database.NotepadRepository;
import com.brivirel.notepad.data.entity.Notepad;
import com.brivirel.notepad.device.BuildConfig;
import com.brivirel.notepad.device.DeviceInfo;
import com.brivirel.notepad.device.Logger;
import com.brivirel.notepad.device.RobotoTypefaces;
import com.brivirel.notepad.device2.ScreenSize;
import com.brivirel.notepad.view.utils.TouchOutsiderLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class NotepadGridAdapter extends CursorAdapter implements StickyGridHeadersSimpleAdapter{
    /**
     * Chosen once in the constructor and used for every subtitle.
     */
    private DateFormat dateFormat = null;
    private boolean selectionMode = false;
    private NotepadApplication app;

    /**
     * One instance of each listener serves every row. The views they sit on carry the row's
     * adapter position as their tag, set in getView.
     */
    private View.OnClickListener deleteClickListener = new OnDeleteClickListener(this);
    private View.OnClickListener lockClickListener = new OnLockClickListener(this);
    private View.OnClickListener renameClickListener = new OnRenameClickListener(this);
    private RobotoTypefaces fonts;

    /**
     * Taken from DeviceInfo and applied in newView as the thumbnail container size and the title's
     * minimum width.
     */
    private final Point thumbnailSize;
    private ImageLoader imageLoader;
    private LayoutInflater inflater;
    NotepadActionListener callback;
    private View headerView;
    private StickyGridHeadersGridView gridView;

    private TouchOutsiderLayout touchOutsiderLayout;

    public NotepadGridAdapter(Context context,
                                 Cursor c, int flags, NotepadActionListener callback, View headerView,
                              StickyGridHeadersGridView gridView, TouchOutsiderLayout touchOutsiderLayout) {
        super(context, c, true);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
        app = NotepadApplication.getInstance();
        // formatter
        String dateFormatString = android.provider.Settings.System.getString(context.getContentResolver(),
                android.provider.Settings.System.DATE_FORMAT);
        // Uses the device's date format setting first. A null or empty setting, or a pattern
        // SimpleDateFormat rejects, falls back to the locale's LONG date style. If even that
        // throws, it falls back to yyyy-MM-dd in English.
        if (dateFormatString != null && dateFormatString.length() != 0) {
            try {
                dateFormat = new SimpleDateFormat(dateFormatString, Locale.getDefault());
            } catch (IllegalArgumentException e) {
            }
        }
        if (dateFormat == null) {
            try {
                dateFormat = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
            } catch (Exception e) {
                dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            }
        }

        fonts = RobotoTypefaces.getInstance();

        this.thumbnailSize = DeviceInfo.getInstance().getNoteItemSize();
        this.callback = callback;
        this.headerView = headerView;

        this.gridView = gridView;
        this.touchOutsiderLayout = touchOutsiderLayout;
    }



    /**
     * Flips the mode and returns the new value. Rows already shown keep their old buttons until
     * getView binds them again.
     */
    public boolean toggleSelectionMode() {
        this.selectionMode = !selectionMode;
        return selectionMode;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Position 0 is the add tile, so it returns null. Position n reads cursor row n - 1; for
     * example, position 3 gives row 2.
     */
    @Override
    public Object getItem(int index) {
        return (index == 0) ? null : NotepadDao.readNotepad((Cursor) super.getItem(index - 1));
    }

    /**
     * The add tile has the fixed id -10. Other positions use the id of the cursor row one step
     * back.
     */
    @Override
    public long getItemId(int index) {
        return (index == 0) ? -10L : super.getItemId(index - 1);
    }

    /**
     * Adds one cell for the add tile, so 5 notes give 6 cells and a null cursor still gives 1.
     */
    @Override
    public int getCount() {
        return getCursor() == null ? 1 : getCursor().getCount() + 1;
    }

    /**
     * Overrides CursorAdapter's getView, so bindView is not called from here. Because rows are
     * recycled, each branch resets every visibility, background and image it depends on.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = newView(parent.getContext(), getCursor(), parent);
        }
        NotepadItemViews itemViews = (NotepadItemViews) convertView.getTag();
        itemViews.deleteButton.setClickable(selectionMode);
        itemViews.lockButton.setClickable(selectionMode);
        itemViews.title.setSelected(selectionMode);
        // The add tile shows only the add icon, with no frame, overlay, text, buttons or spinner,
        // and its text area takes no clicks.
        if (position == 0) {
            itemViews.container.setBackgroundDrawable(null);
            itemViews.thumbnail.setBackgroundDrawable(null);
            itemViews.thumbnail.setImageResource(R.drawable.ic_notepad_page_add);
            itemViews.overlay.setVisibility(View.INVISIBLE);
            itemViews.layout.setClickable(false);
            itemViews.title.setVisibility(View.INVISIBLE);
            itemViews.subtitle.setVisibility(View.INVISIBLE);
            itemViews.deleteButton.setVisibility(View.GONE);
            itemViews.lockButton.setVisibility(View.GONE);

            itemViews.progressBar.setVisibility(View.GONE);
        } else {
            getCursor().moveToPosition(position - 1);
            itemViews.layout.setClickable(true);
            Notepad notepad = NotepadDao.readNotepad(getCursor());

            if (selectionMode) {
                itemViews.deleteButton.setVisibility(View.VISIBLE);
                // Free builds without ads hide the lock button. Otherwise its icon shows whether a
                // PIN is enabled.
                if (BuildConfig.isFree && !BuildConfig.showAds) {
                    itemViews.lockButton.setVisibility(View.GONE);
                } else {
                    itemViews.lockButton.setVisibility(View.VISIBLE);
                    if (notepad.isPinEnabled()) {
                        itemViews.lockButton.setBackgroundResource(R.drawable.ic_notepad_locked);
                    } else {
                        itemViews.lockButton.setBackgroundResource(R.drawable.ic_notepad_unlocked);
                    }
                }
            } else {
                itemViews.deleteButton.setVisibility(View.GONE);
                itemViews.lockButton.setVisibility(View.GONE);
            }

            itemViews.overlay.setVisibility(View.VISIBLE);
            // Unpinned notes with more than one page get the stacked-pages art, and unpinned
            // single-page notes get the single-page art. Pinned notes get the single-page frame
            // with a clear overlay. The page count is queried on every bind.
            if (NotepadRepository.countPages(notepad.getId()) > 1 && !notepad.isPinEnabled()) {
                itemViews.container.setBackgroundResource(R.drawable.ic_notepad_pages_over_transparent);
                itemViews.overlay.setBackgroundResource(R.drawable.ic_notepad_pages_over);
            } else if(!notepad.isPinEnabled()) {
                itemViews.container.setBackgroundResource(R.drawable.ic_notepad_page_over_transparent);
                itemViews.overlay.setBackgroundResource(R.drawable.ic_notepad_page_over);
            } else {
                itemViews.container.setBackgroundResource(R.drawable.ic_notepad_page_over_transparent);
                itemViews.overlay.setBackgroundColor(Color.TRANSPARENT);
            }

            // set image
            if (notepad.isPinEnabled()) {
                // Pinned notes show only a locked cover, the small one on NORMAL screens, and
                // never load a page image.
                int coverResourceId = (DeviceInfo.getInstance().getScreenSize() == ScreenSize.NORMAL) ?
                        R.drawable.album_locked_cover_small : R.drawable.album_locked_cover;
                itemViews.thumbnail.setBackgroundResource(coverResourceId);
                itemViews.thumbnail.setImageBitmap(null);
            } else {
                // A failure reading the page uri is logged and treated as no uri.
                String uri = null;
                try {
                    uri = notepad.getPageUri();
                } catch (Exception e) {
                    Logger.error(NotepadGridAdapter.class, e);
                }

                // Only unpinned notes reach this point, so the isLocked test below checks a flag
                // separate from isPinEnabled.
                final Template template = TemplateRegistry.findTemplate(notepad.getTemplate());
                // When not locked, the background is the template's colour. When locked with no
                // page uri, it is the custom thumbnail from the note directory; with a page uri,
                // none, as the page thumbnail is drawn over the template.
                if (!notepad.isLocked()) {
                    itemViews.thumbnail.setBackgroundResource(template.getColorVariant());
                } else {
                    itemViews.thumbnail.setBackgroundDrawable(null);
                    if (uri == null) {
                        try {
                            String thumbnailUri = ("notepad:///"
                                    + Notepad.getNoteDirectory(notepad.getId()).append(Notepad.getCustomThumbnailName()).toString());
                            BitmapDrawable originBitmapDrawable = new BitmapDrawable(parent.getContext().getResources(), imageLoader.loadImageSync(thumbnailUri));
                            // View.setBackground exists only from API 16, so older versions use
                            // the deprecated setter.
                            if (Build.VERSION.SDK_INT < 16) {
                                itemViews.thumbnail.setBackgroundDrawable(originBitmapDrawable);
                            } else {
                                itemViews.thumbnail.setBackground(originBitmapDrawable);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // With no uri, the image is cleared so a recycled row shows no old page. With a
                // uri, the page is loaded synchronously at DeviceInfo's thumb size.
                if (uri == null) {
                    itemViews.thumbnail.setImageBitmap(null);
                } else {
                    Point size = DeviceInfo.getInstance().getThumbSize();
                    ImageSize target = new ImageSize(size.x, size.y);
                    itemViews.thumbnail.setImageBitmap(imageLoader.loadImageSync(uri, target));
                }
            }

            // set text
            if (!itemViews.title.getText().toString().equals(notepad.getName())) {
                // Sets the title only when the recycled view shows a different name.
                itemViews.title.setText(notepad.getName());
            }

            itemViews.subtitle.setText(dateFormat.format(notepad.getModifiedTime()));
            itemViews.title.setVisibility(View.VISIBLE);
            itemViews.subtitle.setVisibility(View.VISIBLE);

            // The tags hold the adapter position, which matches getItem and getItemId indices
            // rather than cursor rows.
            itemViews.deleteButton.setTag(position);
            itemViews.lockButton.setTag(position);
            itemViews.layout.setTag(position);

            // The spinner appears only for unpinned notes whose first page id the application
            // currently contains.
            if (!app.containsNoteId(notepad.getFirstPage()) || notepad.isPinEnabled()) {
                itemViews.progressBar.setVisibility(View.GONE);
            } else {
                itemViews.progressBar.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The holder stored as the tag lets getView reuse the view lookups when the row is
        // recycled.
        View convertView = inflater.inflate(R.layout.item_notepade_grid, null);
        NotepadItemViews itemViews = new NotepadItemViews();
        convertView.setTag(itemViews);
        ViewGroup.LayoutParams lp = ((ViewGroup)convertView.findViewById(R.id.thumbnail_container)).getLayoutParams();
        lp.width = thumbnailSize.x;
        lp.height = thumbnailSize.y;

        itemViews.deleteButton = (Button) convertView.findViewById(R.id.delete_btn);
        itemViews.deleteButton.setOnClickListener(deleteClickListener);
        itemViews.lockButton = (Button) convertView.findViewById(R.id.lock_btn);
        itemViews.lockButton.setOnClickListener(lockClickListener);
        itemViews.container = (ViewGroup) convertView.findViewById(R.id.thumbnail_frame);
        itemViews.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
        itemViews.overlay = (ImageView) convertView.findViewById(R.id.thumbnail_over);
        itemViews.layout = (RelativeLayout) convertView.findViewById(R.id.text_container);
        itemViews.layout.setOnClickListener(renameClickListener);
        itemViews.title = (TextView) convertView.findViewById(R.id.note_title);
        itemViews.title.setMinWidth(thumbnailSize.x);
        itemViews.title.setTypeface(fonts.roboto);
        itemViews.subtitle = (TextView) convertView.findViewById(R.id.note_creation_date);
        itemViews.subtitle.setTypeface(fonts.roboto);

        itemViews.progressBar = (ProgressBar) convertView.findViewById(R.id.romashka);

        // The delete button, thumbnail frame and text area are registered with the grid; the lock
        // button is not.
        touchOutsiderLayout.registerView(itemViews.deleteButton, gridView);
        touchOutsiderLayout.registerView(itemViews.container, gridView);
        touchOutsiderLayout.registerView(itemViews.layout, gridView);

        return convertView;
    }

    /**
     * Empty because getView binds every row itself.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
    }

    /**
     * Every item shares header id 0, forming one section.
     */
    @Override
    public long getHeaderId(int i) {
        return 0;
    }

    /**
     * Returns the same header instance for any position and ignores the recycled view.
     */
    @Override
    public View getHeaderView(int i, View view, ViewGroup viewGroup) {
        return headerView;
    }


}
