/*
 * TextureView that fits video of a set height-to-width ratio into the view. One-finger drags pan
 * the picture, two-finger pinches zoom it between 1x and 2x, a double tap resets the zoom, and
 * confirmed single taps go to an outside listener. Touch events feed the two gesture detectors,
 * which change zoom or the offsets and then call applyTransform. applyTransform rebuilds the
 * scale-and-translate matrix and clamps the offsets so the picture never leaves a gap at a view
 * edge. computeFitMode depends on the view size, so onSizeChanged and setScreenRatio both rerun it
 * before applying the transform.
 */
package com.pritabex.lima.common.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;

public class VideoTextureView extends TextureView {

    private enum FitMode { X, Y }

    // 화면 프레임 비율 (기본 4:3)
    private float screenRatio = 0.75f;

    // 확대/축소 비율
    private float zoom = 1.0f;

    // 터치 다운 위치 및 화면의 이동 거리
    private Point downPoint = new Point(0, 0);
    /**
     * Pixel translation applied after scaling; applyTransform overwrites it whenever it falls
     * outside the allowed range.
     */
    private int offsetX = 0;
    private int offsetY = 0;

    private int viewWidth = 0;
    private int viewHeight = 0;
    /**
     * Picks the axis that takes the zoom factor directly; the other axis is scaled by zoom times
     * fitScale so the picture keeps its ratio.
     */
    private FitMode fitMode = FitMode.X;
    private float fitScale = 1.0f;

    // 싱글 탭 이벤트 처리
    private GestureDetector.SimpleOnGestureListener tapListener = null;

    private ScaleGestureDetector scaleDetector;
    private ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scale = detector.getScaleFactor();
            // The zoom is clamped to the range 1..2; at zoom 1.8 a pinch factor of 1.2 would give
            // 2.16, which becomes 2.0.
            zoom = Math.max(1.0f, Math.min(2.0f, zoom * scale));
            applyTransform();
            return true;
        }
    };

    private GestureDetector gestureDetector;
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            zoom = 1.0f;
            applyTransform();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Scroll distances are the previous position minus the current one, so subtracting
            // them moves the picture with the finger.
            offsetX -= distanceX;
            offsetY -= distanceY;
            applyTransform();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent ev) {
            if(tapListener != null)
                return tapListener.onSingleTapConfirmed(ev);
            else
                return false;
        }
    };

    public VideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, scaleListener);
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    /**
     * For a 1080x1920 view at ratio 0.75, 1.78 > 0.75 selects X with fitScale 1080 * 0.75 / 1920 =
     * 0.421875, so the picture is 1080 wide and 810 high. For a 1920x1080 view, 0.5625 selects Y
     * with fitScale 0.75, so the picture is 1440 wide and 1080 high.
     */
    private void computeFitMode() {
        if(viewHeight / (float)viewWidth > screenRatio) {
            fitMode = FitMode.X;
            fitScale = viewWidth * screenRatio / (float)viewHeight;
        } else {
            fitMode = FitMode.Y;
            fitScale = viewHeight / screenRatio / (float)viewWidth;
        }
    }

    private void applyTransform() {
        float kx = 0, ky = 0;

        if(fitMode == FitMode.X) {
            kx = zoom;
            ky = kx * fitScale;
        } else if(fitMode == FitMode.Y) {
            ky = zoom;
            kx = ky * fitScale;
        } else {
            return;
        }

        // The scale pivot is the view center; left/right and top/bottom are the halves of the
        // scaled size on each side of that pivot.
        int px = viewWidth / 2;
        int py = viewHeight / 2;
        int lx = (int) (viewWidth * kx);
        int ly = (int) (viewHeight * ky);

        float fx = px / (float) viewWidth;
        float fy = py / (float) viewHeight;
        int left = (int) (lx * fx);
        int right = lx - left;
        int top = (int) (ly * fy);
        int bottom = ly - top;

        // When the scaled picture is shorter than the view, the offset is forced to the rounding
        // difference of its halves (0 or 1), which keeps it centered. Otherwise the offset is
        // limited so the top and bottom edges never move inside the view.
        if(ly < viewHeight) {
            offsetY = bottom - top;
        } else {
            int edgeTop = (int) (viewHeight * fy);
            int edgeBottom = viewHeight - edgeTop;

            if(edgeTop > top - offsetY) {
                offsetY = top - edgeTop;
            } else if(edgeBottom > bottom + offsetY) {
                offsetY = edgeBottom - bottom;
            }
        }

        // Example: a 1080 px wide view at zoom 2 in X mode gives lx 2160, left 1080 and edgeLeft
        // 540, so offsetX is kept within -540..540.
        if(lx < viewWidth) {
            offsetX = right - left;
        } else {
            int edgeLeft = (int) (viewWidth * fx);
            int edgeRight = viewWidth - edgeLeft;

            if(edgeLeft > left - offsetX) {
                offsetX = left - edgeLeft;
            } else if(edgeRight > right + offsetX) {
                offsetX = edgeRight - right;
            }
        }

        // The picture is scaled about the view center first, then translated by the clamped
        // offsets.
        Matrix matrix = new Matrix();
        matrix.setScale(kx, ky, px, py);
        matrix.postTranslate(offsetX, offsetY);
        setTransform(matrix);
    }
    /**
     * Recomputes the fit for the new size; the current zoom and pan are kept but clamped again
     * against the new bounds.
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = w;
        viewHeight = h;

        computeFitMode();
        applyTransform();
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only one-pointer events reach the pan and tap detector, and only two-pointer events
        // reach the pinch detector.
        if(event.getPointerCount() == 1) {
            gestureDetector.onTouchEvent(event);
        } else if(event.getPointerCount() == 2) {
            scaleDetector.onTouchEvent(event);
        }

        // Returning true on ACTION_DOWN is what makes the view receive the rest of the gesture;
        // every other event returns false.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downPoint.set((int) event.getX(), (int) event.getY());
            return true;
        }

        return false;
    }

    /**
     * The ratio is height over width, such as 0.75 for 4:3 or 0.5625 for 16:9.
     */
    public void setScreenRatio(float ratio) {
        screenRatio = ratio;

        computeFitMode();
        applyTransform();
    }

    /**
     * Only the listener's onSingleTapConfirmed is called, and its return value becomes the
     * detector's result.
     */
    public void setTapListener(GestureDetector.SimpleOnGestureListener listener) {
        tapListener = listener;
    }
}
