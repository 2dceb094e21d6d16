/*
 * Routes a click to one of three behaviours picked by mode: forwarding a grouping item click to
 * its adapter, toggling a member's selection in the member-removal screen, or dropping an image
 * from the feedback screen. The first constructor always sets mode 0, while the second takes the
 * mode from its caller; owner, index and payload are reinterpreted per mode by the casts in
 * onClick.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.adapter;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupInGrouping;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.MemberViewHolder2;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.RemoveGroupMemberActivity;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine.FeedbackActivity;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine.FeedbackImageAdapter;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger;

public final class CompositeClickListener
implements View.OnClickListener {
    // 0: grouping item, 1: member checkbox, otherwise: feedback image removal
    public final int mode;
    public final Object owner;
    public final int index;
    public final Object payload;

    public CompositeClickListener(GroupInGroupingAdapter holder, GroupInGrouping data, int position) {
        this.mode = 0;
        this.owner = holder;
        this.payload = data;
        this.index = position;
    }

    /**
     * With mode 1 the caller must pass a RemoveGroupMemberActivity, a member id and a
     * MemberViewHolder2; with any mode other than 0 or 1, a FeedbackActivity, an image index and a
     * FeedbackImageAdapter; passing mode 0 here would make onClick cast the activity to
     * GroupInGroupingAdapter.
     */
    public CompositeClickListener(AppCompatActivity ctx, int id, Object origin, int mode) {
        this.mode = mode;
        this.owner = ctx;
        this.index = id;
        this.payload = origin;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0:
                GroupInGrouping item = (GroupInGrouping)this.payload;
                GroupInGroupingAdapter.onGroupInGroupingClick((GroupInGroupingAdapter)this.owner, item, this.index, v);
                return;
            case 1:
                RemoveGroupMemberActivity activity = (RemoveGroupMemberActivity)this.owner;
                int targetId = this.index;
                // The checkbox follows the stored selection rather than its own state: if the id
                // is already selected the box is unchecked and the removal branch runs, otherwise
                // the box is checked and the id is added.
                boolean isRemoving = activity.selectedMemberIds.contains(targetId);
                boolean newCheckedState = !isRemoving;
                ((MemberViewHolder2)this.payload).checkBox.setChecked(newCheckedState);
                if (!isRemoving) {
                    activity.selectedMemberIds.add(targetId);
                } else {
                    activity.selectedMemberIds.remove(targetId);
                }
                // Called after the selection changes so the button reflects the updated selection.
                activity.updateCompleteButton();
                
                AppLogger.INSTANCE.d(
                    "A1a1", 
                    "CheckBox clicked: userId=" + targetId + ", checked=" + newCheckedState + ", selected=" + activity.selectedMemberIds
                );
                return;
            default:
                ((FeedbackActivity)this.owner).selectedImages.remove(this.index);
                FeedbackImageAdapter adapter = (FeedbackImageAdapter)this.payload;
                // The adapter is told to redraw after the removal so the displayed images match
                // the activity's list.
                adapter.notifyDataSetChanged();
        }
    }
}
