/*
 * A ScrollView subclass that adds no behaviour. Its three constructors only pass through to
 * ScrollView, so it can be built in code or inflated from XML, with or without a default style.
 */
package com.talvabex.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The vertical scroll view that holds a job's whole detail page (the detail screens show or hide
 * it as one block).
 */
public class DeepScrollView extends ScrollView {
    public DeepScrollView(Context context) {
        super(context);
    }

    public DeepScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeepScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
