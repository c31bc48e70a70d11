/*
 * Binds rows of a page cursor to thumbnail tiles. newView inflates a tile sized to a thumbnail
 * size fixed in the constructor and caches its views in a PageViewHolder tag. bindView reads the
 * page from the cursor, loads its thumbnail synchronously through Universal Image Loader, writes a
 * "page N of M" label and shows a progress bar while the application holds the page's id.
 * setSelectedPosition stores a highlighted row, which only pre-Honeycomb devices paint.
 */
package com.brivirel.notepad.activity.billing;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivirel.notepad.NotepadApplication;
import com.brivirel.notepad.R;
import com.brivirel.notepad.data.Template;
import com.brivirel.notepad.data.database.NotepadDao;
import com.brivirel.notepad.data.entity.Notepad;
import com.brivirel.notepad.data.entity.NotepadPage;
import com.brivirel.notepad.device.DeviceInfo;
import com.brivirel.notepad.device.Logger;
import com.brivirel.notepad.device.RobotoTypefaces;

/**
 * Adapter displays the pages
 * It is based on a {@link Cursor}
 */
public class PageCursorAdapter extends CursorAdapter {
    private final Template template;
    private NotepadApplication app;
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    private RobotoTypefaces fonts;
    private LayoutInflater inflater;
    private Notepad notepad;

    /**
     * position of an item, displayed as selected
     */
    private int selectedPosition = -1; //none

    /**
     * Tile size shared by every view that newView creates; computed once, so it does not follow
     * later width changes.
     */
    private final Point thumbnailSize;

    /**
     * Creates adapter with specified cursor, and page size
     *
     * @param context the context
     * @param c cursor from which to get the data
     * @param width the width of the page
     * @param template the notepad template
     * @param notepad current notepad
     */
	public PageCursorAdapter(Context context, Cursor c, int width, Template template, Notepad notepad) {
        // The false turns off CursorAdapter auto-requery, so new data reaches the adapter only
        // when its cursor is changed or swapped.
        super(context, c, false);
        mContext = context;
        this.template = template;
        this.notepad = notepad;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        fonts = RobotoTypefaces.getInstance();
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        app = NotepadApplication.getInstance();

        Point thumbSize = DeviceInfo.getInstance().getThumbSize();

        int horizontalPadding = (int) (2 * mContext.getResources().getDimension(R.dimen.pages_page_padding));
        width -= horizontalPadding;
        // The height keeps the device thumbnail's aspect ratio: width 400 and padding 10 give 380,
        // and a 200x300 thumb gives ratio 1.9 and height 570.
        float ratio = (float) width / (float) thumbSize.x;
        thumbnailSize = new Point(width, (int) (thumbSize.y * ratio));
    }

    @Override
    public Object getItem(int position) {
        return getPage(position);
    }

    /**
     * Get the page located at specified position
     *
     * @param position page index
     * @return the page
     */
    public NotepadPage getPage(int position) {
        // super.getItem moves the shared cursor to position and returns it, so the cursor's
        // position changes as a side effect.
        Cursor cur = (Cursor) super.getItem(position);
        return NotepadDao.readPage(cur);
    }

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// read the page at the current position
		NotepadPage page = NotepadDao.readPage(cursor);

        PageViewHolder holder = (PageViewHolder) view.getTag();
        String thumbUri = null;

        // Unlocked notepads get the template colour as background. Locked ones try to build the
        // page thumbnail URI and, only when that fails, load the custom thumbnail image as the
        // background instead.
        if (!notepad.isLocked()) {
            holder.thumbnailImg.setBackgroundResource(template.getColorVariant());
        } else {
            try {
                thumbUri = Notepad.buildPageUri(page.getNotepadId(), page.getId(), page.getThumbnailName());
            } catch (Exception e) {
                Logger.error(getClass(), e);
            }
            if (thumbUri == null) {
                try {
                     String customThumbUri = "notepad:///" + Notepad.getNoteDirectory(page.getNotepadId()).append(Notepad.getCustomThumbnailName()).toString();
                     BitmapDrawable bkg = new BitmapDrawable(context.getResources(), imageLoader.loadImageSync(customThumbUri));
                    // setBackground exists only from API 16, so older devices use
                    // setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT < 16) {
                        holder.thumbnailImg.setBackgroundDrawable(bkg);
                    } else {
                        holder.thumbnailImg.setBackground(bkg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }

        // The URI is built again for every page, locked or not. On failure it is set to null so
        // that a recycled view's old image is cleared.
        try {
            thumbUri = Notepad.buildPageUri(page.getNotepadId(), page.getId(), page.getThumbnailName());
        } catch (Exception e) {
            Logger.error(getClass(), e);
            thumbUri = null;
        }
        if (thumbUri != null) {
            Point size = DeviceInfo.getInstance().getThumbSize();
            com.nostra13.universalimageloader.core.assist.ImageSize target = new com.nostra13.universalimageloader.core.assist.ImageSize(size.x, size.y);
            // loadImageSync decodes on the calling thread, to the device thumb size rather than
            // thumbnailSize.
            holder.thumbnailImg.setImageBitmap(imageLoader.loadImageSync(thumbUri, target));
        } else {
            holder.thumbnailImg.setImageBitmap(null);
        }

        // Cursor positions start at zero, so the first of five rows reads as 1 of 5.
        String indexNumberString = String.format(mContext.getString(R.string.page_index), cursor.getPosition() + 1, cursor.getCount());
        holder.indexLabel.setText(indexNumberString);
        if (app.containsNoteId(page.getId())) {
            holder.progress.setVisibility(View.VISIBLE);
        } else {
            holder.progress.setVisibility(View.GONE);
        }
        // Runs on every bind, so a recycled view loses a highlight it no longer owns.
        updateSelection(cursor, holder);
	}

    /**
     * Highlight selected position
     *
     * @param cursor
     * @param holder
     */
    private void updateSelection(Cursor cursor, PageViewHolder holder) {
        // The background is swapped by hand only before Honeycomb; on later versions this method
        // sets nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            if (cursor.getPosition() == selectedPosition) {
                holder.selectionBackground.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.apptheme_list_activated_holo));
            } else {
                holder.selectionBackground.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.apptheme_activated_background_holo_dark));

            }
        }
    }

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// With a null parent the root's layout params are dropped, but the container's params come
		// from the layout and are then overwritten with the tile size.
		View v = inflater.inflate(R.layout.item_page_list, null);
        ViewGroup container = (ViewGroup) v.findViewById(R.id.thumbnail_container);
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        layoutParams.width = thumbnailSize.x;
        layoutParams.height = thumbnailSize.y;
        PageViewHolder holder = new PageViewHolder();
        holder.thumbnailImg = (ImageView) v.findViewById(R.id.thumbnailImg);
        holder.indexLabel = (TextView) v.findViewById(R.id.indexTxt);
        holder.progress = (ProgressBar) v.findViewById(R.id.romashka);
        holder.selectionBackground = (ViewGroup) v.findViewById(R.id.background_selection);
		holder.indexLabel.setTypeface(fonts.roboto);
		v.setTag(holder);
		return v;
	}

    /**
     * The initial -1 matches no row. notifyDataSetChanged rebinds the visible rows so the
     * highlight moves.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }
}
