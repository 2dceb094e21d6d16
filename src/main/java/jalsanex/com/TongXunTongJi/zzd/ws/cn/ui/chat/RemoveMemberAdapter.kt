/*
 * Lists removable group members, each with a checkbox. The selection is not stored here; it is
 * read from the activity's selectedMemberIds. Rows use MemberViewHolder2. Binding fills in the
 * name and the optional nickname, sets the checkbox from the selection, and asks OssUrlSigner to
 * resolve the avatar URL, with the result handed back to the holder through DispatchLambda 13.
 * Tapping the row forwards to the checkbox, and the action button dispatches code 16 with the
 * item.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.adapter.ClickDispatchListener
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.adapter.CompositeClickListener
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.inflateLayout
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.activity.DispatchLambda
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.OssUrlSigner

/**
 * Adapter for RemoveGroupMemberActivity - displays members with checkboxes for multi-select removal.
 */
class RemoveMemberAdapter(
    @JvmField val activity: RemoveGroupMemberActivity,
    @JvmField val items: List<RemovableMemberItem>,
    checkCallback: (Int) -> Unit,
    @JvmField val actionCallback: (Int) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = items.size

    /**
     * Applies the item's name, nickname, checked state, avatar and click listeners
     * to the view holder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val memberHolder = holder as MemberViewHolder2
        val item = items[position]

        val name = item.name
        memberHolder.nameText.text = name

        val nickname = item.remark
        val nicknameView = memberHolder.nicknameText
        // When the remark is empty the nickname line is hidden, so a recycled row does not show a
        // previous member's nickname.
        if (nickname.length > 0) {
            nicknameView.visibility = View.VISIBLE
            nicknameView.text = "\u6635\u79f0:" + nickname
        } else {
            nicknameView.visibility = View.GONE
        }

        val checkBox = memberHolder.checkBox
        // Listeners are cleared before isChecked is set, so restoring the state from
        // selectedMemberIds cannot fire a listener left on this recycled holder by an earlier
        // binding.
        checkBox.setOnCheckedChangeListener(null)
        checkBox.setOnClickListener(null)
        val adapter = memberHolder.adapter
        val memberId = item.userId
        checkBox.isChecked = adapter.activity.selectedMemberIds.contains(memberId)
        checkBox.setOnClickListener(CompositeClickListener(adapter.activity, memberId, memberHolder, 1))

        val avatarUrl = item.avatarUrl
        // Only a non-empty avatarUrl is sent for signing; a null or empty one sets the fixed
        // drawable directly.
        if (avatarUrl != null && avatarUrl.length != 0) {
            val context = memberHolder.itemView.context
            // the signed avatar URL is delivered to the holder through the callback
            OssUrlSigner.resolveUrl(context, avatarUrl, callback = DispatchLambda(13, memberHolder))
        } else {
            memberHolder.avatarImage.setImageResource(2131231142)
        }

        memberHolder.actionButton.setOnClickListener(ClickDispatchListener(16, adapter, item))
        // A tap on the row calls performClick on the checkbox, so row taps and checkbox taps go
        // through the same CompositeClickListener.
        memberHolder.itemView.setOnClickListener { memberHolder.checkBox.performClick() }
    }

    /**
     * Inflates the member row and returns a [MemberViewHolder2] for it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = parent.inflateLayout(2131558584, parent, false)
        return MemberViewHolder2(this, view)
    }
}
