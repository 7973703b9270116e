/*
 * Paints frames on a SurfaceView from the caller's thread. Draw(Bitmap, long) accepts a frame only
 * if its timestamp is not older than the last one, stores it as the shared bitmap, writes it to a
 * PNG if a screenshot was requested, then paints it on a locked canvas. updateMatrix scales that
 * bitmap to cover the view, applies a zoom factor and a pan offset clamped to the view borders,
 * and derives a second matrix for an optional overlay bitmap. screenShot only arms a request,
 * which the next accepted frame carries out. Touch input reaches the caller as a single-tap
 * callback.
 */
package com.pritabex.lima.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnFocusChangeListener;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.common.MediaScanner;

import java.io.FileOutputStream;

public class DrawSurfaceView extends SurfaceView implements SurfaceHolder.Callback, OnFocusChangeListener {
    public interface ICapturedListener {
        void onCaptureCompleted(String filePath);
    }

    public interface IGestureListener {
        void onSingleTap();
    }

    private static final boolean flagTrue = true;
    private static final boolean flagFalse = false;
    private static final float maxZoomScale = 2;
    private boolean zoomEnabled = flagTrue;

    private SurfaceHolder holder;

    private Bitmap sharedBitmap = null;
    private Bitmap overlayBitmap = null;
    private Matrix drawMatrix = null;
    private Matrix overlayMatrix = null;

    private float fitScale = -1.0f;
    /**
     * Starts at 1.2, so frames show 20% beyond the covering fit until a double tap or
     * setUseZoomFeature(false) resets it to 1.
     */
    private float zoomScale = 1.2f;
    private float baseZoomScale = 1.0f;
    private float offsetX = 0.0f;
    private float offsetY = 0.0f;

    private boolean drawing = flagFalse;
    /**
     * Timestamp of the last accepted frame. Draw skips frames stamped earlier, and resetImageIndex
     * sets it back to 0.
     */
    private long lastDrawTime = 0;

    private int maxWidth = 0;
    private int maxHeight = 0;
    private boolean screenShotPending;
    private String screenShotPath;

    private ICapturedListener capturedListener;
    private GestureDetector gestureDetector;
    private boolean surfaceInit = flagFalse;

    private IGestureListener gestureListener = null;
    private GestureDetector.SimpleOnGestureListener gestureListenerAdapter = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Resets both zoom values to 1, so the next updateMatrix draws at the plain covering
            // fit.
            zoomScale = baseZoomScale = 1.0f;
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Scroll distances are the previous position minus the current one, so subtracting
            // them makes the image follow the finger. updateMatrix clamps the result.
            offsetX -= distanceX;
            offsetY -= distanceY;
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (gestureListener != null)
                gestureListener.onSingleTap();
            return false;
        }
    };

    public DrawSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        holder = getHolder();
        holder.addCallback(this);

        drawMatrix = new Matrix();
        overlayMatrix = new Matrix();

        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnFocusChangeListener(this);
    }

    private void saveBitmap(Bitmap bitmap, String filepath) {
        // A null or empty path returns before the try, so the finally block does not run and the
        // request stays armed for later frames.
        if (TextUtils.isEmpty(filepath))
            return;
        try {
            FileOutputStream os = new FileOutputStream(filepath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.flush();
            os.close();

            // Only paths containing Pictures get a media scan and the capture callback; any other
            // path is just written.
            if (filepath.contains("Pictures")) {
                MediaScanner instance = MediaScanner.newInstance(DashcamApplication.getContext());
                instance.mediaScanning("file://" + filepath);

                if (capturedListener != null)
                    capturedListener.onCaptureCompleted(filepath);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Clearing the request in finally means a failed write is not retried on the next
            // frame.
            screenShotPending = false;
            screenShotPath = null;
        }
    }

    private void updateMatrix() {
        if (sharedBitmap == null) return;

        float viewWidth = getWidth();
        float viewHeight = getHeight();

        float bmpWidth = sharedBitmap.getWidth();
        float bmpHeight = sharedBitmap.getHeight();

        // scale at which the bitmap fills the whole view
        if (fitScale <= 0) {
            // Computed once and then kept. Taking the larger ratio makes the bitmap cover the view
            // and spill over on one axis. Example: a 1080x720 view and a 1920x1080 bitmap give sx
            // 0.5625, sy 0.667, so fitScale is 0.667. A zero-size view yields 0, so the value is
            // recomputed on a later call.
            float sx = viewWidth / bmpWidth;
            float sy = viewHeight / bmpHeight;
            fitScale = Math.max(sx, sy);
        }

        // apply the zoom on top of the fit scale
        float scale = fitScale * zoomScale;
        drawMatrix.setScale(scale, scale, 0, 0);

        float currentBitmapWidth = bmpWidth * scale;
        float currentBitmapHeight = bmpHeight * scale;

        float modifyOffsetX = offsetX;
        float modifyOffsetY = offsetY;
        float accX = modifyOffsetX + currentBitmapWidth;
        float accY = modifyOffsetY + currentBitmapHeight;

        // pull the offset back so no gap opens at the view borders
        if (modifyOffsetX > 0 && accX > viewWidth) {
            // With zoom 1.2 the example bitmap is 1536 wide. An offsetX of 100 gives accX 1636 and
            // diff 556, so the offset drops by min(556, 100) to 0 and the left edge never leaves
            // the view's left border.
            float diff = accX - viewWidth;
            modifyOffsetX -= Math.min(diff, modifyOffsetX);
        } else if (modifyOffsetX < 0 && accX < viewWidth) {
            // An offsetX of -600 gives accX 936 and diff 144, so the offset rises to -456 and the
            // right edge meets the view's right border.
            float diff = viewWidth - accX;
            modifyOffsetX += Math.min(Math.abs(modifyOffsetX), diff);
        }
        if (modifyOffsetY > 0 && accY > viewHeight) {
            float diff = accY - viewHeight;
            modifyOffsetY -= Math.min(diff, modifyOffsetY);
        } else if (modifyOffsetY < 0 && accY < viewHeight) {
            float diff = viewHeight - accY;
            modifyOffsetY += Math.min(Math.abs(modifyOffsetY), diff);
        }

        // center the bitmap when it is smaller than the view
        if (currentBitmapWidth < viewWidth) {
            // Centering overrides the clamped pan, so a bitmap narrower or shorter than the view
            // cannot be moved on that axis.
            modifyOffsetX = (viewWidth - currentBitmapWidth) / 2f;
        }
        if (currentBitmapHeight < viewHeight) {
            modifyOffsetY = (viewHeight - currentBitmapHeight) / 2f;
        }

        // Writing the clamped values back makes later scroll deltas start from the position
        // actually shown.
        offsetX = modifyOffsetX;
        offsetY = modifyOffsetY;

        drawMatrix.postTranslate(offsetX, offsetY);

        // overlay uses the same translation, scaled by the zoom only
        float[] matrixValue = new float[9];
        drawMatrix.getValues(matrixValue);

        matrixValue[0] = zoomScale;      // x scale
        matrixValue[4] = zoomScale;      // y scale

        // The overlay keeps the clamped translation but is not multiplied by fitScale, so it is
        // drawn at its own pixel size times the zoom.
        overlayMatrix.setValues(matrixValue);
    }

    public void Draw(Bitmap bitmap, long timestamp) {
        // A call made while the flag is set is dropped, not queued.
        if (drawing) return;
        // Equal timestamps are accepted. Older ones are ignored until resetImageIndex sets
        // lastDrawTime back to 0.
        if (lastDrawTime <= timestamp) {
            drawing = flagTrue;
            lastDrawTime = timestamp;
            Canvas canvas = null;

            try {
                canvas = holder.lockCanvas();
                synchronized (holder) {
                    changeSharingBackBitmap(bitmap);
                    if (screenShotPending) {
                        // The screenshot comes from the incoming frame before any scaling, so it
                        // has the frame's own size rather than the view's.
                        saveBitmap(bitmap, screenShotPath);
                    }
                    Draw(canvas);
                }
            } catch (Exception e) {
            } finally {
                // Any exception is dropped. This block still posts a locked canvas and clears the
                // flag, so the next frame can draw.
                if (canvas != null)
                    holder.unlockCanvasAndPost(canvas);
                drawing = flagFalse;
            }


        }
    }

    @Override
    protected void onDraw(Canvas canvas) {  // dummy override for not draw on UI Thread
    }

    protected void Draw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);

        updateMatrix();

        synchronized (drawMatrix) {

            canvas.drawBitmap(sharedBitmap, drawMatrix, null);

            if (overlayBitmap != null) {
                canvas.drawBitmap(overlayBitmap, overlayMatrix, null);
            }

        }

    }

    /**
     * A null frame keeps the current bitmap. Otherwise the previous bitmap is recycled before the
     * result of Bitmap.createBitmap for the new frame replaces it.
     */
    public void changeSharingBackBitmap(Bitmap backBitmap) {
        if (backBitmap == null)
            return;

        if (sharedBitmap != null) {
            sharedBitmap.recycle();
            sharedBitmap = null;
        }

        sharedBitmap = Bitmap.createBitmap(backBitmap);
    }

    public Rect getBitmapSize() {
        if (sharedBitmap != null)
            return new Rect(0, 0, sharedBitmap.getWidth(), sharedBitmap.getHeight());
        return null;
    }

    /**
     * This is the size at the covering fit without zoom. Before the first updateMatrix, fitScale
     * is -1, so both extents come out negative.
     */
    public RectF getFullBitmapSize() {
        if (sharedBitmap != null)
            return new RectF(0, 0, sharedBitmap.getWidth() * fitScale, sharedBitmap.getHeight() * fitScale);
        return null;
    }

    public boolean isSurfaceInit() {
        return surfaceInit;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // A cap of 0 means no cap. Otherwise the offered size is lowered and its mode kept; for
        // example, 1080 AT_MOST with maxWidth 640 becomes 640 AT_MOST.
        if (maxWidth > 0 && maxWidth < width) {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, widthMode);
        }

        if (maxHeight > 0 && maxHeight < height) {
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, heightMode);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each touch-down goes straight to onSingleTapConfirmed, so the single-tap callback fires
        // on press without waiting to rule out a double tap. Returning true consumes every touch
        // event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            gestureListenerAdapter.onSingleTapConfirmed(event);
        }
        return true;
    }

    public void resetImageIndex() {
        lastDrawTime = 0;
    }

    public void screenShot(String filename) {
        screenShotPending = true;
        screenShotPath = filename;
    }

    public void setICapturedListener(ICapturedListener capturedListener) {
        this.capturedListener = capturedListener;
    }

    public void setMaxHeight(int height) {
        maxHeight = height;
    }

    public void setMaxWidth(int width) {
        maxWidth = width;
    }

    public void setOnGestureListener(IGestureListener l) {
        gestureListener = l;
    }

    public void setOverlayBitmap(Bitmap bmp) {
        overlayBitmap = bmp;
    }

    public void setUseZoomFeature(boolean flag) {
        zoomEnabled = flag;
        // Turning zoom off resets the scale to 1; turning it back on leaves it at 1.
        if (!flag) {
            baseZoomScale = zoomScale = 1.0f;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        // A blank bitmap the size of the view is created only when no frame has arrived yet, so
        // getBitmapSize returns non-null after creation.
        if (sharedBitmap == null) {
            sharedBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        }

        surfaceInit = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}
