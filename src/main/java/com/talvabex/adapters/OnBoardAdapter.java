/*
 * Inflates one layout per page from the fixed PAGES table and adds it to the pager, then removes
 * it when the pager releases it. The page count is the table's length, so adding a layout to PAGES
 * adds a page.
 */
package com.talvabex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.skillMap.onlineJobs.R;

/**
 * The three onboarding pages of the login screen: jobs, skill tests, then sign-in.
 */
public class OnBoardAdapter extends PagerAdapter {
    /**
     * The order here is the page order: position 0 inflates the first layout.
     */
    private static final int[] PAGES = {R.layout.onboard_page_jobs, R.layout.onboard_page_tests,
            R.layout.onboard_page_signin};

    private final Context context;

    public OnBoardAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return PAGES.length;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // attachToRoot is false so the container supplies the layout parameters while addView does
        // the attaching; returning the view lets isViewFromObject use identity.
        View page = LayoutInflater.from(context).inflate(PAGES[position], container, false);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
