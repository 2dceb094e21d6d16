/*
 * Shows group members with a name, an avatar and an optional removal control. The detail view
 * appears, and dispatches code 11 with the member, only when showRemove is set. Avatars are signed
 * through OssUrlSigner and handed to DispatchLambda mode 7 with the holder. Members without an
 * avatar have any earlier Glide load on the row cleared.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.adapter.ClickDispatchListener
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.inflateLayout
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupMember
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.activity.DispatchLambda
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.OssUrlSigner
import com.bumptech.glide.Glide

class GroupMemberAdapter2(
    private val members: List<GroupMember>,
    private val showRemove: Boolean,
    private val listener: DispatchLambda
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = parent.inflateLayout(R.layout.item_group_member, parent, false)
        return MemberViewHolder3(view)
    }

    override fun getItemCount() = members.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as MemberViewHolder3
        val member = members[position]

        // An empty remark falls back to the member's name.
        val displayName = member.remark.ifEmpty { member.name }
        holder.nameView.text = displayName

        if (showRemove) {
            holder.detailView.visibility = View.VISIBLE
            holder.detailView.setOnClickListener(ClickDispatchListener(11, listener, member))
        } else {
            // The detail view is hidden explicitly because a recycled holder may still show it
            // from a member bound with showRemove.
            holder.detailView.visibility = View.GONE
        }

        // A null avatar URL and an empty one both take the clearing branch.
        if (!member.avatar_url.isNullOrEmpty()) {
            OssUrlSigner.resolveUrl(holder.itemView.context, member.avatar_url ?: "", callback = DispatchLambda(7, holder))
        } else {
            // No model is loaded, so the avatar is cleared
            Glide.with(holder.itemView.context).clear(holder.imageView)
        }
    }
}
