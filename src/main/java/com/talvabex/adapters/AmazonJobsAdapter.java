/*
 * Binds each JobListItem to a card inflated from item_amazon_product. The image loads from
 * getProductImageUrl through a Volley ImageLoader, and the price text shows as given. The click
 * listener starts SkillMapJobWebView with the product URL and a "product page" title. One
 * ImageLoader, with its BitmapCache, is shared by every instance of this adapter, so bitmaps
 * fetched for one list can be reused by later ones.
 */
package com.talvabex.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.skillMap.onlineJobs.R;
import com.talvabex.activities.SkillMapJobWebView;
import com.talvabex.base.BaseActivity;
import com.talvabex.models.JobListItem;
import com.talvabex.util.BitmapCache;

import java.util.List;

/**
 * The horizontal row of products under a job's details: each card shows the product's image and
 * price, and a tap opens the product page in the in-app web view. The list is the caller's; it
 * fills it and calls notifyDataSetChanged.
 */
public class AmazonJobsAdapter extends RecyclerView.Adapter<AmazonJobsAdapter.ProductHolder> {
    /**
     * Static so that every adapter instance uses one loader and one cache; sharedImageLoader
     * creates it lazily on the first bind.
     */
    private static ImageLoader imageLoader;

    private final List<JobListItem> items;
    private final Context context;

    public AmazonJobsAdapter(List<JobListItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    /**
     * Synchronized so two callers can't each create a loader on first use; the first caller's
     * context supplies the request queue that all later binds use.
     */
    private static synchronized ImageLoader sharedImageLoader(Context context) {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(BaseActivity.getRequestQueue(context), new BitmapCache());
        }
        return imageLoader;
    }

    /**
     * Holds a card's image and price views, found once when the card is created, so binding
     * doesn't search for them again.
     */
    static class ProductHolder extends RecyclerView.ViewHolder {
        final NetworkImageView image;
        final TextView price;

        ProductHolder(View view) {
            super(view);
            image = view.findViewById(R.id.productImage);
            price = view.findViewById(R.id.productPrice);
        }
    }

    @NonNull
    @Override
    public ProductHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ProductHolder(LayoutInflater.from(context).inflate(R.layout.item_amazon_product, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ProductHolder holder, int position) {
        final JobListItem item = items.get(position);
        holder.image.setImageUrl(item.getProductImageUrl(), sharedImageLoader(context));
        holder.price.setText(item.getProductPrice());
        holder.itemView.setOnClickListener(v -> {
            // A tap on a product whose URL is null or empty does nothing.
            if (TextUtils.isEmpty(item.getProductUrl())) return;
            Intent intent = new Intent(context, SkillMapJobWebView.class);
            intent.putExtra("originalUrl", item.getProductUrl());
            intent.putExtra("header_title", context.getString(R.string.product_page));
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
