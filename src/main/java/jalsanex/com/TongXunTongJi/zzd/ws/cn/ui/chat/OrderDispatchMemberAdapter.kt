/*
 * Renders a flat list that mixes letter headers and users, using a different row layout for each
 * type. User rows show a name, a phone number, a rounded avatar and a checkbox whose state comes
 * from the activity's selectedIds. In the activity's mode 1, members flagged as already selected
 * are dimmed and locked. Avatar URLs pass through OssUrlSigner before Glide loads them, and each
 * checkbox change goes to an OrderDispatchToggleListener bound to that row's user.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.inflateLayout
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.OssUrlSigner
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

class OrderDispatchMemberAdapter(val activity: OrderDispatchMemberSelectActivity, private val items: List<DispatchMemberListItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val HEADER = 1
    private val USER = 2
    /**
     * Every item that is not a LetterHeaderItem maps to the user row type.
     */
    override fun getItemViewType(position: Int) = when (items[position]) { is LetterHeaderItem -> HEADER; else -> USER }
    override fun getItemCount() = items.size
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = if (viewType == HEADER) TitleViewHolder(parent.inflateLayout(R.layout.item_invite_letter_header, parent, false)) else GroupingSelectionViewHolder(this, parent.inflateLayout(R.layout.item_grouping_selection, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = items[position]) {
            is LetterHeaderItem -> { (holder as TitleViewHolder).textView.text = item.letter }
            is UserListItem -> {
                val grouping = item.user
                val holderView = holder as GroupingSelectionViewHolder
                // When displayName() is blank the phone is used, and when the phone is null an
                // empty string is used.
                val groupingName = grouping.displayName().ifBlank { grouping.phone ?: "" }
                holderView.nameView.text = groupingName
                val countView = holderView.countView
                if (countView != null) { countView.text = grouping.phone?.trim().orEmpty() }
                // The radius is 12dp converted to pixels, so at density 2.0 it is 24px.
                val radiusPx = (12 * holderView.itemView.resources.displayMetrics.density).toInt()
                val requestOptions = RequestOptions().transform(CenterCrop(), RoundedCorners(radiusPx))
                val avatarUrl = grouping.avatarUrl
                if (avatarUrl.isNullOrBlank()) {
                    // Glide still gets a request here, with null, so a recycled row does not keep
                    // the previous user's avatar.
                    Glide.with(holderView.avatarView).load(null as String?).apply(requestOptions).into(holderView.avatarView)
                } else {
                    // The Glide load is posted to the view so that it runs on the main thread,
                    // whatever thread resolveUrl calls back on.
                    OssUrlSigner.resolveUrl(holderView.itemView.context, avatarUrl) { url ->
                        holderView.avatarView.post { Glide.with(holderView.avatarView).load(url).apply(requestOptions).into(holderView.avatarView) }
                    }
                }
                // 更新选中状态和已选中禁用状态
                val adapterReference = holderView.adapter
                // Only mode 1 locks already-selected members; in other modes those rows can still
                // be toggled.
                val isAlreadySelected = adapterReference.activity.mode == 1 && grouping.isAlreadySelected
                val isSelected = adapterReference.activity.selectedIds.contains(grouping.id)
                val checkBox = holderView.checkBox
                // The old listener is removed before isChecked is set, so a recycled row's
                // listener does not fire for this change made in code.
                checkBox.setOnCheckedChangeListener(null)
                checkBox.isChecked = isSelected
                // 已选中的成员禁用勾选框，点击无效但保留选中状态
                checkBox.isEnabled = !isAlreadySelected
                checkBox.alpha = if (isAlreadySelected) 0.5f else 1.0f
                // 点击行和按钮切换选中
                holderView.itemView.setOnClickListener { if (checkBox.isEnabled) checkBox.performClick() }
                checkBox.setOnCheckedChangeListener(OrderDispatchToggleListener(holderView, adapterReference.activity, grouping))
            }
        }
    }

}
