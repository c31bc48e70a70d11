/*
 * An editing layer over a notepad page, where imported images float as movable, rotatable items
 * above a DrawView paint layer. Item data lives in the ImageItemStore singleton, and a single
 * ImageContentView field shows the selected item's bitmap; recreateContentView rebuilds it
 * whenever an item is picked or inserted. A down touch saves the previous item's geometry and
 * picks the topmost item under the finger; while RenderSettings' lock flag is set, it also loads
 * that item into the content view. saveTransform and commitLayer write the edited geometry back to
 * the store and repository and draw the bitmap into the paint layer. setPaintLayer,
 * setCurrentImageFile and setCurrentNotepadPage must be called before inserting, since the insert
 * paths read those fields.
 */
package com.brivirel.notepad.imagelayer;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.brivirel.notepad.R;
import com.brivirel.notepad.data.database.NotepadRepository;
import com.brivirel.notepad.data.entity.ImageItem;
import com.brivirel.notepad.data.entity.NotepadPage;
import com.brivirel.notepad.data.memento.UndoManager;
import com.brivirel.notepad.device.DeviceInfo;
import com.brivirel.notepad.device.Logger;
import com.brivirel.notepad.editor.ElementType;
import com.brivirel.notepad.editor.Releasable;
import com.brivirel.notepad.editor.UndoableEditor;
import com.brivirel.notepad.paint.DrawView;
import com.brivirel.notepad.smart.ImageImportParams;
import com.brivirel.notepad.util.DialogUtils;
import com.brivirel.notepad.util.Rotation;
import com.brivirel.notepad.util.ViewUtils;
import com.brivirel.notepad.view.ItemSelectListener;
import com.brivirel.notepad.view.ScalableFrameLayout;
import com.reporting.errors.Tracker;

import java.io.File;
import java.util.List;

public class ImageLayer extends ScalableFrameLayout implements UndoableEditor
{
    /**
     * File whose absolute path new items record; set through setCurrentImageFile.
     */
    private File imageFile;
    /**
     * Package-visible so the dialog listeners can read its bitmap and rect; replaced on each
     * recreateContentView.
     */
    ImageContentView contentView;
    DrawView paintLayer;
    /**
     * Set after a bitmap is drawn into the paint layer or an item is deleted; read through
     * isNeedSave.
     */
    private boolean needSave;
    private NotepadPage notepadPage;
    /**
     * Background load in progress; startLoad and hide cancel it.
     */
    private ImageLoadTask loadTask;
    private ItemSelectListener eventListener = new ImageLayerCloseListener( this );
    private Releasable callback;

    /**
     * Item found under the last down touch, or null when that touch hit nothing.
     */
    private ImageItem selectedItem;

    @SuppressWarnings({ "unchecked", "deprecation" })
	public ImageLayer( Context context, Releasable callback, List< ImageItem > itemList )
    {
        super( context );
        setWillNotDraw( false );
        this.callback = callback;

        // Loads the page's items into the store; a null list keeps whatever was there.
        ImageItemStore.getInstance().setItems( itemList );
        recreateContentView();

        // With no items, the callback is released straight away.
        if( ImageItemStore.getInstance().getCount() == 0)
            this.callback.release();

    }

    private void recreateContentView()
    {
        // The old view is hidden and removed from its parent before the new one is made.
        if( contentView != null )
        {
            contentView.hide();
            ViewUtils.removeFromParent( contentView );
        }

        contentView = new ImageContentView( getContext() );
        // Passes this layer's screen rect and current scale as the content view's restriction.
        contentView.setRestrictRect( ViewUtils.getScreenRect( this ), scale );
        contentView.setOnCloseListener( eventListener );
    }

    @Override
    protected void onConfigurationChanged( Configuration configuration )
    {
        // Sends a cancel event first, so a gesture in progress ends before the configuration
        // changes.
        if( contentView != null )
            contentView.dispatchTouchEvent( ViewUtils.makeCancelEvent() );

        super.onConfigurationChanged( configuration );
    }

    @Override
    public boolean onTouchEvent( MotionEvent event )
    {
        // Every event other than ACTION_DOWN goes to the superclass; a down event is always
        // consumed, even when there are no items.
        boolean consumed = true;

        if( event.getActionMasked() == MotionEvent.ACTION_DOWN ) {
            final ImageItemStore model = ImageItemStore.getInstance();
            if( model.getCount() == 0 ) {
                return consumed;
            }

            // The outgoing item's size, rotation and centre are copied from the content view into
            // the store before the new hit test.
            ImageItem prevSelected = model.getSelectedItem();

            if( prevSelected != null )
            {
                prevSelected.setHeight( contentView.getContentView().getHeight() );
                prevSelected.setWidth( contentView.getContentView().getWidth() );
                prevSelected.setRotationAngle( contentView.getRotationAngle() );
                prevSelected.setCenterTop( contentView.getCenter().y );
                prevSelected.setCenterLeft( contentView.getCenter().x );
                model.updateItem( prevSelected );
            }

            if( model.getCount() > 0 )
            {
                // Null when the touch misses every item.
                selectedItem = model.findItemAt( event );
            }

            RenderSettings settings = RenderSettings.getInstance();
            // A tap switches items only while the lock flag is set; the flag is cleared here and
            // set again when nothing is hit or the decode runs out of memory.
            if( settings.getLockEnabled() )
            {
                settings.setLockEnabled( false );

                if( prevSelected != null )
                {
                    // Bakes the previous item into the paint layer before another one is picked.
                    saveTransform();
                    settings.setLayerEnabled( true );
                }

                if( selectedItem != null ) {
                    ImageItem selected = selectedItem;
                    // The picked item is flagged in the store before the paint layer redraws its
                    // image items.
                    model.setItemMarkedForDelete( selected, true );

                    if( settings.getLayerEnabled() )
                    {
                        settings.setLayerEnabled( false );
                        // When saveTransform has just enabled the layer, the redraw is deferred by
                        // 50 ms through ImageLayerRefresher; otherwise it runs at once.
                        paintLayer.postDelayed( new ImageLayerRefresher( this ), 50 );
                    }
                    else
                        paintLayer.drawImageItems();

                    try
                    {
                        // Decoding may throw OutOfMemoryError for a large file; that path logs it
                        // and sets the lock flag again.
                        Bitmap bitmap = loadBitmap( selected );

                        // A fresh content view for each pick: zoom is set before it is added, and
                        // it is centred on the item's temp centre, which is its position inside
                        // this layer.
                        recreateContentView();

                        contentView.setZoom( getScale() );
                        addView( contentView );

                        contentView.setCenterPosition( selected.getTempCenterLeft(), selected.getTempCenterTop(), selected.getWidth(), selected.getHeight() );
                        contentView.showAndLayout();
                        contentView.setItemSelected( true );

                        model.selectItem( selected );

                        // The size is set before the bitmap; the rotation goes both into the
                        // stored angle and into the View rotation.
                        contentView.setSize( (int)selected.getWidth(), (int)selected.getHeight() );

                        contentView.setContent( bitmap );
                        contentView.setRotationAngle( selected.getRotationAngle() );
                        contentView.setRotation( selected.getRotationAngle() );
                        contentView.refreshContent();
                    }
                    catch( OutOfMemoryError e )
                    {
                        Tracker.logException( e );
                        RenderSettings.getInstance().setLockEnabled( true );
                        model.setSelected( null, true );
                    }
                    catch( Exception ex )
                    {
                        // Other exceptions are only printed, and the lock flag stays cleared.
                        ex.printStackTrace();
                    }
                }
                else
                {
                    RenderSettings.getInstance().setLockEnabled( true );
                    model.setSelected( null, true );
                }
            }
        }
        else
            consumed = super.onTouchEvent( event );

        return consumed;
    }

    private Bitmap loadBitmap( ImageItem selectedItem )
    {
        // Decodes the item's file; for any stored rotation other than 0 it makes a rotated copy
        // and recycles the first decode.
        Bitmap b = BitmapFactory.decodeFile( selectedItem.getFileName() );

        if( !selectedItem.getRotation().equals( Rotation.ROTATION_0 ) )
        {
            Matrix m = new Matrix();
            m.postRotate( selectedItem.getRotation().getDegrees() );
            Bitmap oldBitmap = b;
            b = Bitmap.createBitmap( b, 0, 0, b.getWidth(), b.getHeight(), m, true );
            oldBitmap.recycle();
        }
        return b;
    }

    @Override
    public void save()
    {
    }

    @Override
    public void restore()
    {
    }

    public void hide()
    {
        // Commits the current edit before hiding, then cancels any pending load.
        Logger.debug( "#IMAGE_IMPORT", "ImageLayer.onLayerLeave" );
        commitLayer();

        setVisibility( View.GONE );

        if( loadTask != null )
        {
            loadTask.cancel( true );
            loadTask = null;
        }
    }

    public Bitmap getSnapshot()
    {
        return null;
    }

    @SuppressWarnings("rawtypes")
	@Override
    public void setMemento( UndoManager memento )
    {
    }

    public void show( ElementType elementType )
    {
        // Drops any leftover bitmap in the content view and resets the render settings before the
        // layer is shown.
        if( contentView != null )
        {
            contentView.detach();
            contentView.setContent( null );
        }

        setVisibility( View.VISIBLE );
        RenderSettings.getInstance().reset( );
    }

    @Override
    public void setScaleAndRect( float scale, Rect rect )
    {
        super.setScaleAndRect( scale, rect );
        // Keeps the handle scale in step with the layer; relies on the content view the
        // constructor creates.
        contentView.setZoom( scale );
    }

    public void startLoad()
    {
        // Keeps one load at a time by cancelling the previous task with interruption allowed.
        if( loadTask != null )
            loadTask.cancel( true );
        loadTask = new ImageLoadTask( paintLayer, callback );
        loadTask.execute();
    }

    public void insertImage( Bitmap bitmap )
    {
        Point contentSize = DeviceInfo.getInstance().getContentSize();

        ImageItem imgItem = new ImageItem();
        // The page id and image file come from the earlier setters, so both must have been called.
        imgItem.setPageId(notepadPage.getId());
        imgItem.setFileName(imageFile.getAbsolutePath());

        imgItem.setOriginalHeight( bitmap.getHeight() );
        imgItem.setOriginalWidth( bitmap.getWidth() );

        // w holds the bitmap's height and h its width; they are checked against two thirds of the
        // content height and width.
        int w = bitmap.getHeight();
        int h = bitmap.getWidth();

        float maxh = contentSize.y * 2.0f / 3;
        float maxw = contentSize.x * 2.0f / 3;

        // scale the image down to fit into two thirds of the content area
        if (w > maxh || h > maxw)
        {
	        	// The tighter ratio wins, so both sides fit and the aspect is kept; e.g. content
	        	// 900x1200 gives maxw 600 and maxh 800, and a bitmap 2000 high and 1000 wide has
	        	// ratios 0.4 and 0.6, so w becomes 800 and h 400.
	        	if (maxh / w < maxw / h)
	        	{
	        		float ratio = maxh / w;
	        		w = (int)maxh;
	        		h = (int)(h * ratio);
	        	}
	        	
	        	else
	        	{
	        		float ratio = maxw / h;
	        		h = (int)maxw;
	        		w = (int)(w * ratio);
	        	}
        }

        // Height is set from w and width from h, so the stored size keeps the bitmap's own
        // orientation.
        imgItem.setHeight(w);
        imgItem.setWidth(h);

        // New images start at the centre of the content area.
        imgItem.setCenterLeft( contentSize.x / 2 );
        imgItem.setCenterTop( contentSize.y / 2 );

        // Persisted first, then added on top of the z-order and selected.
        NotepadRepository.importImage( imgItem );
        ImageItemStore.getInstance().addItem( imgItem );

        // The paint layer's image mode follows whether any items exist.
        paintLayer.setImageLayerEnabled( ImageItemStore.getInstance().getCount() != 0 );
        ImageItemStore.getInstance().selectItem( imgItem );

        recreateContentView();
        addView(contentView);

        contentView.setZoom(getScale());
        
        // Unlike the touch path, the bitmap is set here before the size and position.
        contentView.setContent(bitmap);
        contentView.setRotationAngle(imgItem.getRotationAngle());
        contentView.setSize((int)imgItem.getWidth(), (int)imgItem.getHeight());
        contentView.setCenterPosition(imgItem.getCenterLeft(), imgItem.getCenterTop(),imgItem.getWidth(),imgItem.getHeight());
        
        contentView.showAndLayout();
        contentView.setItemSelected(true);
        contentView.refreshContent();
    }

    public void insertSmartImage( Bitmap pic, ImageImportParams imageImportParams )
    {
        final ImageItemStore model = ImageItemStore.getInstance();
        ImageItem newItem = new ImageItem();

        newItem.setPageId( notepadPage.getId() );
        newItem.setFileName( imageFile.getAbsolutePath() );

        newItem.setOriginalHeight( pic.getHeight() );
        newItem.setOriginalWidth( pic.getWidth() );

        // The full bitmap size is kept, with no fitting to the screen.
        newItem.setHeight( pic.getHeight() );
        newItem.setWidth( pic.getWidth() );

        float posX;
        float posY;

        // The centre is taken directly when given; otherwise it is the top-left plus half the
        // size, e.g. top-left (100,50) with 200x80 gives (200,90).
        if( imageImportParams.getCenter() != null )
        {
            posX = imageImportParams.getCenter().x;
            posY = imageImportParams.getCenter().y;
        }
        else
        {
            posX = imageImportParams.getTopLeft().x + imageImportParams.getWidth() / 2;
            posY = imageImportParams.getTopLeft().y + imageImportParams.getHeight() / 2;
        }

        newItem.setCenterLeft( posX );
        newItem.setCenterTop( posY );

        // The temp centre equals the real centre, since this item never enters the content view.
        newItem.setTempCenterLeft( posX );
        newItem.setTempCenterTop( posY );
        newItem.setRotationAngle( imageImportParams.getRotationAngle() );

        NotepadRepository.importImage( newItem );

        ImageItemStore.getInstance().addItem( newItem );

        paintLayer.setImageLayerEnabled( ImageItemStore.getInstance().getCount() != 0 );
        model.selectItem( newItem );
        NotepadRepository.updateEntry( newItem );
        model.updateItem( newItem );
        model.selectItem( newItem );

        // The bitmap goes straight into the paint layer at the centre of the item's bounds.
        paintLayer.drawImage( pic, new PointF( newItem.getBounds().centerX(), newItem.getBounds().centerY() ) );

        setNeedSave(true);

        Logger.debug( "#IMAGE_IMPORT", "ImageLayer.insertSmartInImageTool.End" );
    }

    public void commitLayer()
    {
        Logger.debug( "#IMAGE_IMPORT", "ImageLayer.onLayerLeave.Start" );

        // A selected item is baked into the paint layer; with none, the content view is just
        // emptied.
        if( ImageItemStore.getInstance().getSelectedItem() != null )
            saveTransform();
        else
            contentView.clearContent();

         RenderSettings.getInstance().reset( );

        Logger.debug( "#IMAGE_IMPORT", "ImageLayer.onLayerLeave.End" );
    }

    private void saveTransform()
    {
        // Nothing happens when the content view holds no bitmap.
        Bitmap bitmap = contentView.getContent();

        if( bitmap != null )
        {
           final ImageItemStore model = ImageItemStore.getInstance();
           ImageItem selected = model.getSelectedItem();

           // The stored size comes from the unscaled content rect, so it does not depend on zoom.
           RectF bounds = contentView.getTransformedImageViewRectF();
           PointF position = contentView.getPositionF();

           if( selected != null ) {

                selected.setHeight( bounds.bottom - bounds.top );
                selected.setWidth( bounds.right - bounds.left );

                selected.setRotationAngle( contentView.getRotationAngle() );

                //Center position in hosting layer
                selected.setCenterTop( contentView.getCenter().y );
                selected.setCenterLeft( contentView.getCenter().x );

                //Relative position in our layer 
                selected.setTempCenterLeft( position.x + contentView.getWidth() / 2);
                selected.setTempCenterTop( position.y + contentView.getHeight() / 2);
				
                NotepadRepository.updateEntry( selected );
                model.updateItem( selected );                             
            }

            paintLayer.setImageLayerEnabled( model.getCount() != 0 );

            // Selecting the stored item again keeps its id as the selection after the update.
            model.selectItem( selected );

            // The bitmap is drawn at the content view's centre, then cleared and the view hidden,
            // so the item shows only through the paint layer.
            paintLayer.drawImage( bitmap, contentView.getCenter() );
            setNeedSave(true);
            contentView.setContent( null );
            contentView.hide();
        }

    }

    public void showMergeDialog()
    {
        // OK runs CropConfirmListener; cancel only dismisses the dialog.
        DialogUtils.createDialog( getContext(), R.string.warning, R.string.merge_message,
                android.R.string.ok,
                new CropConfirmListener( this ),
                android.R.string.cancel,
                new DismissClickListener( this )
        ).show();
    }

    public void deleteSelected()
    {
        ImageItemStore model = ImageItemStore.getInstance();


        ImageItem it = model.getSelectedItem();

        if( it != null ) {
        	
            // Removes the selected item everywhere: its paint-layer texture, its image file, its
            // repository entry and its store slot.
            paintLayer.deleteTexture( it.getLinkedTexture() );

            File file = new File(it.getFileName());
            if (file.exists()) {
				file.delete();
			}
            NotepadRepository.deleteEntry(it);
            model.removeItem( it );
            // selectItem(null) clears the selection, because it passes force as false.
            model.selectItem( null );

            contentView.clearContent();

            paintLayer.setImageLayerEnabled( model.getCount() != 0 );

        	needSave = true;
        }
        else
            contentView.clearContent();
    }

    public void clampSelectedToBounds()
    {
        ImageItem selectedItem = ImageItemStore.getInstance().getSelectedItem();
        PointF selectedItemPos = contentView.getPositionF();

        // height and width are the item's extents before the quarter turn below, so the old height
        // is checked along x and the old width along y.
        RectF bounds = contentView.getTransformedImageViewRectF();

        float height = bounds.bottom - bounds.top;
        float width = bounds.right - bounds.left;

        float offsetX = selectedItemPos.x - bounds.left;
        float offsetY = selectedItemPos.y - bounds.top;

        Rect restrictpositionrect = contentView.getRestrictPositionRect();
        
        // Three exclusive cases. If the item is too tall for the rect's right edge, both sides are
        // scaled by the ratio, e.g. right 500, height 600, width 300 gives 500 and 250. Otherwise
        // an overflowing right edge, or failing that the bottom edge, pulls the position back in
        // while keeping the offset between view and content rect.
        if( restrictpositionrect.right < height) {
        	 float ratio = width/height;
        	 height = restrictpositionrect.right;
        	 width = ratio * height;
        	 selectedItemPos.x = offsetX;
        }
        else if( selectedItemPos.x + height > restrictpositionrect.right)
        {
            selectedItemPos.x = restrictpositionrect.right - height;          
            selectedItemPos.x = selectedItemPos.x + offsetX;
        }
        
        else if( selectedItemPos.y + width > restrictpositionrect.bottom )
        {
            selectedItemPos.y = restrictpositionrect.bottom - width;
            selectedItemPos.y = offsetY + selectedItemPos.y;
        }
             
        // Width and height are swapped because the bitmap is turned a quarter turn next.
        selectedItem.setWidth(  height);
        selectedItem.setHeight(  width);
       
        // Also advances the stored rotation of the selected item.
        Bitmap rotated = contentView.getRotatedBitmap();
        contentView.detach();
        recreateContentView();
       
        // The new content view takes the clamped position, the swapped size and the current zoom
        // before it is added and shown.
        contentView.setClampedPosition( null, selectedItemPos.x, selectedItemPos.y );
        contentView.setSize(  (int)selectedItem.getWidth(),  (int)selectedItem.getHeight() );
        contentView.setZoom(getScale());
        addView(  contentView );
        contentView.showAndLayout();
        contentView.setItemSelected( true );
        contentView.setContent( rotated );
              
        ImageItemStore.getInstance().selectItem( selectedItem );
    }

    public void setCurrentImageFile( File imageFile )
    {
        Logger.debug( "#IMAGE_IMPORT", "ImageLayer.setCurrentImageFile" );
        this.imageFile = imageFile;
    }

    public void setPaintLayer( DrawView paintLayer )
    {
        this.paintLayer = paintLayer;
    }

    public void setCurrentNotepadPage( NotepadPage notepadPage )
    {
        this.notepadPage = notepadPage;
    }

    public boolean isNeedSave()
    {
        return needSave;
    }

    public void setNeedSave( boolean needSave )
    {
        this.needSave = needSave;
    }
}
