/*
 * Adapter for the complaint form's image grid. It reads its data directly from
 * ComplaintFormActivity.selectedImages and maxImages. While fewer images than the limit are
 * chosen, it adds one trailing add cell after them. Each cell is built in code as a square
 * FrameLayout sized so that five fit per row, holding an image and a small remove badge in the
 * top-right corner. Image cells load their Uri through Glide with centre crop and 8dp rounded
 * corners, and the badge click goes to ActionClickListener action 6. The add cell shows a tinted
 * icon and opens ComplaintClickListener action 2.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.click.ActionClickListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

public final class ComplaintImageAdapter extends RecyclerView.Adapter {

    public final ComplaintFormActivity activity;

    public ComplaintImageAdapter(ComplaintFormActivity activity) {
        this.activity = activity;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemCount() {
        // Example: if maxImages were 9, three images give a count of 4, while nine images give
        // exactly 9 and no add cell.
        ComplaintFormActivity complaintFormActivity = this.activity;
        // one extra cell for the "add image" button while below the limit
        return complaintFormActivity.selectedImages.size() < complaintFormActivity.maxImages
                ? complaintFormActivity.selectedImages.size() + 1
                : complaintFormActivity.selectedImages.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ComplaintImageViewHolder complaintImageViewHolder = (ComplaintImageViewHolder) holder;
        ComplaintFormActivity complaintFormActivity = this.activity;
        // Positions before selectedImages.size() hold images; the one position after them is the
        // add cell.
        if (position < complaintFormActivity.selectedImages.size()) {
            Uri uri = (Uri) complaintFormActivity.selectedImages.get(position);
            // 8dp in pixels, e.g. 24 px at density 3.0, used as the corner radius.
            int iDpToPx = (int) (8 * complaintImageViewHolder.itemView.getResources().getDisplayMetrics().density);
            ImageView imageView = complaintImageViewHolder.image;
            // Holders are recycled, so the tint and scale type left from an add cell are reset
            // here.
            imageView.setColorFilter(null);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            ((RequestBuilder) Glide.with(complaintImageViewHolder.itemView).load(uri).transform(
                    new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                    new com.bumptech.glide.load.resource.bitmap.RoundedCorners(iDpToPx)
            )).into(imageView);

            ImageView btnRemove = complaintImageViewHolder.badge;
            btnRemove.setVisibility(View.VISIBLE);
            btnRemove.setOnClickListener(new ActionClickListener(
                    complaintImageViewHolder, complaintFormActivity, this, 6
            ));
            // Removes any add-cell click action this recycled holder may still carry.
            imageView.setOnClickListener(null);
            return;
        }
        // Cancels any pending load for this view, so that a late Glide result cannot replace the
        // add icon.
        Glide.with(complaintImageViewHolder.itemView).clear(complaintImageViewHolder.image);
        complaintImageViewHolder.image.setImageResource(2131231127);
        ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_INSIDE;
        ImageView imageView2 = complaintImageViewHolder.image;
        imageView2.setScaleType(scaleType);
        imageView2.setColorFilter(ContextCompat.getColor(complaintImageViewHolder.itemView.getContext(), 2131099779));
        // 8 is View.GONE, which hides the remove badge on the add cell.
        complaintImageViewHolder.badge.setVisibility(8);
        imageView2.setOnClickListener(new ComplaintClickListener(complaintFormActivity, 2));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        // Parent width minus 32dp. Before layout getWidth() is 0, which makes itemSize negative.
        int availableWidth = parent.getWidth() - (int) (32 * density);
        // Four 8dp gaps separate five cells. Example: at a width of 1080 px and density 3.0,
        // availableWidth is 984, spacing is 24, and itemSize is (984 - 96) / 5 = 177.
        int spacingPx = (int) (8 * density);
        // five cells per row
        int itemSize = (availableWidth - spacingPx * 4) / 5;
        // Falls back to 56dp when the parent has no usable width yet.
        if (itemSize <= 0) {
            itemSize = (int) (56 * density);
        }
        FrameLayout root = new FrameLayout(context);
        ViewGroup.MarginLayoutParams rootLp = new RecyclerView.LayoutParams(itemSize, itemSize);
        // Only the right and bottom margins are set, which creates the gaps between columns and
        // between rows.
        rootLp.setMargins(0, 0, spacingPx, spacingPx);
        root.setLayoutParams(rootLp);
        ImageView img = new ImageView(context);
        img.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        img.setBackgroundResource(2131230906);
        // Clips the picture to the outline of its background drawable.
        img.setClipToOutline(true);
        ImageView removeBtn = new ImageView(context);
        int removeSize = (int) (18 * density);
        FrameLayout.LayoutParams removeLp = new FrameLayout.LayoutParams(removeSize, removeSize);
        // 8388661 is Gravity.TOP | Gravity.END, which pins the badge to the top-right corner.
        removeLp.gravity = 8388661;
        // Negative 2dp margins shift the badge outward past the top and right edges of the cell.
        int offset = (int) (-2 * density);
        removeLp.setMargins(0, offset, offset, 0);
        removeBtn.setLayoutParams(removeLp);
        removeBtn.setBackgroundResource(2131230918);
        removeBtn.setImageResource(2131231096);
        removeBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int paddingPx = (int) (3 * density);
        removeBtn.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        root.addView(img);
        root.addView(removeBtn);
        return new ComplaintImageViewHolder(root, img, removeBtn);
    }
}
