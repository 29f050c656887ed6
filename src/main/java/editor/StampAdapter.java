/*
 * Shows the stamp ids as a list of fixed-size image views. The adapter builds each view in code,
 * and on bind it sets the image and a click handler that passes the stamp's id to the IntConsumer
 * given at construction. The list is read, never changed, here.
 */
package editor;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.function.IntConsumer;

/**
 * The stamp list: one image a stamp; a tap hands the stamp's drawable id on.
 */
public final class StampAdapter extends RecyclerView.Adapter<StampAdapter.Holder> {
    private final List<Integer> stamps;
    private final IntConsumer onChosen;

    public StampAdapter(List<Integer> stamps, IntConsumer onChosen) {
        this.stamps = stamps;
        this.onChosen = onChosen;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 48 dp in px, rounded: at density 2.75 that is 132 px a side.
        int size = Math.round(48 * parent.getResources().getDisplayMetrics().density);
        ImageView image = new ImageView(parent.getContext());
        // RecyclerView.LayoutParams gives every item the same square size, whatever the drawable's
        // own size.
        image.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new Holder(image);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Unboxing the Integer: a null entry in the list would throw NullPointerException here.
        int stamp = stamps.get(position);
        holder.image.setImageResource(stamp);
        // The lambda keeps this position's id, and each bind replaces the previous listener, so a
        // recycled view never sends an old stamp.
        holder.image.setOnClickListener(v -> onChosen.accept(stamp));
    }

    @Override
    public int getItemCount() {
        return stamps.size();
    }

    /**
     * Keeps the ImageView the holder was built with, so bind needs no lookup.
     */
    static final class Holder extends RecyclerView.ViewHolder {
        final ImageView image;

        Holder(ImageView image) {
            super(image);
            this.image = image;
        }
    }
}
