/*
 * A transformable, rotatable frame that shows the bitmap being edited, with close, rotate, resize
 * and anchor handles. initViews sets it up and falls back to a 60 dp square when no positive size
 * is known; hide and setItemSelected(false) take it out of layout with GONE, and showAndLayout
 * brings it back. The two getTransformedImageViewRect methods turn the content's rect relative to
 * the parent into unscaled coordinates by undoing the scale of this view and each ancestor.
 * getRotatedBitmap also advances the rotation of the item selected in ImageItemStore, so it
 * changes store state as well as returning a bitmap.
 */
package com.brivirel.notepad.imagelayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.brivirel.notepad.R;
import com.brivirel.notepad.data.entity.ImageItem;
import com.brivirel.notepad.util.Rotation;
import com.brivirel.notepad.util.ViewUtils;
import com.brivirel.notepad.view.TransformableView;

public class ImageContentView extends TransformableView
{
    private boolean autoDismiss = true;
    /**
     * Pixel offset read from a dimension resource; subtracted from touch coordinates in
     * setStartPositionFrom and returned by getTextItemPositionMargin.
     */
    private int     padding;


    public ImageContentView( Context context )
    {
        super( context );
    }

    @Override
    protected void initViews()
    {
        setRotatable(true);
        super.initViews();
        ensureSize();

        this.padding = (int)getResources().getDimension( R.dimen.cut_tool_padding_left_top );

        setCloseViewVisible(true);

        setContentPadding(0, 0, 0, 0);

        setResizeHorizontalViewVisible( true );
        setResizeVerticalViewVisible( true );
    }

    @Override
    protected void updateInsets()
    {
        super.updateInsets();
        // Passes each inset negated as extra padding, e.g. a left inset of 8 becomes -8.
        setExtraPadding( new Rect( -leftInset, -topInset, -rightInset, -bottomInset ) );
    }

    /**
     * Applies the stored content size; if either dimension is zero or negative, both are first
     * reset to 60 dp, so a stored 0x200 becomes 60x60 dp in pixels.
     */
    public void ensureSize()
    {
        if( contentHeight <= 0 || contentWidth <= 0 )
            resetSize();
       
        setContentSize( contentWidth, contentHeight);
    }
     
    private void resetSize() {
    	contentWidth =  ViewUtils.dpToPx(60);
    	contentHeight = ViewUtils.dpToPx(60);
    	
	}

    @Override
	public void setItemSelected(boolean selected)
    {
        super.setItemSelected( selected );
        // Deselecting also hides the view, which sets it GONE.
        if( !selected )
        {
            hide();
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
    }

    @Override
    protected void onMove( int oldx, int oldy )
    {
         
    }

    @Override
    protected void onOffsetChanged( int oldx, int oldy )
    {
        super.onOffsetChanged( oldx, oldy );
    }

    @Override
    public void hide()
    {
        super.hide();
        // GONE on top of the base hide takes the view out of layout, not only out of sight.
        setVisibility( View.GONE );
    }

    @Override
    public int getContentWidth()
    {
        return contentWidth;
    }

    @Override
    public int getContentHeight()
    {
        return contentHeight;
    }

    public void showAndLayout()
    {
        // Made VISIBLE before the content is laid out again, since hide left it GONE.
        setVisibility( View.VISIBLE );
        updateContentLayout();
        requestLayout();
    }

    @Override
    public void setPositionFrom(MotionEvent event)
    {
        super.setPositionFrom( event );
    }
    
    public void setStartPositionFrom( MotionEvent event )
    {
    	// Places the view so its corner sits padding pixels up and left of the touch point, going
    	// through the clamped setter.
    	super.setClampedPosition(this, (int)event.getX() - padding, (int)event.getY() -  padding);
    }

    @Override
    public void setContent( Bitmap bmp )
    {
        super.setContent( bmp );
        // Clearing the content also resets the stored size to 60 dp each way.
        if(bmp == null)
        	resetSize();
    }

    public void setAutoDismiss(boolean autodismiss )
    {
        this.autoDismiss = autodismiss;
    }


    public void setZoom(float zoom)
    {
        // Applies the layer zoom to each of the eight handles, then lays out the content again.
        closeButton.setScale(zoom);
        rotateHandle.setScale(zoom);
        resizeHandle.setScale(zoom);
        resizeHorizontalHandle.setScale(zoom);
        resizeVerticalHandle.setScale(zoom);
        anchorHandle.setScale(zoom);
        horizontalAnchor.setScale(zoom);
        verticalAnchor.setScale(zoom);
        
        updateContentLayout();

    }
    
    public void clearContent()
    {
        // Order: detach, drop the bitmap (which resets the size to 60 dp), then hide.
        detach();
        setContent( null );
        hide();
    }
    
     public Rect getTransformedImageViewRect()
     {
        View imageView = getContentView();
        // Starts from the content view's rect relative to this view's parent.
        Rect r = ViewUtils.getRectRelativeTo( ViewUtils.getParentView( this ), imageView );

        View current = this;

        // undo the scaling of this view and all of its parents
        while(  current != null  ) 
        {
            ViewGroup vg = ViewUtils.getParentView( current );
            double sx = 1.0 / current.getScaleX();
            double sy = 1.0 / current.getScaleY();

            // Right and bottom are computed from the old left and top before those are scaled;
            // e.g. left 100, right 300 at scale 2 gives right 50 + 100 = 150, then left 50.
            r.right = (int)(r.left * sx + (r.right - r.left) * sx);
            r.bottom = (int)(r.top * sy + (r.bottom - r.top) * sy);

            // The compound assignment casts back to int, so the scaled left and top are truncated.
            r.left *= sx;
            r.top *= sy;
            
            // The walk ends when getParentView returns null, after the last ancestor's scale has
            // been undone.
            current = vg;
        }

        return r;
    }
     
     public RectF getTransformedImageViewRectF()
     {
    	 // Uses getSuperContentView, not getContentView as the int variant does.
    	 View imageView = getSuperContentView();
    	 
         ViewGroup firstParent = ViewUtils.getParentView( this );         
         // Same walk as the int version but in floats, so nothing is truncated along the way.
         RectF r = new RectF(ViewUtils.getRectRelativeTo( firstParent, imageView ));
       
         View current = this;

         while(  current != null  ) 
         {
             ViewGroup vg = ViewUtils.getParentView( current );
             float sx = 1.0f / current.getScaleX();
             float sy = 1.0f / current.getScaleY();
 
             r.right = r.left * sx + (r.right - r.left) * sx;
             r.bottom = r.top	  * sy + (r.bottom - r.top) * sy;
 
             r.left   = r.left * sx;
             r.top    = r.top * sy;
             
             current = vg;
         }
 
         return r;
     }

    public int getTextItemPositionMargin()
    {
        return padding;
    }
    
    public Bitmap getRotatedBitmap() {
    	
    	// Requires a selected item; its stored rotation is advanced to Rotation.next of its
    	// current value.
    	ImageItem selectedItem = ImageItemStore.getInstance().getSelectedItem();
    	selectedItem.setRotation(Rotation.next(selectedItem.getRotation()));
    	Bitmap bitmap = content;
    	Matrix m = new Matrix();
        // The current content is always turned by a further 90 degrees, whatever the stored
        // rotation, with filtering on.
        m.postRotate(Rotation.ROTATION_90.getDegrees());
    	return  Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }
    
    @Override
    public float getRotationAngle()
    {
        // Angles above 360 are wrapped, e.g. 450 becomes 90; exactly 360 and negative angles come
        // back unchanged.
        if( rotationAngle > 360)
        {
            rotationAngle = rotationAngle % 360;
        }
        
        return rotationAngle;
    }
	
}
