/*
 * Page-change listener for the media preview pager. It keeps MediaPreviewActivity's active
 * position, page indicator and adapter selection in step with the page being shown.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import java.util.ArrayList;

public final class MediaPageChangeListener extends A0.k_2 {
    public final ArrayList items;
    public final MediaPreviewActivity activity;

    public MediaPageChangeListener(MediaPreviewActivity mediaPreviewActivity, ArrayList arrayList) {
        this.items = arrayList;
        this.activity = mediaPreviewActivity;
    }

    // Updates the indicator and the adapter for the newly active page.
    @Override
    public final void c(int i) {
        // The total comes from the list given at construction, so index 2 with 5 items calls
        // updateIndicator(2, 5).
        int size = this.items.size();
        this.activity.activePosition = i;
        this.activity.updateIndicator(i, size);
        MediaPreviewAdapter mediaPreviewAdapter = this.activity.pagerAdapter;
        // The pager adapter may not be set yet, and in that case only the position and the
        // indicator are updated.
        if (mediaPreviewAdapter != null) {
            mediaPreviewAdapter.selectPosition(i);
        }
    }
}
