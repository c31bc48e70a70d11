/*
 * Renders a freehand drawing layer with OpenGL ES 1.1 inside a GLSurfaceView. onTouch smooths
 * touch input into quadratic Bézier segments, which are stamped as textured point sprites or quads
 * into offscreen framebuffers; drawScreen then composites those framebuffers onto the window
 * through the zoom transform. Other threads post work by setting the shared state field to a
 * RenderCommand and requesting a render, and onDrawFrame runs that command on the GL thread. Undo,
 * redo, restore and snapshot callers block on this object, snapshotLock or the latch until the GL
 * thread has served them. setCanvasSize must run before the surface is created, because the
 * framebuffer textures are sized from the canvas.
 */
package com.brivirel.notepad.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES11;
import android.opengl.GLES11Ext;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.brivirel.notepad.R;
import com.brivirel.notepad.editor.ToolType;
import com.brivirel.notepad.imagelayer.ImageItemStore;
import com.brivirel.notepad.imagelayer.RenderSettings;
import com.brivirel.notepad.data.Template;
import com.brivirel.notepad.data.TemplateRegistry;
import com.brivirel.notepad.data.memento.PaintMementoItem;
import com.brivirel.notepad.data.entity.ImageItem;
import com.brivirel.notepad.data.entity.Notepad;
import com.brivirel.notepad.preferences.AppPreferences;
import com.brivirel.notepad.device.DeviceInfo;
import com.brivirel.notepad.device.Logger;
import com.brivirel.notepad.view.ZoomTransform;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.CountDownLatch;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

/**
 * Touch handling, setters and the blocking request methods run on the caller's thread, while the
 * on* callbacks and everything they reach run on the GL thread. The two sides communicate through
 * the state field and the snapshot, memento and dirtyRect fields.
 */
class PaintLayerRenderer implements GLSurfaceView.Renderer {
	// Brush Size
	private float brushSize;
	/**
	 * currentWidth is the width reached at the end of the last drawn segment; targetWidth is the
	 * speed-derived width that pen segments taper toward.
	 */
	private float currentWidth, targetWidth;
	/**
	 * speed is the touch velocity magnitude divided by 166, and speedThreshold is the value it
	 * must exceed before the stroke narrows.
	 */
	private float speed, speedSmooth, speedThreshold;
	/**
	 * Loaded on ACTION_DOWN from preferences for the current tool and brushIndex, and multiplied
	 * into curveLength, which changes how many samples each segment gets.
	 */
	private float pressureFactor;
	/**
	 * The integer part of curveLength becomes curveSegments, and a segment is sampled every second
	 * index, so a value of 10 gives 5 stamps.
	 */
	private float curveLength;
	/**
	 * The second-to-last sample of the previous segment, which shapes the next control point; it
	 * is null at stroke start or after a segment with fewer than five samples.
	 */
	private PointF lastPoint;

	// Textures
	private int penTexture, markerTexture;

	// Colors
	private float[] brushColor;
	/**
	 * The alpha is forced to 0 by setClearColor, so the window clear is transparent.
	 */
	private float[] clearColor = new float[4];
	private float[] backgroundColor;

	// Generic vars
	private volatile ToolType tool;
	/**
	 * Read from GL_POINT_SIZE_MAX; brushes at or above this size switch from point sprites to
	 * quads.
	 */
	private int maxPointSize;
	private boolean npotSupported;
	/**
	 * Scratch array for GL_TEXTURE_CROP_RECT_OES, allocated in allocateBuffers and rewritten by
	 * each texture creation.
	 */
	private int[] texParams;

	// Main Drawing
	private int compositeFramebuffer, compositeTexture, mainFramebuffer;
	private int markerFramebuffer, highlightTexture;
	private int tempFramebuffer, mainTexture, tempTexture;
	/**
	 * A texture id, set by another class in this package, that is deleted when
	 * DELETE_LINKED_TEXTURE runs.
	 */
	int linkedTexture;

	// Feature Templates
	private int backgroundTexture;

	// Stroke buffers
	private int curveSegments;
	/**
	 * Direct buffers sized for 10000 points in allocateBuffers; vertices take two floats per point
	 * and sizes take one.
	 */
	private FloatBuffer curveVertices, curveSizes;
	private FloatBuffer pointVertices, pointSizes;

	// Geometry: vertex buffers, etc
	private FloatBuffer quadVertices, texCoords;
	/**
	 * The four quadCoords corners are in the same order as the vertices written in drawBrushQuads:
	 * bottom-left, top-left, top-right and bottom-right.
	 */
	private final int coordsPerVertex = 2;
	private final float quadCoords[] = { 0.0f, 0.0f, 0.0f, 1.0f,
			1.0f, 1.0f, 1.0f, 0.0f, };

	/**
	 * Counted down by REQUEST_SNAPSHOT and awaited in getSnapshot.
	 */
	private CountDownLatch snapshotLatch = new CountDownLatch(1);
	private Object snapshotLock = new Object();
	/**
	 * Bitmap hand-off between threads. The GL thread fills it for snapshot requests, and callers
	 * fill it as input for DRAW_BITMAP and image items; whichever side consumes it sets it back to
	 * null.
	 */
	Bitmap snapshot = null;
	/**
	 * The DRAW_IMAGE_ITEM branch calls notifyAll on this when syncRequested is set; it is exposed
	 * through getDrawLock.
	 */
	private final Object drawLock = new Object();
	
	// Current render request
	RenderCommand state = RenderCommand.DEFAULT;
	/**
	 * The previous touch position in projection units, compared with touchPoint to compute
	 * velocity.
	 */
	float lastX = 0, lastY = 0;
	long lastFrameTime = 0;

	/**
	 * Holds canvas pixel coordinates after strokes and dots. markDirty fills it in projection
	 * units, and ERASE_RECT converts it back to pixels before saving.
	 */
	final RectF dirtyRect = new RectF(); // Rect that is currently modified
	/**
	 * In main-framebuffer pixels with a bottom-left origin. It is set by the caller before
	 * DRAW_BITMAP or getSnapshotOfRect.
	 */
	Rect snapshotRect;

	/**
	 * Together with maxCorner, this forms a bounding box that grows over the whole stroke.
	 * ACTION_DOWN resets it to 3000,3000 so that the first sample lowers it.
	 */
	private final PointF minCorner = new PointF(); // The min. point of the
													// curve
	private final PointF maxCorner = new PointF(); // The max. point of the
													// curve
	private PointF startPoint = new PointF();
	/**
	 * The control point and end point of the quadratic Bézier segment that the next DRAW_LINE
	 * frame will draw.
	 */
	private final PointF controlPoint = new PointF();
	private final PointF currentPoint = new PointF();

	private final PointF touchPoint = new PointF(); 
	private final PointF velocity = new PointF();
	/**
	 * Starts at Long.MAX_VALUE. The first interval computed from it is discarded, because
	 * ACTION_DOWN zeroes the velocity.
	 */
	private long lastTouchTime = Long.MAX_VALUE;
	PointF pendingPoint;

	/**
	 * Canvas size in pixels, which becomes the size of every framebuffer texture; the texture size
	 * is its maximum with the surface size.
	 */
	private int canvasWidth, canvasHeight;
	private final Notepad notepad;
	private final Template template;
	private final DrawView drawView;
	private boolean overlayEnabled = false;
	private FpsCounter fpsCounter;
	private final Context context;
	private PaintMementoItem memento;
	/**
	 * When true, DRAW_IMAGE_ITEM keeps the item selected and wakes drawLock waiters instead of
	 * chaining to other commands.
	 */
	private volatile boolean syncRequested;
	private int surfaceHeight = 0;
	private int surfaceWidth = 0;
	private ZoomTransform zoomTransform;
	/**
	 * Index into the preference size tables, read on each ACTION_DOWN.
	 */
	private int brushIndex = 3;
	private AppPreferences appPreferences = AppPreferences.getInstance();
	private DeviceInfo deviceInfo = DeviceInfo.getInstance();

	/**
	 * Starts in REQUEST_RESTORE, so the first frame loads the given memento, if it is not null,
	 * into the main layer.
	 */
	public PaintLayerRenderer(Context context, DrawView drawView,
			PaintMementoItem memento, Notepad notepad) {
		this.context = context;
		this.drawView = drawView;
		this.notepad = notepad;

		// Unlocked notepads look their template up in TemplateRegistry; locked ones build a
		// Template directly from the stored value.
		if (!notepad.isLocked()) {
			template = TemplateRegistry.findTemplate(notepad.getTemplate());
		} else {
			template = new Template(notepad.getTemplate(), true,
					notepad.getTemplate());
		}

		this.fpsCounter = new FpsCounter();
		this.memento = memento;
		this.state = RenderCommand.REQUEST_RESTORE;
		this.zoomTransform = new ZoomTransform();

		initDefaults();
	}

	/**
	 * Sets the brush defaults used until the first ACTION_DOWN reloads the size and factor from
	 * preferences.
	 */
	private void initDefaults() {
		brushSize = 15f;
		currentWidth = brushSize;
		targetWidth = brushSize;
		pressureFactor = 1.5f;
		curveLength = 10;
		speed = 0.0f;
		speedSmooth = 1.0f;
		// Speeds at or below this value keep the full brush width.
		speedThreshold = 3.8554218f;
		backgroundColor = new float[] { 1.0f, 1.0f, 1.0f, 1.0f };

		tool = ToolType.PEN;
		brushColor = new float[] { 0, 1f, 0, 1f };

		// -1 means no background texture; drawScreen and loadTextures check for it.
		backgroundTexture = -1;
	}

	/**
	 * Pads both the extension list and the name with spaces, so a name that is only a prefix of a
	 * longer extension does not match.
	 */
	private boolean hasExtension(GL10 gl, String extension) {
		return (" " + gl.glGetString(GL10.GL_EXTENSIONS) + " ")
				.indexOf(" " + extension + " ") >= 0;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// All failures, including missing framebuffer support, are logged and swallowed, so the
		// renderer keeps running without its buffers.
		try {
			checkGlError(gl, "onSurfaceCreated");

			// check for framebuffer support
			if (hasExtension(gl, "GL_OES_framebuffer_object")) {
				// check for NPOT texture support
				npotSupported = hasExtension(gl, "GL_OES_texture_npot")
						|| hasExtension(gl, "GL_APPLE_texture_2D_limited_npot") ? true
						: false;

				// Get max point size
				int[] value = new int[1];
				// This value decides between point sprites and quads in drawCurve and drawDot.
				gl.glGetIntegerv(GLES11.GL_POINT_SIZE_MAX, value, 0);
				maxPointSize = value[0];

				// Disable depth buffering
				gl.glDepthMask(false);
				gl.glDisable(GL10.GL_DEPTH_TEST);
				gl.glClear(GL10.GL_DEPTH_BUFFER_BIT);

				// Buffers come first because createTexture writes texParams and applyProjection
				// binds pointSizes. Framebuffers come before the projection and textures.
				allocateBuffers();

				setupFramebuffers(gl);
				applyProjection(gl);
				loadTextures(gl);

				checkGlError(gl, "onSurfaceCreated");
			} else {
				// This is caught by the handler below, so it only ends up as a log entry.
				throw new RuntimeException(
						"Device don't support GL_OES_framebuffer_object");
			}
		} catch (OutOfMemoryError e) {
			Logger.error(this, e);
		} catch (Exception e) {
			Logger.error(this, e);
		}
	}

	/**
	 * When the surface change, reset viewport and projection.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// The projection depends only on the surface size, so an unchanged size needs no work.
		if (surfaceWidth == width && surfaceHeight == height) {
			return;
		}

		try {
			surfaceWidth = width;
			surfaceHeight = height;

			// Rebinds the main framebuffer before the projection is reapplied.
			GL11ExtensionPack gl11ep = (GL11ExtensionPack) gl;
			gl11ep.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES,
					mainFramebuffer);

			applyProjection(gl);

			checkGlError(gl, "onSurfaceChanged");
		} catch (OutOfMemoryError e) {
			Logger.error(this, e);
		} catch (Exception e) {
			Logger.error(this, e);
		}
	}

	/**
	 * The larger of the canvas and surface sizes. Framebuffer drawing uses this as the viewport,
	 * so a canvas bigger than the screen still maps one unit to one texel.
	 */
	private int getTextureWidth() {
		return Math.max(canvasWidth, surfaceWidth);
	}

	private int getTextureHeight() {
		return Math.max(canvasHeight, surfaceHeight);
	}

	/**
	 * Example: a canvas 1600 wide on a surface 1080 wide gives 1080/1600 = 0.675. If the canvas is
	 * narrower than the surface, the result is 1.
	 */
	private float getScaleX() {
		return (float) surfaceWidth / getTextureWidth();
	}

	private float getScaleY() {
		return (float) surfaceHeight / getTextureHeight();
	}

	/**
	 * Sets an orthographic projection in surface units over a viewport in texture pixels, so one
	 * unit spans 1/scale pixels. Example: with scale 0.675, canvas x 800 is passed as 540 units
	 * and lands on pixel 800.
	 */
	private void applyProjection(GL10 gl) {
		int textureWidth = getTextureWidth();
		int textureHeight = getTextureHeight();

		gl.glViewport(0, 0, textureWidth, textureHeight);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(0, surfaceWidth, 0, surfaceHeight, -1, 1);
		gl.glDisable(GL10.GL_DITHER);

		// Activate use of per-vertex point sizes
		gl.glEnableClientState(GL11.GL_POINT_SIZE_ARRAY_OES);
		// Per-vertex point sizes come from pointSizes until drawBrushPoints repoints the array at
		// a stroke buffer.
		GLES11.glPointSizePointerOES(GL10.GL_FLOAT, 0, pointSizes);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnable(GL10.GL_BLEND);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		try {

			// Each branch handles the posted command. Most branches reset state to DEFAULT and
			// redraw the window, so one posted command runs once.
			switch (state) {
			case DRAW_SCREEN: {
				drawScreen(gl);
				return;
			}
			case DRAW_LINE: {
				// The returned point, which is the last sample drawn, becomes the start of the
				// next segment.
				startPoint = drawCurve(gl, startPoint, controlPoint,
						currentPoint);

				drawScreen(gl);
				// While a marker stroke is in progress, its layer is previewed over the window at
				// the strength it will be merged with.
				drawMarkerShading(gl);
				break;
			}
			case SAVE_LINE: {
				// A marker stroke is merged into the main layer and its framebuffer is cleared, so
				// saving captures the finished result.
				if (tool == ToolType.MARKER) {
					drawHighlight(gl);
					clearMarkerFramebuffer(gl);
				}
				saveRectFLayer(dirtyRect, gl, true);

				// The touch thread may post a new command while the save runs; the new command is
				// then handled right away in this same frame.
				if (state != RenderCommand.SAVE_LINE) {
					this.onDrawFrame(gl);
					return;
				} else {
					state = RenderCommand.DEFAULT;
					drawScreen(gl);
				}
				break;
			}
			case DRAW_DOT: {
				drawDot(gl, startPoint);
				if (tool == ToolType.MARKER) {
					drawHighlight(gl);
					clearMarkerFramebuffer(gl);
				}
				saveRectFLayer(dirtyRect, gl, true);

				state = RenderCommand.DEFAULT;
				drawScreen(gl);
				break;
			}
			case REQUEST_UNDO: {
				// This holds the same monitor that requestUndo waits on, and notifyAll releases
				// that caller once state is DEFAULT.
				synchronized (this) {
					applyUndo(memento, gl);
					memento.release();
					memento = null;
					state = RenderCommand.DEFAULT;
					this.notifyAll();
					drawScreen(gl);
				}
				break;
			}
			case REQUEST_REDO: {
				synchronized (this) {
					applyRedo(memento, gl);
					memento.release();
					memento = null;
					state = RenderCommand.DEFAULT;
					this.notifyAll();
					drawScreen(gl);
				}
				break;
			}
			case REQUEST_RESTORE: {
				synchronized (this) {
					// A null memento only resets the state, so the first frame still draws and
					// signals readiness.
					if (memento != null) {
						try {
							memento.load();
						} catch (Exception e) {
							Logger.error("PaintLayerRenederer", e);
						}
						restoreFromMemento(memento, gl);
						memento.release();
						memento = null;
					}
					state = RenderCommand.DEFAULT;
					drawScreen(gl);
				}

				// The listener and the ready broadcast fire after every restore frame, whether or
				// not a memento was loaded.
				drawView.notifyListener();
				drawView.sendReadyBroadcast(context);
				break;
			}
			case DRAW_BITMAP: {
				// The new texture stays bound after creation, and drawLayerRect draws whatever is
				// bound, blended into main at snapshotRect.
				int textureId = -1;
				if (snapshot != null) {
					textureId = createTextureFromBitmap(gl, snapshot, false);
					snapshot = null;
				}

				drawLayerRect(snapshotRect, gl, false);

				if (textureId != -1) {
					gl.glDeleteTextures(1, new int[] { textureId }, 0);
				}
				// Saves the pasted area so it can be undone, as a stroke is.
				saveRectLayer(snapshotRect, gl, true);

				if (state != RenderCommand.DRAW_BITMAP) {
					this.onDrawFrame(gl);
					return;
				} else {
					state = RenderCommand.DEFAULT;
					drawScreen(gl);
				}
				break;
			}
			case REQUEST_SNAPSHOT: {
				// Readers in getSnapshot and getSnapshotOfRect coordinate on this lock.
				synchronized (snapshotLock) {
					PaintMementoItem item = new PaintMementoItem();

					Rect rect = new Rect(0, 0, canvasWidth, canvasHeight);
					GL11ExtensionPack gl11ep = (GL11ExtensionPack) gl;
					gl11ep.glBindFramebufferOES(
							GL11ExtensionPack.GL_FRAMEBUFFER_OES,
							mainFramebuffer);
					// The full canvas is read from main and passed to drawView.restoreAction
					// before any overlay is mixed in.
					ByteBuffer buffer = readPixels(rect, gl);
					item.setData(buffer, rect);
					drawView.restoreAction(item);

					// With the overlay enabled, the marker framebuffer serves as scratch space:
					// image items and then paint are drawn into it, read back, and cleared again
					// so no marker shading remains.
					if (overlayEnabled) {
						gl11ep.glBindFramebufferOES(
								GL11ExtensionPack.GL_FRAMEBUFFER_OES,
								markerFramebuffer);
						gl.glClearColor(0, 0, 0, 0);
						gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
						gl.glEnable(GL10.GL_TEXTURE_2D);
						gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
						gl.glColor4f(1, 1, 1, 1);
						gl.glBindTexture(GL10.GL_TEXTURE_2D, compositeTexture);
						((GL11Ext) gl).glDrawTexfOES(0, 0, 0, canvasWidth,
								canvasHeight);
						gl.glBindTexture(GL10.GL_TEXTURE_2D, mainTexture);
						((GL11Ext) gl).glDrawTexfOES(0, 0, 0, canvasWidth,
								canvasHeight);

						buffer = readPixels(new Rect(0, 0, canvasWidth,
								canvasHeight), gl);

						gl.glDisable(GL10.GL_TEXTURE_2D);
						snapshot = GlUtil.createBitmapFromBuffer(buffer,
								canvasWidth, canvasHeight);

						gl.glClearColor(0, 0, 0, 0);
						gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
					} else {
						snapshot = GlUtil.createBitmapFromBuffer(buffer,
								canvasWidth, canvasHeight);
					}

					state = RenderCommand.DEFAULT;
					// Releases getSnapshot, which waits on this latch while a snapshot state is
					// pending.
					snapshotLatch.countDown();
					snapshotLock.notifyAll();
					drawScreen(gl);
				}
				break;
			}
			case REQUEST_SNAPSHOT_FOR_RECT: {
				synchronized (snapshotLock) {
					GL11ExtensionPack gl11ep = (GL11ExtensionPack) gl;
					gl11ep.glBindFramebufferOES(
							GL11ExtensionPack.GL_FRAMEBUFFER_OES,
							mainFramebuffer);
					// The rectangle is read in GL orientation, and its width and height give the
					// bitmap size.
					ByteBuffer buffer = readPixels(snapshotRect, gl);
					snapshot = GlUtil.createBitmapFromBuffer(buffer,
							snapshotRect.right - snapshotRect.left,
							snapshotRect.bottom - snapshotRect.top);
					state = RenderCommand.DEFAULT;
					snapshotLock.notifyAll();
					drawScreen(gl);
				}
				break;
			}
			// The selected item's texture is created from snapshot on first use; the bitmap is
			// recycled only while ImageItemStore is disabled.
			case DRAW_IMAGE_ITEM_WITH_SNAPSHOT:
			case DRAW_IMAGE_ITEM: {
				ImageItem selectedItem = ImageItemStore.getInstance()
						.getSelectedItem();

				// With no selection, a combined request still produces the snapshot; a plain
				// request only redraws.
				if (selectedItem == null) {
					if (state == RenderCommand.DRAW_IMAGE_ITEM_WITH_SNAPSHOT) {
						state = RenderCommand.REQUEST_SNAPSHOT;
						this.onDrawFrame(gl);
						return;
					} else {
						drawScreen(gl);
					}
					break;
				}

				ImageItemStore.getInstance().setItemMarkedForDelete(selectedItem, false);

				int textureId = selectedItem.getLinkedTexture();
				// A texture is made from the bitmap only for an item that has none yet. The bitmap
				// is not used again either way.
				if (textureId == -1 && snapshot != null) {
					textureId = createTextureFromBitmap(gl, snapshot, !ImageItemStore.getInstance().isEnabled());
					if (textureId != -1) {
						ImageItemStore.getInstance().setItemTexture(selectedItem, textureId);
					}
					snapshot = null;
				}

				checkGlError(gl, "tool before assign  texture 17 ");

				if (textureId != -1) {
					checkGlError(gl, "tool after assign  texture 17 ");
					ImageItemStore.getInstance().setItemTexture(selectedItem, textureId);
					
					this.drawImageItem(gl, textureId, selectedItem);

					checkGlError(gl, "regular 3tool 17 ");
					// Without a sync request the selection is cleared after drawing; with one, the
					// item stays selected and drawLock waiters wake.
					if (!syncRequested) {
						ImageItemStore.getInstance().selectItem(null);
					}
					if (syncRequested) {
						synchronized (drawLock) {
							state = RenderCommand.DEFAULT;
							drawScreen(gl);
							drawLock.notifyAll();
						}
						
						break;
					}
					// A combined request continues as a snapshot, and any other command posted
					// meanwhile is handled next in this frame.
					if (state == RenderCommand.DRAW_IMAGE_ITEM_WITH_SNAPSHOT) {
						state = RenderCommand.REQUEST_SNAPSHOT;
						this.onDrawFrame(gl);
						return;
					} else if (state != RenderCommand.DRAW_IMAGE_ITEM) {
						this.onDrawFrame(gl);
						return;
					} else {
						state = RenderCommand.DEFAULT;
						drawScreen(gl);
					}
				}

				break;
			}
			case DRAW_IMAGE_ITEMS: {
				GL11ExtensionPack gl11ep = (GL11ExtensionPack) gl;
				// Rebuilds the composite layer by clearing it to transparent and drawing every
				// item with a texture in sorted order.
				gl11ep.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, compositeFramebuffer);
				gl.glClear(0);
				gl.glClearColor(0, 0, 0, 0);
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

				for (ImageItem item : ImageItemStore.getInstance().getSortedItems()) {
					if (item.getLinkedTexture() != -1) {
						// An item marked for deletion is skipped for one rebuild and unmarked. It
						// is drawn again on the next rebuild unless it is removed from the store.
						if (item.isMarkedForDelete()) {
							ImageItemStore.getInstance().setItemMarkedForDelete(item, false);
						} else {
							this.drawImageItem(gl, item.getLinkedTexture(), item);
						}
					}
				}

				// Signals RenderSettings after the composite has been rebuilt.
				RenderSettings.getInstance().setLockEnabled(true);
				state = RenderCommand.DEFAULT;
				drawScreen(gl);
				break;
			}
			case ERASE: {
				// clearCanvas sets dirtyRect to the whole canvas, so the save captures everything
				// that was erased.
				clearCanvas(gl);
				saveRectFLayer(dirtyRect, gl, true);

				state = RenderCommand.DEFAULT;
				drawScreen(gl);
			}
				break;
			case ERASE_RECT: {
				eraseRect(gl, dirtyRect);
				// The erase uses projection units as set by markDirty; dividing by scale turns
				// them back into pixels for the save. Example: left 540 at scale 0.675 becomes
				// 800.
				dirtyRect.set(dirtyRect.left / getScaleX(), dirtyRect.top / getScaleY(), 
							   dirtyRect.right / getScaleX(), dirtyRect.bottom / getScaleY());
				
				saveRectFLayer(dirtyRect, gl, true);

				state = RenderCommand.DEFAULT;
				drawScreen(gl);
			}
				break;
			case DELETE_LINKED_TEXTURE:
				// Frees the texture named by linkedTexture.
				gl.glDeleteTextures(1, new int[] { this.linkedTexture }, 0);
				state = RenderCommand.DEFAULT;
				drawScreen(gl);
				break;
			default: {
				drawScreen(gl);
				break;
			}
			}

			// Runs only for branches that break; branches that return skip it and the frame count.
			checkGlError(gl, "onDrawFrame");
			fpsCounter.countFrame();
		} catch (OutOfMemoryError e) {
			Logger.error(this, e);
		} catch (Exception e) {
			Logger.error(this, e);
		}
	}

	public void onTouch(float x, float y, int action) {
		// ZoomTransform maps the touch into canvas space, and scale converts it to projection
		// units. y is flipped first because GL's origin is at the bottom.
		x = zoomTransform.toLocalX(x) * getScaleX();
		y = zoomTransform.toLocalY(surfaceHeight - y) * getScaleY();
		
		// The interval since the previous touch event in milliseconds, used to turn distance into
		// velocity.
		long time = (SystemClock.elapsedRealtime() - lastTouchTime);

		lastTouchTime = SystemClock.elapsedRealtime();
		lastX = touchPoint.x;
		lastY = touchPoint.y;

		touchPoint.set(x, y);

		// A new stroke reloads the brush size and factor for the tool and resets the width, curve
		// points and bounding box.
		if (action == MotionEvent.ACTION_DOWN) {
			velocity.set(0, 0);

			switch (tool) {
			case PEN:
			case PENCIL:
				pressureFactor = appPreferences.getTextSizeScale(brushIndex);
				brushSize = appPreferences.getStrokeSizeDp(brushIndex)
						* deviceInfo.getUiScale();
				break;
			case MARKER:
				pressureFactor = appPreferences.getAlphaMultiplier(brushIndex);
				brushSize = appPreferences.getFontSizeDp(brushIndex)
						* deviceInfo.getUiScale();
				break;
			case ERASER:
				// The eraser has sizes up to index 2; higher indexes reuse index 2.
				brushSize = appPreferences.getEraserSizeDp(brushIndex > 2 ? 2
						: brushIndex) * deviceInfo.getUiScale();
				break;
			}

			currentPoint.set(touchPoint);

			maxCorner.set(0, 0);
			minCorner.set(3000, 3000);
			startPoint.set(touchPoint);
			controlPoint.set(touchPoint);
			currentWidth = brushSize;
			targetWidth = brushSize;
			lastPoint = null;

			// DRAW_SCREEN only redraws, so a plain tap leaves nothing until ACTION_UP posts
			// DRAW_DOT.
			state = RenderCommand.DRAW_SCREEN;
		} else if (action == MotionEvent.ACTION_MOVE) {
			float xVel = Math.abs(lastX - touchPoint.x)
					/ deviceInfo.getUiScale();
			float yVel = Math.abs(lastY - touchPoint.y)
					/ deviceInfo.getUiScale();

			// Velocity is in units per second, after dividing by UI scale. Example: 40 units moved
			// in 16 ms at scale 2 gives 20 × 62.5 = 1250.
			float k = 1000.0f / time;

			velocity.set(k * xVel, k * yVel);
			currentPoint.set(touchPoint);

			// With no movement there is no segment to draw.
			if (!PointUtil.isNotNull(startPoint)
					|| startPoint.equals(currentPoint.x, currentPoint.y)) {
				return;
			}

			// When the previous segment left a lastPoint, PointUtil.moveTowards derives the
			// control point from lastPoint and startPoint using half the start-to-current
			// distance. Otherwise the control point is the midpoint.
			if (PointUtil.isNotNull(lastPoint)) {
				PointUtil.moveTowards(lastPoint, startPoint,
						PointUtil.distance(startPoint, currentPoint) * 0.5f,
						controlPoint);
			} else {
				controlPoint.set((startPoint.x + touchPoint.x) / 2.0f,
						(startPoint.y + touchPoint.y) / 2.0f);
			}

			float velocityLength = (float) Math.sqrt((velocity.x * velocity.x)
					+ (velocity.y * velocity.y));
			speedSmooth = Math.max(speed, speedThreshold);

			// Example: 1250 / 166 ≈ 7.53, which is above the threshold, so the stroke narrows.
			speed = velocityLength / 166f;

			// The estimated segment length, scaled by pressureFactor and floored at 1, sets how
			// many samples are drawn.
			curveLength = PointUtil.bezierLength(startPoint, controlPoint,
					currentPoint, 10);
			if (curveLength <= 0) {
				curveLength = 1;
			}

			curveLength *= pressureFactor;
			if (curveLength < 1) {
				curveLength = 1;
			}

			// Example: brush 20 at speed 7.53 gives 20 − 0.8 × 7.53 ≈ 13.98. The floor is brush/3
			// ≈ 6.67, and a result below 1 becomes 1. A brush of exactly 4 skips this step.
			if (brushSize != 4f) {
				if (speed > speedThreshold) {
					targetWidth = (brushSize - (0.04f * brushSize) * speed);
					targetWidth = Math.max(targetWidth, (brushSize) / 3f);
					if (targetWidth < 1) {
						targetWidth = 1;
					}
				} else {
					targetWidth = brushSize;
				}
			}

			// Each move draws one new segment onto the current layer in the next frame.
			state = RenderCommand.DRAW_LINE;
			drawView.requestRender();
		} else {
			// Ending a drawn stroke saves it; ACTION_UP without a drawn segment stamps a single
			// dot; any other action does nothing.
			if (this.state == RenderCommand.DRAW_LINE) {
				state = RenderCommand.SAVE_LINE;
				drawView.requestRender();
			} else if (action == MotionEvent.ACTION_UP) {
				state = RenderCommand.DRAW_DOT;
				drawView.requestRender();
			} else {
				state = RenderCommand.DEFAULT;
			}
		}
	}

	/*
	 * DRAWING
	 */

	// Composite the marker layer onto the main layer
	private void drawHighlight(GL10 gl) {
		// The marker layer is merged into main at 0.4 of its premultiplied color and alpha, so a
		// marker stroke commits at 40% strength.
		int w = canvasWidth;
		int h = canvasHeight;

		GL11ExtensionPack gl11ep = (GL11ExtensionPack) gl;
		gl11ep.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES,
				mainFramebuffer);
		gl.glClear(0);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glColor4f(0.4f, 0.4f, 0.4f, 0.4f);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, highlightTexture);
		((GL11Ext) gl).glDrawTexfOES(0.0f, 0f, 0.0f, w, h);
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}

	/**
	 * Copies main into temp with temp cleared first, so temp matches main exactly. The next save
	 * reads its undo pixels from this copy.
	 */
	private void drawMainToTemp(GL10 gl) {
		GL11ExtensionPack gl11ep = (GL11ExtensionPack) gl;
		gl11ep.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES,
				tempFramebuffer);
		gl.glClearColor(0, 0, 0, 0);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mainTexture);
		gl.glColor4f(1f, 1f, 1f, 1f);
		int width = canvasWidth;
		int height = canvasHeight;
		((GL11Ext) gl).glDrawTexfOES(0.0f, 0f, 0.0f, width, height);
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}

	/**
	 * Samples the curve every second index at t = 0, 1/n, 2/n and so on. Example: n = 10 gives 5
	 * stamps at t = 0 to 0.4, and the t = 0.4 point is returned as the next start.
	 */
	private PointF drawCurve(GL10 gl, PointF startPoint, PointF controlPoint,
			PointF endPoint) {
		curveSegments = (int) curveLength;
		// Pen width moves evenly toward targetWidth. Example: 10 → 8 over n = 10 gives steps of
		// 0.2, so after 5 stamps the width is 9.0. Other tools keep a constant width.
		float subWidth = (currentWidth - targetWidth) / curveSegments;
		if (tool != ToolType.PEN) {
			subWidth = 0;
		}

		float targetQuadSize = currentWidth;
		int index = 0;
		float py = 0.0f;
		float px = 0.0f;
		float t = 0.0f;

		// Calculate points
		for (; index < curveSegments; index += 2) {
			px = (1 - t) * (1 - t) * startPoint.x + 2 * (1 - t) * t
					* controlPoint.x + t * t * endPoint.x;
			py = (1 - t) * (1 - t) * startPoint.y + 2 * (1 - t) * t
					* controlPoint.y + t * t * endPoint.y;

			curveVertices.put(index, px);
			curveVertices.put(index + 1, py);

			t += 1.0f / curveSegments;

			targetQuadSize -= subWidth;
			curveSizes.put(index / 2, targetQuadSize);
			currentWidth = targetQuadSize;

			// The bounds use projection-unit positions divided by scale, so dirtyRect ends up in
			// canvas pixels.
			minCorner.x = Math.min(minCorner.x, (px - targetQuadSize) / getScaleX());
			minCorner.y = Math.min(minCorner.y, (py - targetQuadSize) / getScaleY());
			maxCorner.x = Math.max(maxCorner.x, (px + targetQuadSize) / getScaleX());
			maxCorner.y = Math.max(maxCorner.y, (py + targetQuadSize) / getScaleY());
		}

		// The accumulated bounds go through PointUtil.expandRect, together with the canvas size,
		// to produce dirtyRect.
		PointUtil.expandRect(minCorner, maxCorner, canvasWidth, canvasHeight,
				dirtyRect);

		// Reset buffer pointer to start
		curveVertices.position(0);
		curveSizes.position(0);

		bindBrushTarget(tool, gl);
		gl.glColor4f(1, 1, 1, 1);

		// Point sprites cannot exceed GL_POINT_SIZE_MAX, which maxPointSize holds. Brushes at or
		// above it are drawn as one textured quad per point.
		if (brushSize < maxPointSize) {
			drawBrushPoints(tool, gl, curveVertices, curveSizes,
					curveSegments / 2);
		} else {
			drawBrushQuads(tool, gl, curveVertices, curveSizes,
					curveSegments / 2);
		}

		// This exists only when at least five samples were drawn: index ends at 10 or more, and
		// index − 4 is the second-to-last sample.
		lastPoint = (index >= 10) ? new PointF(curveVertices.get(index - 4),
				curveVertices.get(index - 3)) : null;
		return new PointF(px, py);
	}

	/**
	 * dirtyRect becomes the dot's square of half-side brushSize, converted to canvas pixels.
	 */
	private void drawDot(GL10 gl, PointF pt) {
		dirtyRect.set((pt.x - brushSize) / getScaleX(),
					  (pt.y - brushSize) / getScaleY(),
					  (pt.x + brushSize) / getScaleX(),
					  (pt.y + brushSize) / getScaleY());

		// With a step of 2 and a bound of 2, the loop body runs once and writes slot 0.
		for (int i = 0; i < 2; i += 2) {
			pointVertices.put(i, pt.x);
			pointVertices.put(i + 1, pt.y);
			pointSizes.put(i / 2, brushSize);
		}

		// Reset buffer pointer to start
		pointVertices.position(0);
		pointSizes.position(0);

		bindBrushTarget(tool, gl);
		gl.glColor4f(1, 1, 1, 1);

		if (brushSize < maxPointSize) {
			drawBrushPoints(tool, gl, pointVertices, pointSizes, 2);
		} else {
			drawBrushQuads(tool, gl, pointVertices, pointSizes, 2);
		}
	}

	/**
	 * Picks the framebuffer from the tool field, not the argument. Marker strokes go to their own
	 * layer; pen, pencil and eraser write into main.
	 */
	private void bindBrushTarget(ToolType tool, GL10 gl) {
		GL11ExtensionPack gl11ep = (GL11ExtensionPack) gl;
		switch (this.tool) {
		case PEN:
		case PENCIL:
		case ERASER:
			gl11ep.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES,
					mainFramebuffer);
			break;
		case MARKER:
			gl11ep.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES,
					markerFramebuffer);
			break;
		}

		applyBlend(this.tool, gl);
	}

	private void drawBrushPoints(ToolType tool, GL10 gl, FloatBuffer vBuff,
			FloatBuffer sBuff, int total) {
		gl.glEnable(GL10.GL_TEXTURE_2D);
		// Point sprites with COORD_REPLACE map the whole brush texture across each point. This is
		// switched off again afterwards, so other draws are not affected.
		gl.glEnable(GLES11.GL_POINT_SPRITE_OES);
		gl.glTexEnvf(GLES11.GL_POINT_SPRITE_OES, GLES11.GL_COORD_REPLACE_OES,
				GL10.GL_TRUE);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		switch (tool) {
		case PEN:
		case PENCIL:
			gl.glBindTexture(GL10.GL_TEXTURE_2D, penTexture);
			break;
		case MARKER:
		case ERASER:
			gl.glBindTexture(GL10.GL_TEXTURE_2D, markerTexture);
			break;
		}

		applyBrushColor(this.tool, gl);

		GLES11.glPointSizePointerOES(GL10.GL_FLOAT, 0, sBuff);
		gl.glVertexPointer(coordsPerVertex, GL10.GL_FLOAT, 0, vBuff);
		gl.glDrawArrays(GL10.GL_POINTS, 0, total);

		gl.glTexEnvf(GLES11.GL_POINT_SPRITE_OES, GLES11.GL_COORD_REPLACE_OES,
				GL10.GL_FALSE);
		gl.glDisable(GLES11.GL_POINT_SPRITE_OES);
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}

	/**
	 * Draws each sample as a quad using the same brush texture, for sizes that point sprites
	 * cannot reach.
	 */
	private void drawBrushQuads(ToolType tool, GL10 gl, FloatBuffer vBuff,
			FloatBuffer sBuff, int total) {
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);

		switch (tool) {
		case PEN:
		case PENCIL:
			gl.glBindTexture(GL10.GL_TEXTURE_2D, penTexture);
			break;
		case MARKER:
		case ERASER:
			gl.glBindTexture(GL10.GL_TEXTURE_2D, markerTexture);
			break;
		}

		applyBrushColor(this.tool, gl);

		gl.glVertexPointer(coordsPerVertex, GL10.GL_FLOAT, 0, quadVertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);

		for (int index = 0; index < total * 2; index += 2) {
			float size = sBuff.get(index / 2) / 2.0f;
			float x = vBuff.get(index);
			float y = vBuff.get(index + 1);

			// Sizes are in pixels, and multiplying by scale converts them into projection units.
			float xScaledSize = getScaleX() * size;
			float yScaledSize = getScaleY() * size;

			quadVertices.put(0, x - xScaledSize);
			quadVertices.put(1, y - yScaledSize);
			quadVertices.put(2, x - xScaledSize);
			quadVertices.put(3, y + yScaledSize);
			quadVertices.put(4, x + xScaledSize);
			quadVertices.put(5, y + yScaledSize);
			quadVertices.put(6, x + xScaledSize);
			quadVertices.put(7, y - yScaledSize);

			gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
		}

		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	/**
	 * Redraws the window in this order: clear color, default-template background, background
	 * texture without blending, image overlay, then the main paint layer.
	 */
	private void drawScreen(GL10 gl) {
		GL11ExtensionPack gl11ep = (GL11ExtensionPack) gl;
		gl11ep.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, 0);
		gl.glClearColor(clearColor[0], clearColor[1], clearColor[2],
				clearColor[3]);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		// Default templates get a flat colour fill, which loadTextures set in backgroundColor.
		if (template.isDefault()) {
			drawBackground(gl);
		}

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);

		if (backgroundTexture != -1) {
			gl.glDisable(GL10.GL_BLEND);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, backgroundTexture);
			drawRect(0.0f, 0.0f, canvasWidth, canvasHeight);
			gl.glEnable(GL10.GL_BLEND);
		}

		if (overlayEnabled) {
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, compositeTexture);
			drawRect(0.0f, 0.0f, canvasWidth, canvasHeight);
		}

		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mainTexture);
		drawRect(0.0f, 0.0f, canvasWidth, canvasHeight);
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}

	/**
	 * Fills the zoomed canvas area with backgroundColor; blending is switched off so the fill
	 * replaces what is underneath.
	 */
	private void drawBackground(GL10 gl) {
		float left = zoomTransform.toScreenX(0);
		float top = zoomTransform.toScreenY(0);
		float right = zoomTransform.toScreenX(canvasWidth);
		float bottom = zoomTransform.toScreenY(canvasHeight);
		
		float[] coords = new float[] { left, bottom, left, top, right,
				top, right, bottom, };

		ByteBuffer bb = ByteBuffer.allocateDirect(coords.length * 4);
		bb.order(ByteOrder.nativeOrder());

		FloatBuffer vertexBuffer = bb.asFloatBuffer();
		vertexBuffer.put(coords);
		vertexBuffer.position(0);

		gl.glDisable(GL10.GL_BLEND);
		gl.glColor4f(backgroundColor[0], backgroundColor[1], backgroundColor[2], backgroundColor[3]);
		gl.glVertexPointer(coordsPerVertex, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
		gl.glEnable(GL10.GL_BLEND);
	}

	/**
	 * Called right after drawScreen, so it draws onto the window framebuffer, which is still
	 * bound.
	 */
	private void drawMarkerShading(GL10 gl) {
		if (tool != ToolType.MARKER) {
			return;
		}

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glColor4f(0.4f, 0.4f, 0.4f, 0.4f);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, highlightTexture);
		drawRect(0.0f, 0.0f, canvasWidth, canvasHeight);
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}

	/**
	 * Converts canvas corners to screen positions, then draws the bound texture with
	 * glDrawTexfOES, which ignores the projection and works in window pixels.
	 */
	private void drawRect(float left, float top, float right, float bottom) {
		left = zoomTransform.toScreenX(left);
		top = zoomTransform.toScreenY(top);
		right = zoomTransform.toScreenX(right);
		bottom = zoomTransform.toScreenY(bottom); 
	
		float width = right - left;
		float height = bottom - top;

		GLES11Ext.glDrawTexfOES(left, top, 0.0f, width, height);		
	}

	/* HELPER METHODS */

	private void checkGlError(GL10 gl, String op) {
		// Logs one pending GL error for the given operation without throwing.
		int error;

		if ((error = gl.glGetError()) != GL10.GL_NO_ERROR) {
			Logger.errorFormat("PaintLayerRenederer", "Has GLError: %s, %s.",
					error, op);
		}
	}

	/**
	 * Featured templates use a saved per-notepad bitmap, other non-default templates a drawable
	 * texture, and default templates a plain colour. The pen and marker textures are loaded in
	 * every case.
	 */
	private void loadTextures(GL10 gl) {
		if (!template.isFeatured()) {
			if (!template.isDefault()) {
				// Here the template's colour value is passed as a drawable resource id.
				backgroundTexture = loadResourceTexture(gl, template.getColor(), 1, 1);
			} else {
				GlUtil.colorToFloats(context.getResources().getColor(template.getColor()), backgroundColor);
			}
		} else {
			Bitmap bitmap = null;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;

			try {
				// A failed load leaves backgroundTexture at -1, so no background texture is drawn.
				bitmap = Notepad.loadTemplateBitmap(notepad.getId());
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (bitmap != null) {
				backgroundTexture = uploadBitmap(gl, bitmap);
			}
		}

		penTexture = loadResourceTexture(gl, R.drawable.texture_pen, 1f, 1f);
		markerTexture = loadResourceTexture(gl, R.drawable.texture_marker, 1f, 1f);
	}

	/**
	 * The scale factors are 1, so this uploads a same-size scaled copy. The copy is recycled after
	 * upload, and the caller keeps the original.
	 */
	public int uploadBitmap(GL10 gl, Bitmap bitmap) {
		Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 1,
				bitmap.getHeight() * 1, true);
		return createTextureFromBitmap(gl, newBitmap, true);
	}

	private int loadResourceTexture(GL10 gl, int resId, float scaleW,
			float scaleH) {
		Bitmap bitmap;

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Low-performance devices decode in RGB_565 with dithering off, which halves memory per
		// pixel.
		if (deviceInfo.isLowPerformance()) {
			options.inDither = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
		}

		bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
		Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap,
				(int) (bitmap.getWidth() * scaleW),
				(int) (bitmap.getHeight() * scaleH), true);

		return createTextureFromBitmap(gl, newBitmap, true);
	}

	/**
	 * Allocates or uploads an RGBA texture of width by height, with a crop rect so that
	 * glDrawTexfOES draws only the real area. It leaves the texture bound.
	 */
	private int createTexture(GL10 gl, ByteBuffer buffer, int width, int height) {
		int texId = 0;
		int bw = width;
		int bh = height;

		// Without NPOT support, sizes are padded to a power of two. Example: 600×400 becomes
		// 1024×512.
		if (!npotSupported) {
			if (!GlUtil.isPowerOfTwo(width)) {
				bw = GlUtil.nextPowerOfTwo(width);
			}

			if (!GlUtil.isPowerOfTwo(height)) {
				bh = GlUtil.nextPowerOfTwo(height);
			}

			// Non-power-of-two pixel data is routed through a bitmap so it can be padded during
			// upload.
			if (buffer != null) {
				if (!GlUtil.isPowerOfTwo(width)
						|| !GlUtil.isPowerOfTwo(height)) {
					Bitmap bitmap = GlUtil
							.createBitmapFromBuffer(buffer, width, height);

					if (bitmap == null) {
						return -1;
					}

					texId = createTextureFromBitmap(gl, bitmap, true);

					if (texId == -1) {
						return -1;
					}

					return texId;
				}
			}
		}

		int[] textures = new int[1];
		gl.glGenTextures(1, textures, 0);
		texId = textures[0];

		gl.glBindTexture(GL10.GL_TEXTURE_2D, texId);
		setTextureParams(gl);
		// A null buffer only reserves storage, which is how the framebuffer targets are created.
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, bw, bh, 0,
				GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer == null ? null
						: buffer.position(0));

		texParams[0] = 0;
		texParams[1] = 0;
		texParams[2] = width;
		texParams[3] = height;
		((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D,
				GL11Ext.GL_TEXTURE_CROP_RECT_OES, texParams, 0);

		return texId;
	}

	/**
	 * Uploads the bitmap into a new bound texture, or returns -1 if there is no bitmap or resizing
	 * fails. The bitmap is recycled only if doRecycle is set.
	 */
	private int createTextureFromBitmap(GL10 gl, Bitmap bitmap,
			boolean doRecycle) {
		if (bitmap == null) {
			return -1;
		}

		// The sizes are taken before resizing, so the crop covers the original image and excludes
		// the padding.
		int texWidth = bitmap.getWidth();
		int texHeight = bitmap.getHeight();

		Bitmap texBitmap;
		if (!npotSupported) {
			texBitmap = GlUtil.resizeToPowerOfTwo(bitmap, doRecycle);

			if (texBitmap == null) {
				return -1;
			}
		} else {
			texBitmap = bitmap;
		}

		int[] textures = new int[1];
		gl.glGenTextures(1, textures, 0);
		int texId = textures[0];

		gl.glBindTexture(GL10.GL_TEXTURE_2D, texId);
		setTextureParams(gl);

		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, texBitmap, 0);

		// A negative crop height makes glDrawTexfOES draw the image flipped vertically, so the
		// bitmap's first row ends up at the top of the drawn rect.
		texParams[0] = 0;
		texParams[1] = texHeight;
		texParams[2] = texWidth;
		texParams[3] = -texHeight;
		((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D,
				GL11Ext.GL_TEXTURE_CROP_RECT_OES, texParams, 0);

		// A padded copy is freed right after upload.
		if (texBitmap != null && texBitmap != bitmap) {
			texBitmap.recycle();
		}

		if (bitmap != null && doRecycle) {
			bitmap.recycle();
		}

		return texId;
	}

	/**
	 * Linear filtering with clamped edges, so scaled draws do not wrap opposite edges into each
	 * other.
	 */
	private void setTextureParams(GL10 gl) {
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
				GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
				GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
				GLES11.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
				GLES11.GL_CLAMP_TO_EDGE);
	}

	/**
	 * Direct buffers in native byte order, as GL client arrays require.
	 */
	private void allocateBuffers() {
		texParams = new int[4];

		int maxPoints = 10000;
		int bytesPerFloat = 4;

		ByteBuffer vbb = ByteBuffer.allocateDirect(maxPoints * 2
				* bytesPerFloat);
		vbb.order(ByteOrder.nativeOrder());
		curveVertices = vbb.asFloatBuffer();

		ByteBuffer sbb = ByteBuffer.allocateDirect(maxPoints * bytesPerFloat);
		sbb.order(ByteOrder.nativeOrder());
		curveSizes = sbb.asFloatBuffer();

		// Room for two points; drawDot fills one of them.
		ByteBuffer pbb = ByteBuffer.allocateDirect(4 * bytesPerFloat);
		pbb.order(ByteOrder.nativeOrder());
		pointVertices = pbb.asFloatBuffer();

		ByteBuffer sbb2 = ByteBuffer.allocateDirect(2 * bytesPerFloat);
		sbb2.order(ByteOrder.nativeOrder());
		pointSizes = sbb2.asFloatBuffer();

		ByteBuffer bb2 = ByteBuffer.allocateDirect(quadCoords.length
				* bytesPerFloat);
		bb2.order(ByteOrder.nativeOrder());
		texCoords = bb2.asFloatBuffer();
		texCoords.put(quadCoords);
		texCoords.position(0);

		ByteBuffer qbb = ByteBuffer.allocateDirect(4 * 2 * bytesPerFloat);
		qbb.order(ByteOrder.nativeOrder());
		quadVertices = qbb.asFloatBuffer();
	}

	/**
	 * Creates the four framebuffers, each backed by a canvas-sized texture and cleared to
	 * transparent. The renderbuffer size queries are only logged.
	 */
	private boolean setupFramebuffers(GL10 gl) {
		GL11ExtensionPack gl11ep = (GL11ExtensionPack) gl;
		int[] value = new int[2];
		gl11ep
				.glGetRenderbufferParameterivOES(GL11ExtensionPack.GL_RENDERBUFFER_OES,
						GL11ExtensionPack.GL_RENDERBUFFER_WIDTH_OES, value, 0);
		gl11ep
				.glGetRenderbufferParameterivOES(GL11ExtensionPack.GL_RENDERBUFFER_OES,
						GL11ExtensionPack.GL_RENDERBUFFER_HEIGHT_OES, value, 1);

		Logger.debug("PaintLayerRenederer", "GL_RENDERBUFFER_WIDTH_OES: "
				+ value[0]);
		Logger.debug("PaintLayerRenederer", "GL_RENDERBUFFER_HEIGHT_OES: "
				+ value[1]);

		// Main framebuffer
		int[] framebuffers = new int[1];
		gl11ep.glGenFramebuffersOES(1, framebuffers, 0);
		mainFramebuffer = framebuffers[0];
		gl11ep.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES,
				mainFramebuffer);
		mainTexture = createTexture(gl, null, canvasWidth, canvasHeight);
		gl11ep.glFramebufferTexture2DOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES,
				GL11ExtensionPack.GL_COLOR_ATTACHMENT0_OES,
				GL10.GL_TEXTURE_2D, mainTexture, 0);
		gl.glClearColor(0, 0, 0, 0);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		// Layer framebuffer
		framebuffers = new int[1];
		gl11ep.glGenFramebuffersOES(1, framebuffers, 0);
		compositeFramebuffer = framebuffers[0];
		gl11ep.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES,
				compositeFramebuffer);
		compositeTexture = createTexture(gl, null, canvasWidth, canvasHeight);
		gl11ep.glFramebufferTexture2DOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES,
				GL11ExtensionPack.GL_COLOR_ATTACHMENT0_OES,
				GL10.GL_TEXTURE_2D, compositeTexture, 0);
		gl.glClearColor(0, 0, 0, 0);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		
		// Temp Layer Buffer
		framebuffers = new int[1];
		gl11ep.glGenFramebuffersOES(1, framebuffers, 0);
		tempFramebuffer = framebuffers[0];
		tempTexture = createTexture(gl, null, canvasWidth, canvasHeight);
		gl11ep.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, tempFramebuffer);
		gl11ep.glFramebufferTexture2DOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES,
				GL11ExtensionPack.GL_COLOR_ATTACHMENT0_OES, GL10.GL_TEXTURE_2D, tempTexture, 0);
		gl.glClearColor(0, 0, 0, 0);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		// Marker framebuffer
		framebuffers = new int[1];
		gl11ep.glGenFramebuffersOES(1, framebuffers, 0);
		markerFramebuffer = framebuffers[0];
		gl11ep.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES,
				markerFramebuffer);
		highlightTexture = createTexture(gl, null, canvasWidth, canvasHeight);
		gl11ep.glFramebufferTexture2DOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES,
				GL11ExtensionPack.GL_COLOR_ATTACHMENT0_OES,
				GL10.GL_TEXTURE_2D, highlightTexture, 0);
		gl.glClearColor(0, 0, 0, 0);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		// Check FBO status
		int status = gl11ep
				.glCheckFramebufferStatusOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES);

		// Checked with the marker framebuffer bound, which was the last one set up. The boolean
		// result is not used by onSurfaceCreated.
		if (status != GL11ExtensionPack.GL_FRAMEBUFFER_COMPLETE_OES) {
			Logger.error("PaintLayerRenederer",
					"Framebuffer is not complete: " + Integer.toHexString(status));

			return false;
		}

		return true;
	}

	/**
	 * Clears main and marker to transparent and marks the whole canvas dirty for the undo save.
	 */
	private void clearCanvas(GL10 gl) {
		dirtyRect.set(0, 0, canvasWidth, canvasHeight);

		GL11ExtensionPack gl11ep = (GL11ExtensionPack) gl;
		gl11ep.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES,
				mainFramebuffer);
		gl.glClearColor(0, 0, 0, 0);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		clearMarkerFramebuffer(gl);
	}
	
	/**
	 * Draws a transparent quad with ONE/ZERO blending, which replaces the pixels inside the rect.
	 * The rect is in projection units.
	 */
	private void eraseRect(GL10 gl, RectF rect) {
		float[] coords = new float[] { 
							rect.left, rect.bottom,
							rect.left, rect.top,
							rect.right, rect.top,
							rect.right, rect.bottom };

		ByteBuffer bb = ByteBuffer.allocateDirect(coords.length * 4);
		bb.order(ByteOrder.nativeOrder());

		FloatBuffer buffer = bb.asFloatBuffer();
		buffer.put(coords);
		buffer.position(0);

		GL11ExtensionPack gl11ep = (GL11ExtensionPack) gl;
		gl11ep.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES,
				mainFramebuffer);

		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ZERO);
		gl.glColor4f(0, 0, 0, 0);
		gl.glVertexPointer(coordsPerVertex, GL10.GL_FLOAT, 0, buffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
	}

	/**
	 * Leaves the marker framebuffer bound.
	 */
	private void clearMarkerFramebuffer(GL10 gl) {
		GL11ExtensionPack gl11ep = (GL11ExtensionPack) gl;
		gl11ep.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES,
				markerFramebuffer);
		gl.glClearColor(0, 0, 0, 0);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
	}

	public void setTool(ToolType tool) {
		this.tool = tool;
	}

	public void setBrushColor(int color) {
		GlUtil.colorToFloats(color, brushColor);
	}

	/**
	 * Stores an index, not a size; the size is looked up on the next ACTION_DOWN.
	 */
	public void setBrushSize(int size) {
		this.brushIndex = size;
	}

	public void applyBrushColor(ToolType tool, GL10 gl) {
		switch (tool) {
		case PEN:
		case PENCIL:
			gl.glColor4f(brushColor[0], brushColor[1], brushColor[2], brushColor[3]);
			break;
		case MARKER:
			// Marker colour is drawn opaque on its own layer; translucency comes from the 0.4
			// merge.
			gl.glColor4f(brushColor[0], brushColor[1], brushColor[2], 1);
			break;
		case ERASER:
			gl.glColor4f(0, 0, 0, 1);
			break;
		}
	}

	private void applyBlend(ToolType tool, GL10 gl) {
		switch (tool) {
		case PEN:
		case PENCIL:
		case MARKER:
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			break;
		case ERASER:
			// Erasing with ZERO, ONE_MINUS_SRC_ALPHA scales existing paint by 1 − brush alpha,
			// removing it where the brush texture is opaque.
			gl.glBlendFunc(GL10.GL_ZERO, GL10.GL_ONE_MINUS_SRC_ALPHA);
			break;
		}
	}

	/**
	 * A pending DRAW_IMAGE_ITEM becomes the combined command, so the item is drawn before the
	 * snapshot rather than being replaced by it.
	 */
	public void requestSnapshotRender() {
		state = (this.state != RenderCommand.DRAW_IMAGE_ITEM) ? RenderCommand.REQUEST_SNAPSHOT : RenderCommand.DRAW_IMAGE_ITEM_WITH_SNAPSHOT;
		drawView.requestRender();
	}

	/**
	 * Waits while a snapshot state is pending, then returns the snapshot scaled down by UI scale
	 * and recycles the original if a new bitmap was made.
	 */
	public Bitmap getSnapshot() {
		while (state == RenderCommand.REQUEST_SNAPSHOT || state == RenderCommand.DRAW_IMAGE_ITEM_WITH_SNAPSHOT) {
			try {
				snapshotLatch.await();
			} catch (InterruptedException e) {
			}
		}

		float scale = deviceInfo.getUiScale();

		// Example: 1600×1200 at UI scale 2 gives 800×600.
		int w = (int) (snapshot.getWidth() / scale);
		int h = (int) (snapshot.getHeight() / scale);

		Bitmap newBitmap = Bitmap.createScaledBitmap(snapshot, w, h, true);
		if (snapshot != newBitmap) {
			snapshot.recycle();
		}

		snapshot = null;

		return newBitmap;
	}

	/**
	 * Blocks until the GL thread has read snapshotRect from main. It hands back that bitmap and
	 * clears the field.
	 */
	public Bitmap getSnapshotOfRect() {
		state = RenderCommand.REQUEST_SNAPSHOT_FOR_RECT;

		while (state == RenderCommand.REQUEST_SNAPSHOT_FOR_RECT) {
			synchronized (snapshotLock) {
				drawView.requestRender();

				try {
					// The GL thread may have served the request before this thread took the lock.
					if (state == RenderCommand.REQUEST_SNAPSHOT_FOR_RECT) {
						snapshotLock.wait();
					}
				} catch (InterruptedException e) {
				}
			}
		}

		Bitmap newBitmap = snapshot;
		snapshot = null;

		return newBitmap;
	}

	/**
	 * Reads RGBA bytes from the bound framebuffer, with a bottom-left origin. It returns null for
	 * an empty rect or when allocation fails. Example: 100×50 needs 20000 bytes.
	 */
	private ByteBuffer readPixels(Rect bounds, GL10 gl) {
		ByteBuffer buffer = null;

		if (bounds.width() > 0 && bounds.height() > 0) {
			final int stride = 4;
			try {
				buffer = ByteBuffer.allocate(bounds.width() * bounds.height()
						* stride);
			} catch (OutOfMemoryError e) {
				System.gc();

				return buffer;
			}

			buffer.order(ByteOrder.nativeOrder());
			gl.glPixelStorei(GL10.GL_PACK_ALIGNMENT, stride);
			gl.glReadPixels(bounds.left, bounds.top, bounds.width(), bounds
					.height(), GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);
		}

		return buffer;
	}

	/**
	 * The float rect is cast to int, which truncates fractional edges toward zero.
	 */
	private void saveRectFLayer(RectF rect, GL10 gl, boolean keepAction) {
		saveRectLayer(new Rect((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom), gl, keepAction);
	}

	/**
	 * Temp still holds main as it was before the change, so the saved pixels are the undo data.
	 * Temp is then refreshed with the current main.
	 */
	private void saveRectLayer(Rect rect, GL10 gl, boolean saveAction) {
		PaintMementoItem item = new PaintMementoItem();

		drawView.recordAction(item, saveAction);

		GL11ExtensionPack gl11ep = (GL11ExtensionPack) gl;
		gl11ep.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, tempFramebuffer);

		gl.glClear(0);
		ByteBuffer buffer = readPixels(rect, gl);
		item.setData(buffer, rect);
		drawMainToTemp(gl);
	}

	/**
	 * Captures main's current pixels for the rect before an undo overwrites them, and hands them
	 * to drawView.saveAction.
	 */
	private void saveRedoRect(Rect rect, GL10 gl) {
		PaintMementoItem item = new PaintMementoItem();

		drawView.saveAction(item);

		GL11ExtensionPack gl11ep = (GL11ExtensionPack) gl;
		gl11ep.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES,
				mainFramebuffer);
		ByteBuffer buffer = readPixels(rect, gl);
		item.setData(buffer, rect);
	}

	/**
	 * Posts the undo and waits on this object. wait releases the monitor, so the synchronized GL
	 * branch can run and notify.
	 */
	public synchronized void requestUndo(PaintMementoItem item) {
		memento = item;
		state = RenderCommand.REQUEST_UNDO;

		while (state == RenderCommand.REQUEST_UNDO) {
			drawView.requestRender();

			try {
				this.wait();
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Same hand-off as requestUndo, for REQUEST_REDO.
	 */
	public synchronized void requestRedo(PaintMementoItem item) {
		memento = item;
		state = RenderCommand.REQUEST_REDO;

		while (state == RenderCommand.REQUEST_REDO) {
			drawView.requestRender();

			try {
				this.wait();
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Overwrites the whole canvas with the memento's pixels and syncs temp, so the next save is
	 * based on the restored image.
	 */
	private void restoreFromMemento(PaintMementoItem item, GL10 gl) {
		Rect rect = new Rect(0, 0, canvasWidth, canvasHeight);
		int w = rect.width();
		int h = rect.height();

		ByteBuffer buffer = item.getBuffer();
		int texId = createTexture(gl, buffer, w, h);
		// Draws the texture left bound by createTexture.
		drawLayerRect(rect, gl, true);

		gl.glDeleteTextures(1, new int[] { texId }, 0);
		drawMainToTemp(gl);
	}

	private void applyUndo(PaintMementoItem item, GL10 gl) {
		Rect rect = item.getBounds();
		int w = rect.right - rect.left;
		int h = rect.bottom - rect.top;

		ByteBuffer buffer = item.getBuffer();
		// The redo data must be read before the undo pixels replace that region.
		saveRedoRect(rect, gl);

		int texId = createTexture(gl, buffer, w, h);
		drawLayerRect(rect, gl, true);

		gl.glDeleteTextures(1, new int[] { texId }, 0);
		drawMainToTemp(gl);
	}

	private void applyRedo(PaintMementoItem item, GL10 gl) {
		Rect rect = item.getBounds();
		int w = rect.right - rect.left;
		int h = rect.bottom - rect.top;

		ByteBuffer buffer = item.getBuffer();
		int texId = createTexture(gl, buffer, w, h);
		drawLayerRect(rect, gl, true);

		gl.glDeleteTextures(1, new int[] { texId }, 0);
		drawMainToTemp(gl);
	}

	/**
	 * Draws the bound texture at rect into main. noBlend replaces the destination pixels, while
	 * blending composites over them.
	 */
	private void drawLayerRect(Rect rect, GL10 gl, boolean noBlend) {
		GL11ExtensionPack gl11ep = (GL11ExtensionPack) gl;

		gl11ep.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, mainFramebuffer);
		gl.glClear(0);

		if (noBlend) {
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ZERO);
		} else {
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		}

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glColor4f(1f, 1f, 1f, 1f);

		int w = rect.right - rect.left;
		int h = rect.bottom - rect.top;
		((GL11Ext) gl).glDrawTexfOES(rect.left, rect.top, 0.0f, w, h);
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}
	
	/**
	 * Draws one image item into the composite layer, rotated about its centre. The viewport and
	 * projection are switched to texture pixels for the draw and restored afterwards.
	 */
	private void drawImageItem(GL10 gl, int texId, ImageItem item) {
		FloatBuffer coords;

		if (npotSupported) {
		    coords = texCoords;
		} else {
	  	    float texWidth = item.getOriginalWidth();
		    float texHeight = item.getOriginalHeight();
		    
		    // Padded textures need coordinates that stop at the image edge. Example: 600×400 in
		    // 1024×512 uses u up to 0.586 and v up to 0.781.
		    if (GlUtil.isPowerOfTwo((int) texWidth) && GlUtil.isPowerOfTwo((int) texHeight)) {
		    	coords = texCoords;
		    } else {
		    	int uWidth = GlUtil.nextPowerOfTwo((int) texWidth);
			    int uHeight = GlUtil.nextPowerOfTwo((int) texHeight);

				float[] paddedCoords = new float[] { 
						0.0f, 0.0f,   
						0.0f, texHeight  / uHeight,    
						texWidth / uWidth, texHeight / uHeight,
						texWidth / uWidth, 0.0f};
			  
				final int bytesPerFloat = 4;
				ByteBuffer bb2 = ByteBuffer.allocateDirect(paddedCoords.length * bytesPerFloat);
				bb2.order(ByteOrder.nativeOrder());
				coords = bb2.asFloatBuffer();
				coords.put(paddedCoords);
			  
				coords.position(0);
		    }
		}

		gl.glViewport(0, 0, getTextureWidth(), getTextureHeight());
		// Acts on the projection matrix, which is the current matrix mode left by applyProjection.
		gl.glLoadIdentity();
		gl.glOrthof(0, getTextureWidth(), 0, getTextureHeight(), -1, 1);

		GL11ExtensionPack gl11ep = (GL11ExtensionPack) gl;
		gl11ep.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES,
				compositeFramebuffer);			
		gl.glClear(0);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texId);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glColor4f(1, 1, 1, 1);
		gl.glPushMatrix();
		
		float width = item.getWidth();
		float height = item.getHeight();
		
		// will apply rotation around center of bitmap
		gl.glTranslatef(item.getCenterLeft(), canvasHeight - item.getCenterTop(), 0.0f);
		
		// The angle is negated and the centre's y is flipped from canvas height, converting
		// top-down item coordinates into GL's bottom-up space.
		gl.glRotatef(-item.getRotationAngle(), 0.0f, 0.0f, 1.0f);
		// make pivot point to center of bitmap
		gl.glTranslatef(-(width / 2.0f), -(height / 2.0f), 0);

		quadVertices.put(0, 0);
		quadVertices.put(1, height);
		quadVertices.put(2, 0);
		quadVertices.put(3, 0);
		quadVertices.put(4, width);
		quadVertices.put(5, 0);
		quadVertices.put(6, width);
		quadVertices.put(7, height);

		quadVertices.position(0);
		
		gl.glVertexPointer(coordsPerVertex, GL10.GL_FLOAT, 0, quadVertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, coords);
		gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);		
		gl.glPopMatrix();

		// Restores the surface-unit projection that strokes rely on. The matrix mode is left as
		// MODELVIEW.
		applyProjection(gl);
	}

	/**
	 * The pivot is made relative to the current offset, and y is flipped to bottom-up, as is the
	 * vertical padding.
	 */
	public void updateViewTransform(final float scale, float pivotX, float pivotY, 
										 float dx, float dy, float pdx, float pdy)
	{	
		zoomTransform.setPivot(pivotX - zoomTransform.getOffsetX(), 
							   surfaceHeight - pivotY - zoomTransform.getOffsetY());
		zoomTransform.setScale(scale);		
		zoomTransform.setPadding(pdx, -pdy);

		drawView.requestRender();
	}
	
	/**
	 * Updates only the offset; the view is redrawn on the next render.
	 */
	public void panView(float x, float y) {
		zoomTransform.setOffset(x, y);
	}
	
	public void setClearColor(int clearColor) {
		this.clearColor[0] = Color.red(clearColor) / 255.0f;
		this.clearColor[1] = Color.green(clearColor) / 255.0f;
		this.clearColor[2] = Color.blue(clearColor) / 255.0f;
		// The window clear is fully transparent whatever alpha the given colour has.
		this.clearColor[3] = 0f;

		drawView.requestRender();
	}

	public void setCanvasSize(int width, int height) {
		this.canvasWidth = width;
		this.canvasHeight = height;
	}

	/**
	 * Converts a top-down pixel rect to bottom-up projection units. Example: texture height 2000
	 * and scale 1 turn top 100, bottom 300 into y 1700 to 1900.
	 */
	public void markDirty(Rect rect) {
		dirtyRect.set(rect.left * getScaleX(),
					  (getTextureHeight() - rect.bottom) * getScaleY(), 
					  rect.right * getScaleX(),
					  (getTextureHeight() - rect.top) * getScaleY());
	}

	/**
	 * The lock that DRAW_IMAGE_ITEM notifies when syncRequested is set.
	 */
	public Object getDrawLock() {
		return drawLock;
	}

	public boolean isSyncRequested() {
		return syncRequested;
	}

	public void setSyncRequested(boolean syncRequested) {
		this.syncRequested = syncRequested;
	}

	public void setOverlayEnabled(boolean enabled) {
		this.overlayEnabled = enabled;
	}
}
