/*
 * Static helpers used by the editor. The geometry methods find a view's on-screen rectangle,
 * taking in the scale of every ancestor, and build relative rectangles and hit tests on top of it.
 * Other helpers create cancel events, convert dp to pixels, tear down view trees, and check
 * device, package and asset state. reassignPages takes one notepad's pages and text items out of
 * the caller's lists, moves them into a newly saved notepad and copies each page's files;
 * verifyNotepad then checks the directories on disk and deletes the notepad when they don't match.
 * The sample-size and image-size checks read image bounds only.
 */
package com.brivirel.notepad.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.brivirel.notepad.NotepadApplication;
import com.brivirel.notepad.data.database.NotepadRepository;
import com.brivirel.notepad.data.entity.Notepad;
import com.brivirel.notepad.data.entity.NotepadPage;
import com.brivirel.notepad.data.entity.TextItem;
import com.brivirel.notepad.device.DeviceInfo;
import com.brivirel.notepad.device.Logger;
import com.brivirel.notepad.device2.Vendor;
import com.nineoldandroids.view.ViewHelper;

import java.io.File;
import java.io.FileDescriptor;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ViewUtils
{
    public static void runOnPreDraw(View target, Runnable action)
    {
        // The listener removes itself after one run; invalidating schedules a draw pass so it
        // fires even when nothing else changed.
        target.getViewTreeObserver().addOnPreDrawListener(new PreDrawListener(action, target));
        target.invalidate();
    }

    public static boolean containsPoint(View view, int x, int y)
    {
        // A null view contains nothing; otherwise the screen rect is tested, and Rect.contains
        // treats the right and bottom edges as outside.
        if (null == view)
            return false;

        else
            return getScreenRect(view).contains(x, y);
    }

    public static Rect getScreenRect(View view)
    {
        Rect rect = new Rect();

        if (null != view)
        {
            int[] location = new int[2];

            // On API levels above 13 the size is multiplied by the product of all ancestor scales
            // and placed at the view's on-screen location; below that, scales are applied one
            // ancestor at a time around each pivot.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2)
            {
                float scaleX = getTotalScaleX(view);
                float scaleY = getTotalScaleY(view);
                rect.right = (int) (view.getWidth() * scaleX);
                rect.bottom = (int) (view.getHeight() * scaleY);
                view.getLocationOnScreen(location);
                rect.offset(location[0], location[1]);
            }
            else
            {
                rect.right = view.getWidth();
                rect.bottom = view.getHeight();

                view.getLocationOnScreen(location);

                rect.offset(location[0], location[1]);

                // Each step scales the rect about that view's pivot in screen coordinates; the
                // loop ends at the first parent that is not a View.
                while (view != null)
                {
                    view.getLocationOnScreen(location);
                    scaleRect(rect, ViewHelper.getScaleX(view), ViewHelper.getScaleY(view), location[0] + ViewHelper.getPivotX(view), location[1] + ViewHelper.getPivotY(view));

                    view = getParentView(view);
                }
            }
        }

        return rect;
    }

    public static Rect getTouchRect(View view)
    {
        Rect rect = getScreenRect(view);
        // Shifts the whole rectangle 50 pixels right and down, leaving its size unchanged.
        rect.set(rect.left + 50, rect.top + 50, rect.right + 50, rect.bottom + 50);
        return rect;
    }

    // scales the rect around the point (fromX, fromY)
    public static void scaleRect(Rect rect, float scaleX, float scaleY, float fromX, float fromY)
    {
        // Example: left 100, right 200, fromX 150 and scaleX 2 give left 50 and right 250; results
        // are truncated to int.
        rect.left = (int) (fromX + (rect.left - fromX) * scaleX);
        rect.right = (int) (fromX + (rect.right - fromX) * scaleX);
        rect.top = (int) (fromY + (rect.top - fromY) * scaleY);
        rect.bottom = (int) (fromY + (rect.bottom - fromY) * scaleY);
    }

    public static float getTotalScaleX(View view)
    {
        // Multiplies the view's own scale by each ancestor's, e.g. 0.5 under a parent at 2 gives
        // 1.0.
        float total = ViewHelper.getScaleX(view);
        ViewGroup vg = getParentView(view);
        while (vg != null)
        {
            total *= ViewHelper.getScaleX(vg);
            vg = getParentView(vg);
        }
        return total;
    }

    public static float getTotalScaleY(View view)
    {
        // Same walk as getTotalScaleX, for the vertical axis.
        float total = ViewHelper.getScaleY(view);
        ViewGroup vg = getParentView(view);
        while (vg != null)
        {
            total *= ViewHelper.getScaleY(vg);
            vg = getParentView(vg);
        }
        return total;
    }

    public static int dpToPx(Context ctx, float dp)
    {
        Resources r = ctx.getResources();
        // Truncates toward zero, e.g. 10dp at density 1.5 gives 15, and 0.5dp at density 1 gives
        // 0.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    public static ViewGroup getParentView(View view)
    {
        if (view == null) return null;

        ViewParent viewParent = view.getParent();
        // The root's parent is not a View, so the walk stops there with null; a View parent is
        // cast to ViewGroup.
        if (viewParent instanceof View)
        {
            return ((ViewGroup) viewParent);
        }
        return null;
    }

    public static Rect getRectRelativeTo(View referrer, View target)
    {
        Rect targetRect = getScreenRect(target);
        // With a null referrer, the target's screen rect is returned unchanged.
        if (null != referrer)
        {
            Rect referrerRect = getScreenRect(referrer);
            // Subtracting the referrer's top-left turns screen coordinates into the referrer's
            // coordinates.
            targetRect.offset(-referrerRect.left, -referrerRect.top);
        }
        return targetRect;
    }

    public static MotionEvent makeCancelEvent(MotionEvent lastEvent)
    {
        long time = SystemClock.uptimeMillis();
        // Keeps the original down time, position and meta state so the cancel belongs to the same
        // gesture; the event comes from MotionEvent's pool, so the caller should recycle it.
        return MotionEvent.obtain(lastEvent.getDownTime(),
                time, MotionEvent.ACTION_CANCEL, lastEvent.getX(),
                lastEvent.getY(), lastEvent.getMetaState());
    }

    public static MotionEvent makeCancelEvent()
    {
        long time = SystemClock.uptimeMillis();
        // With no source event, the cancel starts now, at the origin, with no meta state.
        return MotionEvent.obtain(time, time, MotionEvent.ACTION_CANCEL, 0, 0, 0);
    }

    public static boolean containsPointRelative(View target, View referrer, int x, int y)
    {
        // Point coordinates are relative to the referrer's top-left on screen.
        return getRectRelativeTo(referrer, target).contains(x, y);
    }

    public static int dpToPx(float dp)
    {
        // Uses the application context for callers that have none.
        return dpToPx(NotepadApplication.getInstance(), dp);
    }

    public static void removeFromParent(View view)
    {
        // Does nothing when the view has no ViewGroup parent.
        ViewGroup vg = getParentView(view);
        if (null != vg)
        {
            vg.removeView(view);
        }
    }

    public static void showDialogSafely(Activity activity, int id)
    {
        try
        {
            // Any exception from showing the dialog is logged as a warning with its stack trace
            // instead of propagating.
            activity.showDialog(id);
        }
        catch (Exception ex)
        {
            Logger.warn(ViewUtils.class, Log.getStackTraceString(ex));
        }
    }

    public static void setEnabledRecursive(View view, boolean enabled)
    {
        if (view instanceof ViewGroup)
        {
            ViewGroup viewGroup = (ViewGroup)view;
            int childCount = viewGroup.getChildCount();
            // Children are updated before the parent itself, depth first.
            for (int i=0; i<childCount; i++)
            {
                setEnabledRecursive(viewGroup.getChildAt(i), enabled);
            }
        }

        view.setEnabled(enabled);
    }

    public static boolean isExternalStorageMounted()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isAmazonDevice()
    {
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        // Matches the vendor but excludes one model string, compared ignoring case.
        return deviceInfo.getManufacturer() == Vendor.AMAZON && !(android.os.Build.MODEL.equalsIgnoreCase("Kindle Fire"));
    }

    public static boolean assetExists(Context ctx, String fileName)
    {
        boolean result;
        try
        {
            // Opening and closing the stream is the existence check; any failure, not only a
            // missing file, gives false.
            InputStream stream = ctx.getAssets().open(fileName);
            stream.close();
            result = true;
        }
        catch (Exception e)
        {
            Logger.warn(ViewUtils.class, e);
            result = false;
        }
        return result;
    }

    public static void releaseViewTree(View viewNode)
    {
        if (viewNode != null)
        {
            try
            {
                // Detaches each background drawable; children are removed after the loop so
                // indexes stay valid while recursing, and any exception is logged and stops this
                // subtree.
                viewNode.setBackgroundDrawable(null);
                if (viewNode instanceof ViewGroup)
                {
                    ViewGroup viewGroup = (ViewGroup)viewNode;
                    for (int i = 0; i < viewGroup.getChildCount(); i++)
                    {
                        releaseViewTree(viewGroup.getChildAt(i));
                    }

                    viewGroup.removeAllViews();
                }
            }
            catch (Exception e)
            {
                Logger.warn(ViewUtils.class, e);
            }
        }
    }

    public static boolean isPackageInstalled(String packagename, Context context)
    {
        PackageManager pm = context.getPackageManager();
        boolean installed;
        try
        {
            // Only a missing package counts as not installed; other exceptions propagate.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            installed = true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            installed = false;
        }
        return installed;
    }

    public static boolean reassignPages(Notepad notepad, List < NotepadPage > pages, List < TextItem > items)
    {
        boolean success = false;
        // Returns false without touching storage when the notepad is null or the page list is null
        // or empty.
        if (notepad != null && pages != null && !pages.isEmpty())
        {
            // The notepad's id before saving picks the pages to move and the page directories to
            // copy from.
            long notepadId = notepad.getId();
            //extract pages of the notepad together with their text items
            List < NotepadPage > anotherNotePages = new ArrayList<NotepadPage>();
            List < TextItem > anotherNoteItems = new ArrayList<TextItem>();
            // Matching pages and their text items are removed from the caller's lists, so those
            // lists are changed even if the move later fails.
            for (Iterator < NotepadPage > iter = pages.iterator(); iter.hasNext(); )
            {
                NotepadPage page = iter.next();
                if (page.getNotepadId() == notepadId)
                {
                    anotherNotePages.add(page);
                    iter.remove();
                    for (Iterator<TextItem> titer = items.iterator(); titer.hasNext();)
                    {
                        TextItem item = titer.next();
                        if (item.getPageId() == page.getId())
                        {
                            anotherNoteItems.add(item);
                            titer.remove();
                        }
                    }
                }
            }
            if (anotherNotePages.size() != 0)
            {
                // Saving comes first; the id read afterwards is the destination for every inserted
                // page and copied file.
                NotepadRepository.saveNotepad(notepad);
                long id = notepad.getId();
                // Pages are inserted in the order of their old ids.
                Collections.sort(anotherNotePages, new PageIdComparator());
                //reassign id
                List < TextItem > batch = new ArrayList<TextItem>();
                for (NotepadPage page : anotherNotePages)
                {
                    page.setNotepadId(id);
                    long oldId = page.getId();
                    // insertPage returns the new page id, which keys both the copied directory and
                    // the moved text items.
                    long newId = NotepadRepository.insertPage(page);
                    copyPageFile(notepadId, oldId, id, newId);
                    for (Iterator < TextItem > iter = anotherNoteItems
                            .iterator(); iter.hasNext(); )
                    {
                        TextItem item = iter.next();
                        // Each item moves to the new page id and is dropped from the pending list,
                        // so later pages skip it.
                        if (item.getPageId() == oldId)
                        {
                            item.setPageId(newId);
                            batch.add(item);
                            iter.remove();
                        }
                    }
                    if (!batch.isEmpty())
                    {
                        NotepadRepository.insertTextItems(newId, batch);
                    }
                    // batch is reused across pages and must be emptied before the next one.
                    batch.clear();
                }
                // The result depends on the check on disk, which deletes the new notepad if it
                // fails.
                success = verifyNotepad(id);
            }
            else
            {
                // No page belonged to the notepad, so nothing is saved.
                success = false;
            }
        }
        return success;
    }

    private static boolean verifyNotepad(long noteId)
    {
        Notepad notepad = NotepadRepository.getNotepad(noteId);
        long id = notepad.getId();
        List < NotepadPage > pages = NotepadRepository.getPages(id);
        String dirToCheck = null;
        try
        {
            // If the directory lookup throws, dirToCheck stays null and the notepad counts as
            // invalid.
            dirToCheck = Notepad.getNoteDirectory(id).toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        boolean valid;
        if (!TextUtils.isEmpty(dirToCheck) && new File(dirToCheck).exists())
        {
            valid = true;
        }
        else
        {
            ViewUtils.deleteNotepad(notepad);
            valid = false;
        }
        // FileUtils keeps its counts in static fields, so resetCounters must come before each
        // countFilesAndDirs.
        FileUtils.resetCounters();
        FileUtils.countFilesAndDirs(dirToCheck);
        int adjustment = 0;
        int size = pages.size();
        // A last page with neither a snapshot name nor a thumbnail name is left out of the count,
        // e.g. four pages with such a last page need exactly three directories.
        NotepadPage lastPage = pages.get(size - 1);
        if (TextUtils.isEmpty(lastPage.getSnapshotName()) && TextUtils.isEmpty(lastPage.getThumbnailName()))
        {
            adjustment = 1;
        }
        size -= adjustment;
        if (size != FileUtils.dirCount)
        {
            ViewUtils.deleteNotepad(notepad);
            valid = false;
        }
        if (valid)
        {
            // Each counted page must have an existing directory holding exactly three files; the
            // first failure deletes the notepad and returns false.
            for (int i = 0; i < size; i++)
            {
                NotepadPage page = pages.get(i);
                dirToCheck = null;
                try
                {
                    dirToCheck = Notepad.getPageDirectory(id, page.getId());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(dirToCheck) || !new File(dirToCheck).exists())
                {
                    ViewUtils.deleteNotepad(notepad);
                    return false;
                }
                FileUtils.resetCounters();
                FileUtils.countFilesAndDirs(dirToCheck);
                if (FileUtils.fileCount != 3)
                {
                    ViewUtils.deleteNotepad(notepad);
                    return false;
                }
            }
        }
        return valid;
    }

    public static void deleteNotepad(Notepad notepad)
    {
        try
        {
            // A failure deleting files is printed, and the database record is still deleted.
            Notepad.deleteNoteFiles(notepad.getId());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        NotepadRepository.deleteNotepad(notepad);
    }

    public static boolean copyPageFile(long srcNoteId, long srcPageId, long dstNoteId, long dstPageId)
    {
        boolean success = false;
        try
        {
            // The source comes from getFreePageDirectory and the destination from
            // getPageDirectory; returns true only if the recursive copy did not throw.
            String src = Notepad.getFreePageDirectory(srcNoteId, srcPageId);
            String dst = Notepad.getPageDirectory(dstNoteId, dstPageId);
            FileUtils.copyRecursively(new File(src), new File(dst));
            success = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return success;
    }

    public static int calculateSampleSize(BitmapFactory.Options options, int requiredWidth, int requiredHeight)
    {
        final int bmHeight = options.outHeight;
        final int bmWidth = options.outWidth;
        // Doubles the factor while both half-dimensions divided by it still exceed the request.
        // E.g. 4000x3000 for 1000x1000: 2000 and 1500 both exceed at factor 1, giving 2; 2000/2 =
        // 1000 does not exceed, so 2 is returned and the decoded 2000x1500 is still at least as
        // large as requested.
        int inSampleSize = 1;
        if (bmHeight > requiredHeight || bmWidth > requiredWidth)
        {
            final int halfResultHeight = bmHeight / 2;
            final int halfResultWidth = bmWidth / 2;
            while (halfResultHeight / inSampleSize > requiredHeight && halfResultWidth / inSampleSize > requiredWidth)
            {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static int calculateSampleSizeStrict(BitmapFactory.Options options, int requiredWidth, int requiredHeight)
    {
        final int bmHeight = options.outHeight;
        final int bmWidth = options.outWidth;
        int inSampleSize = 1;
        // Enters the doubling loop only when both dimensions exceed the request; otherwise returns
        // 1.
        if (bmHeight > requiredHeight && bmWidth > requiredWidth)
        {
            final int halfResultHeight = bmHeight / 2;
            final int halfResultWidth = bmWidth / 2;
            while (halfResultHeight / inSampleSize > requiredHeight && halfResultWidth / inSampleSize > requiredWidth)
            {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static boolean isImageTooLarge(File image)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getAbsolutePath(), options);
        // A rotated EXIF orientation swaps width and height so the check uses the displayed shape,
        // e.g. a stored 2000x1000 becomes 1000x2000 and exceeds a content area 1920 tall.
        if (FileUtils.isRotatedOrientation(FileUtils.readExifOrientation(image.getAbsolutePath())))
        {
            int temp = options.outHeight;
            options.outHeight = options.outWidth;
            options.outWidth = temp;
        }
        return exceedsScreen(options);
    }

    public static boolean isImageTooLarge(FileDescriptor imageFd)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // No EXIF swap here: the stored dimensions are compared as they are.
        BitmapFactory.decodeFileDescriptor(imageFd, new Rect(), options);
        return exceedsScreen(options);
    }

    private static boolean exceedsScreen(BitmapFactory.Options options)
    {
        Point screenSize = DeviceInfo.getInstance().getContentSize();
        int maxHeight = screenSize.y;
        int maxWidth = screenSize.x;
        // Too large if either dimension exceeds the content size.
        return options.outWidth > maxWidth || options.outHeight > maxHeight;
    }

    //change base for a logarithm
    public static double logBase(double value, double base)
    {
        // Example: logBase(8, 2) = log 8 / log 2 = 3; a base of 1 divides by log 1 = 0.
        return Math.log(value) / Math.log(base);
    }

}
