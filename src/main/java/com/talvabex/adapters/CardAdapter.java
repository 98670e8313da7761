/*
 * Reads R.array.landing_options once and shows every entry, the continue option included, as a
 * padded TextView card in a RecyclerView. The cards are built in code, so the holder keeps no view
 * lookups. Binding only sets the text and a click listener that reports the card's position, which
 * equals the option's index in the array.
 */
package com.talvabex.adapters;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.skillMap.onlineJobs.R;

/**
 * One card per landing option (R.array.landing_options: continue, then the promoted apps); a tap
 * chooses it.
 */
public class CardAdapter extends RecyclerView.Adapter<CardAdapter.CardHolder> {
    private final Context context;
    private final LandingListener listener;
    private final String[] options;

    public CardAdapter(Context context, LandingListener listener) {
        this.context = context;
        this.listener = listener;
        this.options = context.getResources().getStringArray(R.array.landing_options);
    }

    static class CardHolder extends RecyclerView.ViewHolder {
        CardHolder(TextView view) {
            super(view);
        }
    }

    @NonNull
    @Override
    public CardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView card = new TextView(context);
        // Converts 16 dp to pixels: at a density of 2.0 the padding is 32 px, and at 1.5 it is 24
        // px.
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        card.setPadding(padding, padding, padding, padding);
        card.setTextSize(18);
        return new CardHolder(card);
    }

    @Override
    public void onBindViewHolder(@NonNull CardHolder holder, int position) {
        ((TextView) holder.itemView).setText(options[position]);
        // The position is read from the holder when the card is tapped, not captured at bind time,
        // so it reflects where the card is at that moment.
        holder.itemView.setOnClickListener(v -> listener.onLandingOption(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return options.length;
    }
}
