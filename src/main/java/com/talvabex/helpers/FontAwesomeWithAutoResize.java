/*
 * Every constructor calls init, which loads the icon typeface once into a static field shared by
 * all instances and applies it. Size changes and text changes both call fitText. fitText measures
 * the current text with the current paint; if the text is wider than the room between the compound
 * paddings, it lowers the size in proportion, but not below 8sp. fitText only ever lowers the
 * size.
 */
package com.talvabex.helpers;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view that shows an icon glyph in the app's icon font (assets/fontawesome-webfont.ttf)
 * and shrinks its text size so that the glyph fits the view's width.
 */
public class FontAwesomeWithAutoResize extends AppCompatTextView {
    private static final String FONT_ASSET = "fontawesome-webfont.ttf";
    private static final float MIN_TEXT_SIZE_SP = 8f;
    /**
     * Read from assets by the first view and reused by every later view for as long as the class
     * stays loaded.
     */
    private static Typeface iconFont;

    public FontAwesomeWithAutoResize(Context context) {
        super(context);
        init(context);
    }

    public FontAwesomeWithAutoResize(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FontAwesomeWithAutoResize(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        if (iconFont == null) {
            iconFont = Typeface.createFromAsset(context.getApplicationContext().getAssets(), FONT_ASSET);
        }
        setTypeface(iconFont);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText(w);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // getWidth is 0 before the first layout, so fitText returns early here, and text set
        // during inflation is fitted later by onSizeChanged.
        fitText(getWidth());
    }

    /** Scales the text size down until the text fits the given width (never below 8sp). */
    private void fitText(int width) {
        // Compound paddings include the padding and any compound drawables on each side, so
        // available is the width left for the glyph itself.
        int available = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        CharSequence text = getText();
        if (available <= 0 || text == null || text.length() == 0) {
            return;
        }
        float textWidth = getPaint().measureText(text.toString());
        if (textWidth <= available) {
            return;
        }
        float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        // Scaling is proportional. A 40px glyph that measures 120px with 90px of room becomes
        // 40*90/120 = 30px, unless 8sp converted to pixels is larger.
        float size = Math.max(minSize, getTextSize() * available / textWidth);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
