/*
 * A NetworkImageView subclass with no added behaviour. Both constructors only pass through to the
 * parent, so it can be built in code or inflated from XML.
 */
package com.talvabex.helpers;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * An image view that loads its picture from a URL through Volley's ImageLoader.
 */
public class FeedImageView extends NetworkImageView {
    public FeedImageView(Context context) {
        super(context);
    }

    public FeedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
