package com.talvabex.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.skillMap.onlineJobs.R;
import com.talvabex.base.BaseActivity;
import com.talvabex.models.JobListItem;
import com.talvabex.util.BitmapCache;

import java.util.List;

/**
 * The product strip under a job's details: each product's image and price; a tap opens its page.
 * It shows the very list it is given.
 */
public class AmazonJobsAdapter extends RecyclerView.Adapter<AmazonJobsAdapter.ProductHolder> {
    private final List<JobListItem> products;
    private final Context context;
    private final ImageLoader imageLoader;

    public AmazonJobsAdapter(List<JobListItem> products, Context context) {
        this.products = products;
        this.context = context;
        this.imageLoader = new ImageLoader(BaseActivity.getRequestQueue(context), new BitmapCache());
    }

    static class ProductHolder extends RecyclerView.ViewHolder {
        final NetworkImageView image;
        final TextView price;

        ProductHolder(View view) {
            super(view);
            image = view.findViewById(R.id.productImage);
            price = view.findViewById(R.id.productPrice);
        }
    }

    @Override
    public ProductHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProductHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_amazon_product, parent, false));
    }

    @Override
    public void onBindViewHolder(ProductHolder holder, int position) {
        final JobListItem product = products.get(position);
        holder.image.setImageUrl(product.getProductImageUrl(), imageLoader);
        holder.price.setText(product.getProductPrice());
        holder.itemView.setOnClickListener(v -> {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(product.getProductUrl())));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public int getItemCount() {
        return products.size();
    }
}
