package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.inflateLayout
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupMember
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.OssUrlSigner

import com.bumptech.glide.Glide

class GroupMemberAdapter(
    val items: List<GroupMember>,
    val listener: (GroupMember) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = parent.inflateLayout(2131558580, parent, false)
        return ContactViewHolder(v)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as ContactViewHolder
        val contact = items[position]
        // 优先使用备注名作为显示名称
        val displayName = contact.remark.takeIf { it.isNotEmpty() } ?: contact.name
        val source = if (contact.remark.isNotEmpty()) "群昵称" else "用户名"

        AppLogger.d("A1a1", "TransferGroupOwnerActivity.ViewHolder: uid=${contact.uid}, name=${contact.name}, remark='${contact.remark}', displayName='$displayName' (来源:$source), role=${contact.role}")

        // 显示名称
        vh.nameView.text = displayName

        // timeView is reused as the role label. subtitleView may be absent, and it is hidden for
        // every role.
        val statusView = vh.timeView
        val phoneView = vh.subtitleView

        // Every branch sets visibility explicitly because recycled holders keep state from a
        // previous member.
        when (contact.role) {
            1 -> {
                // 群主 - 绿色显示
                statusView.visibility = View.VISIBLE
                statusView.text = "群主 ✓"
                statusView.setTextColor(vh.itemView.context.getColor(android.R.color.holo_green_dark))
                phoneView?.visibility = View.GONE
            }
            2 -> {
                // 管理员 - 正常灰色显示
                statusView.visibility = View.VISIBLE
                statusView.text = "管理员"
                statusView.setTextColor(vh.itemView.context.getColor(R.color.text_gray))
                phoneView?.visibility = View.GONE
            }
            else -> {
                // 普通成员 - 不显示角色标识
                statusView.visibility = View.GONE
                phoneView?.visibility = View.GONE
            }
        }

        // 加载头像
        if (!contact.avatar_url.isNullOrEmpty()) {
            // The avatar loads only after resolveUrl hands back a usable url.
            OssUrlSigner.resolveUrl(vh.itemView.context, contact.avatar_url) { url ->
                Glide.with(vh.itemView.context).load(url).into(vh.avatarView)
            }
        } else {
            Glide.with(vh.itemView.context)
                .clear(vh.avatarView)
        }

        // 点击事件 - 群主不可点击
        if (contact.role == 1) {
            // 设置群主为不可点击
            vh.itemView.setOnClickListener(null)
            // setOnClickListener(null) still marks the view clickable, so clickable must be
            // cleared afterwards.
            vh.itemView.isClickable = false
        } else {
            // This branch makes the row clickable again when a holder that showed the owner is
            // recycled.
            vh.itemView.setOnClickListener { listener(contact) }
        }
    }
}
