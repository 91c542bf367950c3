/*
 * Draws the image through its own matrix. A new drawable or a size change resets the matrix to fit
 * the view centered, a pinch scales it around the focus point, and a single-finger drag moves it.
 * All three paths edit the same matrix field and push it with setImageMatrix. baseScale, recorded
 * at each fit, is the lowest zoom, and MAX_SCALE times it is the highest.
 */
package com.dallavan.baselib.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 双指缩放、单指拖动的图片；图片初始居中适配
 */
public class ZoomImageView extends ImageView {

    private static final float MAX_SCALE = 4f;
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float baseScale = 1f;
    private float lastX, lastY;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The image matrix only takes effect when the scale type is MATRIX.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float current = currentScale();
                float factor = detector.getScaleFactor();
                // The requested scale is clamped, and then factor is recomputed so the post-scale
                // lands exactly on the bound. Example: with base 1, current 3.5 and a gesture
                // factor of 1.5, the target of 5.25 is clamped to 4, so factor becomes 4/3.5.
                float target = Math.max(baseScale, Math.min(baseScale * MAX_SCALE, current * factor));
                factor = target / current;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitCenter();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitCenter();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Dragging is skipped during a pinch so the two gestures don't combine. The anchor is
        // updated on every event, so the first move after a down adds no jump.
        if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                setImageMatrix(matrix);
            }
            lastX = event.getX();
            lastY = event.getY();
        } else {
            // With more than one finger down, the anchor follows the first pointer.
            lastX = event.getX(0);
            lastY = event.getY(0);
        }
        return true;
    }

    private float currentScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        // Only the X scale entry is read, because setRectToRect with CENTER and postScale here
        // scale both axes equally.
        return values[Matrix.MSCALE_X];
    }

    private void fitCenter() {
        Drawable d = getDrawable();
        // matrix is still null if the ImageView constructor applies a src drawable before this
        // class's fields are set. A width of zero means the view is not laid out yet, and a
        // drawable without an intrinsic size cannot be fitted.
        if (matrix == null || d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        baseScale = currentScale();
        setImageMatrix(matrix);
    }
}
