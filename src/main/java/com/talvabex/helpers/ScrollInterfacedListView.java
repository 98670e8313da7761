/*
 * Installs its own OnScrollListener in every constructor and turns the list's scroll states into
 * two edge events for the ScrollListener given to setOnDetectScrollListener. A flag inside the
 * installed listener makes the events alternate, so each is reported once per movement. Touch
 * scrolling and flinging both count as moving.
 */
package com.talvabex.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A list that tells its {@link ScrollListener} when the user starts scrolling it and when the
 * scroll comes to rest (where, e.g., a list checks whether its end is reached).
 */
public class ScrollInterfacedListView extends ListView {
    public interface ScrollListener {
        void onScrollStarted();

        void onScrollStopped();
    }

    /**
     * While this is null, state changes are ignored entirely and the flag does not change either.
     */
    private ScrollListener scrollListener;

    public ScrollInterfacedListView(Context context) {
        super(context);
        init();
    }

    public ScrollInterfacedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScrollInterfacedListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // A later call to setOnScrollListener on this list would replace this listener and end the
        // events.
        setOnScrollListener(new OnScrollListener() {
            private boolean scrolling;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollListener == null) return;
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (scrolling) {
                        scrolling = false;
                        scrollListener.onScrollStopped();
                    }
                } else if (!scrolling) {
                    scrolling = true;
                    scrollListener.onScrollStarted();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public void setOnDetectScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }
}
