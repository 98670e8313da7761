/*
 * Reads R.array.landing_options once and makes a centered TextView page for each entry after the
 * first, leaving out entry 0, the continue option. Each page's click reports that page's index in
 * the array to the LandingListener. The pager adds and removes these views directly.
 */
package com.talvabex.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.skillMap.onlineJobs.R;

/**
 * One banner page per promoted app (options 1 to 3 of R.array.landing_options); a tap chooses it.
 */
public class BannerAdapter extends PagerAdapter {
    private final Context context;
    private final LandingListener listener;
    private final String[] options;

    public BannerAdapter(Context context, LandingListener listener) {
        this.context = context;
        this.listener = listener;
        this.options = context.getResources().getStringArray(R.array.landing_options);
    }

    @Override
    public int getCount() {
        // Entry 0 is skipped, so an array of four entries gives three pages.
        return options.length - 1;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        TextView page = new TextView(context);
        // Page positions are shifted by one into the array: page 0 shows and reports entry 1, and
        // page 2 shows and reports entry 3.
        page.setText(options[position + 1]);
        page.setGravity(Gravity.CENTER);
        page.setTextSize(22);
        page.setOnClickListener(v -> listener.onLandingOption(position + 1));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself, so an identity check matches a view to its
        // object.
        return view == object;
    }
}
