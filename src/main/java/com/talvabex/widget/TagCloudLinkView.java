/*
 * Places tag chips from left to right and wraps to a new row when the next chip would pass the
 * inner width. onMeasure runs the wrapping pass to size the view, and onLayout runs it again to
 * place the children. drawTags builds one child per tag, so the child order matches the list order
 * that the tap handlers look up with indexOf. Callers share the tag list through getTags and
 * setTags; it is never copied.
 */
package com.talvabex.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvabex.ui.Tag;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows tags as chips that wrap onto new lines. A tap on a chip reports it to the select
 * listener; when a delete listener is set, each chip also shows a "×" that removes it from the
 * view's list and reports it. Changes to the list show after drawTags().
 */
public class TagCloudLinkView extends ViewGroup {

    public interface TagSelectListener {
        void onTagSelected(Tag tag, int position);
    }

    public interface TagDeleteListener {
        void onTagDeleted(Tag tag, int position);
    }

    private static final String DEFAULT_TEXT_COLOR = "#FFFFFF";
    private static final String DEFAULT_BACKGROUND_COLOR = "#009688";

    private List<Tag> tags = new ArrayList<>();
    private TagSelectListener selectListener;
    private TagDeleteListener deleteListener;
    /**
     * Gap in pixels between chips in a row and between rows, set to six dp.
     */
    private final int spacing;

    public TagCloudLinkView(Context context) {
        this(context, null);
    }

    public TagCloudLinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = dp(6);
    }

    public List<Tag> getTags() {
        return tags;
    }

    public void setTags(List<Tag> tags) {
        // Stores the caller's list itself, so later changes to it, or to getTags(), change what
        // drawTags shows; null becomes an empty list.
        this.tags = tags == null ? new ArrayList<Tag>() : tags;
    }

    public void addTag(Tag tag) {
        tags.add(tag);
    }

    public void setOnTagSelectListener(TagSelectListener listener) {
        selectListener = listener;
    }

    public void setOnTagDeleteListener(TagDeleteListener listener) {
        deleteListener = listener;
    }

    /** Rebuilds the chips from the tag list. */
    public void drawTags() {
        // Old chips are removed first, so each call leaves exactly one child per tag.
        removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            addView(chip(tags.get(i)));
        }
        requestLayout();
    }

    private View chip(final Tag tag) {
        LinearLayout chip = new LinearLayout(getContext());
        chip.setOrientation(LinearLayout.HORIZONTAL);
        chip.setGravity(Gravity.CENTER_VERTICAL);
        chip.setPadding(dp(10), dp(4), dp(10), dp(4));
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(14));
        // A background that is empty or that Color.parseColor rejects falls back to the default;
        // see color().
        background.setColor(color(tag.getBackgroundColor(), DEFAULT_BACKGROUND_COLOR));
        chip.setBackground(background);

        int textColor = color(tag.getTextColor(), DEFAULT_TEXT_COLOR);
        TextView text = new TextView(getContext());
        text.setText(tag.getText());
        text.setTextColor(textColor);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        chip.addView(text);
        chip.setOnClickListener(v -> {
            // The position is looked up at tap time instead of being captured, because deletions
            // shift the indices. A tag that is no longer in the list gives -1 and is ignored, and
            // with equal duplicate tags the first match's position is reported.
            int position = tags.indexOf(tag);
            if (selectListener != null && position >= 0) selectListener.onTagSelected(tag, position);
        });

        // The delete mark is added only if a delete listener was set before drawTags; a listener
        // set later needs another drawTags.
        if (deleteListener != null) {
            TextView delete = new TextView(getContext());
            delete.setText("\u00D7");
            delete.setTextColor(textColor);
            delete.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            delete.setPadding(dp(8), 0, 0, 0);
            delete.setOnClickListener(v -> {
                int position = tags.indexOf(tag);
                if (position < 0) return;
                // Removal and redraw happen before the listener runs, so the listener sees the
                // list without the tag and gets the position the tag used to have.
                tags.remove(position);
                drawTags();
                deleteListener.onTagDeleted(tag, position);
            });
            chip.addView(delete);
        }
        return chip;
    }

    /**
     * An empty value uses the fallback, and so does a value that Color.parseColor rejects, so the
     * fallback must itself parse.
     */
    private static int color(String value, String fallback) {
        try {
            return Color.parseColor(TextUtils.isEmpty(value) ? fallback : value);
        } catch (IllegalArgumentException e) {
            return Color.parseColor(fallback);
        }
    }

    /**
     * Converts dp to pixels for this display and truncates the result; at density 2, dp(6) gives
     * 12.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // An unspecified width means there is no wrapping limit; otherwise the limit is the inner
        // width after padding.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, rowHeight = 0, usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each chip may be at most the inner width, clamped at zero when padding is larger
            // than the width, and its height is unlimited.
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(maxWidth, 0),
                    maxWidth == Integer.MAX_VALUE ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // A chip starts a new row when it would overflow, except when it is first in its row,
            // so an oversized chip gets a row to itself. Example: with maxWidth 300, spacing 12
            // and chips 150 and 160 wide, the second starts at x 162 and ends at 322, which is
            // over 300, so it wraps.
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            x += w + spacing;
            // x already holds a trailing spacing, which is subtracted here to get the row's true
            // right edge.
            usedWidth = Math.max(usedWidth, x - spacing);
            rowHeight = Math.max(rowHeight, h);
        }
        // An exact width is used as given; otherwise the widest row plus padding is used, and
        // resolveSize caps it under AT_MOST.
        int width = widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec)
                : usedWidth + getPaddingLeft() + getPaddingRight();
        // Height is the top of the last row plus its tallest chip; with no children it is only the
        // padding.
        int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Repeats the onMeasure wrap rule on the final width, so rows break at the same chips; the
        // two loops must be changed together.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
