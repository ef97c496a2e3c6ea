/*
 * Fits one line of text into the view's width by stepping the size down one pixel at a time. It
 * starts from the size set at inflation and stops at an 8sp floor.
 */
package com.privavo.slsend.common.widgets.autofitTextView;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text size until the text fits its width.
 */
public class AutoFitTextView extends TextView {
    private static final float MIN_TEXT_SIZE = 8;
    private float maxTextSize;

    public AutoFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The inflated size is the ceiling; refit never goes above it, so shorter text grows back
        // only up to this size.
        maxTextSize = getTextSize();
    }

    private void refit(int width) {
        int available = width - getPaddingLeft() - getPaddingRight();
        // Before layout the width is 0, so fitting waits for onSizeChanged.
        if (available <= 0) {
            return;
        }
        // Measures with a copy of the paint, so the view's own paint is not changed during the
        // loop.
        Paint paint = new Paint(getPaint());
        float size = maxTextSize;
        float min = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE, getResources().getDisplayMetrics());
        paint.setTextSize(size);
        // Example: with a maximum of 40px, 200px available and text measuring 250px at 40px, width
        // scales roughly with size, so the loop ends near 32px.
        while (size > min && paint.measureText(getText().toString()) > available) {
            size -= 1;
            paint.setTextSize(size);
        }
        // Set in pixels because the loop works in pixels.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // When the superclass constructor sets text, the width is still 0, so refit returns before
        // maxTextSize has been read.
        refit(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Changes to height alone skip refitting.
        if (w != oldw) {
            refit(w);
        }
    }
}
