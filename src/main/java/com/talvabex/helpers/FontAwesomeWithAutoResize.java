package com.talvabex.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view for icon glyphs whose text shrinks (down to 8sp) until it fits on one line of its
 * width.
 */
public class FontAwesomeWithAutoResize extends AppCompatTextView {
    private static final float MIN_TEXT_SIZE_SP = 8f;

    public FontAwesomeWithAutoResize(Context context) {
        super(context);
    }

    public FontAwesomeWithAutoResize(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText(w);
    }

    private void fitText(int width) {
        int available = width - getPaddingLeft() - getPaddingRight();
        if (available <= 0 || getText() == null) return;
        float minPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        float size = getTextSize();
        while (size > minPx && getPaint().measureText(getText().toString()) > available) {
            size -= 1f;
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
