/*
 * A custom view that draws a shared StampState: the background image at its origin, then the
 * scaled stamp centred on the last touch point, then black bands over everything outside the
 * image's rectangle. Touch events store the touch position in the state and request a redraw,
 * while setStampSize and loadStamp write size and bitmap into the state and redraw. The state
 * field must be assigned from outside before any of this has effect; while it is null, drawing
 * only clears the view.
 */
package com.pelmetia.stamp;

import core.StampState;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import listener.ButtonVisibilityListener;

public final class CanvasView extends View {
    /**
     * Default size in this view; setStampSize copies it into the state only if a state is already
     * attached, so a state assigned later keeps its own size.
     */
    public int stampSize = 100;
    public ButtonVisibilityListener buttonVisibilityListener;
    public StampState state;

    public CanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(attrs, "attrs");
    }

    public final int getStampSize() {
        return stampSize;
    }

    public final ButtonVisibilityListener getButtonVisibilityListener() {
        return buttonVisibilityListener;
    }

    public final void setButtonVisibilityListener(ButtonVisibilityListener buttonVisibilityListener) {
        this.buttonVisibilityListener = buttonVisibilityListener;
    }

    public final void setStampSize(int stampSize) {
        this.stampSize = stampSize;

        StampState localState = state;
        if (localState != null) {
            localState.size = stampSize;
        }

        invalidate();
    }

    /**
     * Decodes the drawable into the state's stamp and redraws; with no state it does nothing.
     */
    public final void loadStamp(int res) {
        StampState localState = state;
        if (localState != null) {
            localState.stamp = BitmapFactory.decodeResource(getResources(), res);
            invalidate();
        }
    }

    @Override
    public final boolean performClick() {
        return super.performClick();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        super.onDraw(canvas);

        if (state == null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        } else {
            // A local copy reads the field once, so the later drawing steps all see the same state
            // object.
            StampState localState = state;
            if (localState != null) {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                Point origin = localState.origin;
                canvas.drawBitmap(localState.image, origin.x, origin.y, null);

                Bitmap scaledStamp = localState.getScaledStamp();
                PointF touchPoint = localState.touchPoint;

                // With no stamp loaded or no touch yet, drawing stops here, so the black bands
                // outside the image are not painted either.
                if (scaledStamp == null || touchPoint == null) {
                    return;
                }

                // Integer halving centres the stamp: an 81x60 stamp touched at (200,150) is drawn
                // from (160,120).
                canvas.drawBitmap(scaledStamp,
                        touchPoint.x - scaledStamp.getWidth() / 2,
                        touchPoint.y - scaledStamp.getHeight() / 2,
                        null);

                Paint paint = new Paint();
                paint.setColor(Color.BLACK);

                Point bounds = localState.bounds;

                // Paint everything outside the image black
                canvas.drawRect(0, 0, bounds.x, origin.y, paint);
                canvas.drawRect(0, origin.y + localState.image.getHeight(), bounds.x, bounds.y, paint);
                canvas.drawRect(0, 0, origin.x, bounds.y, paint);
                canvas.drawRect(origin.x + localState.image.getWidth(), 0, bounds.x, bounds.y, paint);
            }
        }
    }
    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        Integer action = motionEvent != null ? motionEvent.getAction() : null;

        // Releasing the finger counts as a click, matching the performClick override above.
        if (action != null && action == MotionEvent.ACTION_UP) {
            super.performClick();
        }

        if (motionEvent != null) {
            StampState localState = state;
            if (localState != null) {
                // Every event type, including down and move, moves the stamp, so it follows the
                // finger while dragging.
                localState.touchPoint = new PointF(motionEvent.getX(), motionEvent.getY());
            }
        }

        invalidate();

        // Returning true for every event keeps this view receiving the rest of each gesture.
        return true;
    }
}
