/*
 * Orders image items by ascending sort index, so the lowest comes first and the topmost last;
 * equal indices compare as 0. The owner store is held but never read.
 */
package com.brivirel.notepad.imagelayer;

import com.brivirel.notepad.data.entity.ImageItem;

import java.util.Comparator;

class ZOrderComparator implements Comparator< ImageItem >
{
    final ImageItemStore owner;

    ZOrderComparator( ImageItemStore owner )
    {
        this.owner = owner;
    }

    @Override
    public int compare( ImageItem first, ImageItem second )
    {
        if( first.getSortIndex() < second.getSortIndex() )
            return -1;
        else if( first.getSortIndex() == second.getSortIndex() )
            return 0;
        else
            return 1;
    }
}
