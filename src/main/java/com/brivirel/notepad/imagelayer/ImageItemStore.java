/*
 * A process-wide singleton that holds the current page's image items, their z-order as a sort
 * index, and the id of the selected item. setItems replaces the items wholesale and addItem puts a
 * new item on top. The lookup, update and flag methods find items through indexOf, so they change
 * the stored object that equals the argument. findItemAt hit-tests a touch against each item's
 * rotated bounds and raises the topmost hit. The selection is kept as an id and resolved back to
 * the stored item on each getSelectedItem call.
 */
package com.brivirel.notepad.imagelayer;

import android.view.MotionEvent;

import com.brivirel.notepad.data.entity.ImageItem;
import com.brivirel.notepad.util.RectHitTest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImageItemStore {

    /**
     * Guards selectedId in getSelectedItem and setSelected; the list methods lock on items
     * instead.
     */
    private final Object lock = new Object();

    private final List< ImageItem > items = new ArrayList< ImageItem >();
    /**
     * -1 means no selection; the field starts at the Java default of 0.
     */
    private long selectedId;
    private boolean enabled;

    /**
     * Reused buffer for the touch x and y that are passed to the hit test.
     */
    private float[] touchPoint = new float[ 2 ];

    private static volatile ImageItemStore object;

    private ImageItemStore()
    {

    }

    /**
     * Double-checked lazy creation; the volatile field makes the published instance visible to
     * other threads.
     */
    public static ImageItemStore getInstance()
    {
        if( object == null )
        {
            synchronized( ImageItemStore.class )
            {
                if( object == null )
                    object = new ImageItemStore();
            }
        }
        return object;
    }

    public void setItems( List< ImageItem > items )
    {
        // A null list leaves the current items in place; otherwise the elements are copied into
        // the store's own list.
        if( items != null )
        {
            this.items.clear();
            this.items.addAll( items );
        }
    }

    public int getCount()
    {
        return items.size();
    }

    public ImageItem findItemAt( MotionEvent e )
    {
        ImageItem selectedItem = null;

        touchPoint[ 0 ] = e.getX();
        touchPoint[ 1 ] = e.getY();

        // Among items whose rotated bounds contain the point, keeps the one with the highest sort
        // index; on a tie the earlier one in the list stays.
        for( ImageItem it : items )
            if( RectHitTest.containsRotated( touchPoint, it.getBounds(), it.getRotationAngle() ) )
                if( selectedItem == null || selectedItem.getSortIndex() < it.getSortIndex() )
                    selectedItem = it;

        // The hit item is raised to the top, so it stays topmost for later overlapping touches.
        if( selectedItem != null )
            moveToTop( selectedItem );

        return selectedItem;
    }

    public void addItem( ImageItem item )
    {
        synchronized( items )
        {
            // The first item gets sort index 0; later ones are raised above the current highest
            // index through moveToTop.
            if( items.size() > 0 )
            {
                items.add( item );
                moveToTop( item );
            }
            else
            {
                item.setSortIndex( 0 );
                items.add( item );
            }
        }
    }

    public void removeItem( ImageItem item )
    {
        synchronized( items )
        {
            // Matches by equals; an item that is not in the store is ignored.
            int selectedIndex = items.indexOf( item );
            if( selectedIndex != -1 )
            {
                items.remove( selectedIndex );
            }
        }
    }

    public void updateItem( ImageItem item )
    {
        synchronized( items )
        {
            // Copies size, centres, temp centres and rotation onto the stored item; its sort index
            // and linked texture stay as they were.
            int selectedIndex = items.indexOf( item );
            if( selectedIndex != -1 )
            {
                ImageItem it = items.get( selectedIndex );

                it.setHeight( item.getHeight() );
                it.setWidth( item.getWidth() ); 
                it.setCenterTop( item.getCenterTop() );
                it.setCenterLeft( item.getCenterLeft() );

                it.setTempCenterTop( item.getTempCenterTop() );
                it.setTempCenterLeft( item.getTempCenterLeft() );
                it.setRotationAngle( item.getRotationAngle() );       
            }
        }
    }

    public List< ImageItem > getSortedItems()
    {
        synchronized( items )
        {
            // Sorts the live list in place by ascending sort index and returns it, so callers
            // share the store's own list.
            Collections.sort( items, new ZOrderComparator( this ) );
            return items;
        }
    }

    public void setItemMarkedForDelete( ImageItem item, boolean marked )
    {
        synchronized( items )
        {
            int selectedIndex = items.indexOf( item );
            if( selectedIndex != -1 )
            {
                ImageItem it = items.get( selectedIndex );
                it.setMarkedForDelete( marked );
            }
        }
    }

    public void setItemTexture( ImageItem item, int textureId )
    {
        synchronized( items )
        {
            int selectedIndex = items.indexOf( item );
            if( selectedIndex != -1 )
            {
                ImageItem it = items.get( selectedIndex );
                it.setLinkedTexture( textureId );
            }
        }
    }

    public ImageItem getSelectedItem()
    {
        synchronized( lock )
        {
            ImageItem res = null;

            if( selectedId != -1 )
            {
                // A probe with only the id set; the lookup relies on ImageItem equality matching
                // on that id.
                ImageItem probe = new ImageItem();
                probe.setId( selectedId );

                int selectedIndex = items.indexOf( probe );
                if( selectedIndex != -1 )
                    res = items.get( selectedIndex );
            }

            return res;
        }
    }

    public void selectItem( ImageItem item )
    {
        setSelected( item, false );
    }

    public void setSelected( ImageItem item, boolean force )
    {
        synchronized( lock )
        {
            if( item != null )
            {
                int selectedIndex = items.indexOf( item );
                // An item that is not in the store clears the selection to -1.
                selectedId = selectedIndex != -1 ? items.get( selectedIndex ).getId() : -1;
            }
            // a null item clears the selection only when force is not set
            else if( !force )
                selectedId = -1;
        }
    }

    public void moveToTop( ImageItem item )
    {
        synchronized( items )
        {
            int selectedIndex = items.indexOf( item );

            if( selectedIndex != -1 )
            {
                ImageItem it = items.get( selectedIndex );
                ImageItem last = it;

                // Finds the item with the highest sort index; if that is another item, this one
                // gets its index + 1, e.g. raising the 3 among 0, 3, 5 makes it 6. If this item
                // already holds the maximum, even when tied, nothing changes.
                for( ImageItem p : items )
                    if( p.getSortIndex() > last.getSortIndex() )
                        last = p;

                if( !last.equals( it ) )
                    it.setSortIndex( last.getSortIndex() + 1 );
            }
        }
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled( boolean enabled )
    {
        this.enabled = enabled;
    }

}
