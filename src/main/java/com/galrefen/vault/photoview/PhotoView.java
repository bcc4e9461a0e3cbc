/*
 * Scales the whole view as the user pinches, around the view's pivot, which is its centre by
 * default, and keeps the scale clamped to the range of the two constants.
 */
package com.galrefen.vault.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that the user zooms with two fingers, between 1x and 4x.
 */
public class PhotoView extends AppCompatImageView {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    private final ScaleGestureDetector scaleDetector;
    /**
     * The current zoom. Each pinch step multiplies it by the detector's factor.
     */
    private float scale = MIN_SCALE;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Example: at 3.5, a factor of 1.2 gives 4.2, which is clamped to 4.
                setScale(Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor())));
                return true;
            }
        });
    }

    /**
     * Sets the zoom; 1 shows the whole picture.
     */
    public void setScale(float scale) {
        this.scale = scale;
        setScaleX(scale);
        setScaleY(scale);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Returning true claims ACTION_DOWN, so the view keeps getting the rest of the gesture for
        // the detector.
        return true;
    }
}
