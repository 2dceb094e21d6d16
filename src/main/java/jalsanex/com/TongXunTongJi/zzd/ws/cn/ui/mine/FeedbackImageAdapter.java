/*
 * Shows the images chosen for a feedback report in a RecyclerView. It reads
 * FeedbackActivity.selectedImages and maxImages directly on every call rather than keeping its own
 * copy. Positions below the list size bind an image with a remove button. One more position,
 * present only while the list is below maxImages, binds an add-image cell whose click goes to the
 * activity's picker rationale. Every cell is built in code as one square frame layout, so the same
 * holder may be rebound as either kind.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import androidx.recyclerview.widget.RecyclerView;

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.adapter.CompositeClickListener;

public final class FeedbackImageAdapter extends RecyclerView.Adapter {
    /**
     * The shared state source: the item count and the bound Uris both come from this activity's
     * fields.
     */
    public final FeedbackActivity activity;

    public FeedbackImageAdapter(FeedbackActivity feedbackActivity) {
        this.activity = feedbackActivity;
    }

    @Override
    public final int getItemCount() {
        FeedbackActivity feedbackActivity = this.activity;
        // One extra cell for the "add image" button while below the limit
        if (feedbackActivity.selectedImages.size() < feedbackActivity.maxImages) {
            // Example with maxImages 3: two images give 3 cells (two images plus the add cell),
            // while three images give 3 cells and no add cell.
            return feedbackActivity.selectedImages.size() + 1;
        }
        return feedbackActivity.selectedImages.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FeedbackImageViewHolder feedbackImageViewHolder = (FeedbackImageViewHolder) holder;
        FeedbackActivity feedbackActivity = this.activity;
        // getItemCount adds at most one extra cell, so position equal to the list size is the only
        // non-image position.
        boolean isImage = position < feedbackActivity.selectedImages.size();
        ImageView imageView = feedbackImageViewHolder.imageView;
        ImageView imageView2 = feedbackImageViewHolder.removeButton;
        if (isImage) {
            Uri uri = (Uri) feedbackActivity.selectedImages.get(position);
            float f = feedbackImageViewHolder.itemView.getResources().getDisplayMetrics().density;
            // A 12 dp corner radius converted to pixels. At density 2.0 this is 24 px, and the int
            // cast drops any fraction.
            int radius = (int) (((float) 12) * f);
            // Clears the tint an earlier add-cell binding may have left on this recycled holder.
            imageView.setColorFilter(null);
            Glide.with(feedbackImageViewHolder.itemView).load(uri).transform(new CenterCrop(), new RoundedCorners(radius)).into(imageView);
            // 0 is View.VISIBLE, undoing the hidden state set on the add-cell path.
            imageView2.setVisibility(0);
            // CompositeClickListener kind 2 receives the activity, this bind-time position and the
            // adapter.
            imageView2.setOnClickListener(new CompositeClickListener(feedbackActivity, position, this, 2));
            // Drops any add-image click handler left on this holder by an earlier binding.
            imageView.setOnClickListener(null);
            return;
        }
        // Add-cell binding: the icon, CENTER_INSIDE and a tint replace the image look. The close
        // button is set to 8, View.GONE.
        imageView.setImageResource(2131231127);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setColorFilter(ContextCompat.getColor(feedbackImageViewHolder.itemView.getContext(), 2131099779));
        imageView2.setVisibility(8);
        imageView.setOnClickListener(new FeedbackClickListener(feedbackActivity, 2));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        float f = context.getResources().getDisplayMetrics().density;
        // A 56 dp square cell and a 12 dp gap converted with density. At density 3.0 these are 168
        // px and 36 px.
        int size = (int) (((float) 56) * f);
        int margin = (int) (((float) 12) * f);
        FrameLayout frameLayout = new FrameLayout(context);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        // Margins only on the end and bottom sides, spacing each cell from its right and lower
        // neighbours.
        params.setMargins(0, 0, margin, margin);
        frameLayout.setLayoutParams(params);
        ImageView imageView = new ImageView(context);
        // -1 is MATCH_PARENT, so the image fills the whole frame.
        imageView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundResource(2131230895);
        // Clips drawing to the background drawable's outline so the image follows its shape.
        imageView.setClipToOutline(true);
        ImageView imageView2 = new ImageView(context);
        int closeSize = (int) (((float) 20) * f);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(closeSize, closeSize);
        // A 20 dp close icon pinned to the top-end corner. It is added after the image so it draws
        // on top.
        layoutParams.gravity = Gravity.TOP | Gravity.END;
        imageView2.setLayoutParams(layoutParams);
        imageView2.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        frameLayout.addView(imageView);
        frameLayout.addView(imageView2);
        // The holder keeps direct references to both views, so onBindViewHolder needs no view
        // lookups.
        return new FeedbackImageViewHolder(frameLayout, imageView, imageView2);
    }
}
