/*
 * Renders a contact list that mixes a "new friends" entry with regular contacts grouped under
 * letter headers, and picks the row holder from each ContactItem's type. Both holders inflate
 * item_contact. The new-friends row hides the header and uses a fixed icon. A regular row shows
 * its header only when it starts a run of equal letters, which relies on the data already being
 * ordered by letter. updateData refills the shared list and refreshes the whole list, but skips
 * the refresh when the sizes match and no compared field differs. Every row sends its bound item
 * to onItemClick.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.inflateLayout
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AvatarLoader

class ContactAdapter(
    private val data: MutableList<ContactItem>,
    private val onItemClick: (ContactItem) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * ViewHolder for new friends
     */
    class NewFriendsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tvName)
        val avatar: ImageView = view.findViewById(R.id.ivAvatar)
    }

    /**
     * ViewHolder for regular contacts
     */
    class ContactViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val sectionHeader: TextView = view.findViewById(R.id.tvSectionHeader)
        val name: TextView = view.findViewById(R.id.tvName)
        val avatar: ImageView = view.findViewById(R.id.ivAvatar)
    }

    override fun getItemCount(): Int = data.size

    /**
     * Any type value other than TYPE_NEW_FRIENDS is built as a regular ContactViewHolder in
     * onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int = data[position].type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == ContactItem.TYPE_NEW_FRIENDS) {
            val view = parent.inflateLayout(R.layout.item_contact, parent, false)
            NewFriendsViewHolder(view)
        } else {
            val view = parent.inflateLayout(R.layout.item_contact, parent, false)
            ContactViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data[position]

        // 设置点击监听器
        holder.itemView.setOnClickListener { onItemClick(item) }

        if (holder is NewFriendsViewHolder) {
            // 新的朋友样式
            holder.name.text = truncateName(item.name)
            holder.avatar.setImageResource(R.mipmap.icon_xjpengyou)
            // Both holders share the item_contact layout, which contains the header view.
            // NewFriendsViewHolder keeps no field for the header, so it is looked up and hidden
            // here.
            holder.itemView.findViewById<View>(R.id.tvSectionHeader).visibility = View.GONE
        } else if (holder is ContactViewHolder) {
            // 普通联系人样式
            holder.name.text = truncateName(item.name)

            // 只有前一个不是同一个字母时才显示 (检查前一条数据以决定是否显示分组标题)
            if (position == 0 || data[position - 1].letter != item.letter) {
                // Example: letters A, A, B show a header at positions 0 and 2 and hide it at 1.
                // Both branches set visibility because a recycled holder keeps its previous state.
                holder.sectionHeader.visibility = View.VISIBLE
                holder.sectionHeader.text = item.letter
            } else {
                holder.sectionHeader.visibility = View.GONE
            }

            // 加载头像
            AvatarLoader.load(holder.itemView.context, holder.avatar, item.avatarUrl, 8, R.mipmap.default_avatar)
        }
    }

    /**
     * 截断名称，超过指定长度时添加省略号
     */
    private fun truncateName(name: String, maxLength: Int = 12): String {
        // Example: a 15-character name becomes its first 12 characters plus "...", while a name of
        // exactly 12 characters is left unchanged.
        return if (name.length > maxLength) {
            name.substring(0, maxLength) + "..."
        } else {
            name
        }
    }

    /**
     * 更新数据，数据有变化时才刷新列表
     */
    fun updateData(newData: List<ContactItem>) {
        // When the sizes differ, the list is replaced without comparing individual items.
        if (data.size != newData.size) {
            // 数据数量不同，使用简单的方式更新
            data.clear()
            data.addAll(newData)
            notifyDataSetChanged()
        } else {
            // 数据数量相同，检查是否有变化
            val hasChange = newData.zip(data).any { (new, old) ->
                new.id != old.id ||
                new.name != old.name ||
                new.avatarUrl != old.avatarUrl ||
                new.letter != old.letter
            }
            // Items are compared pairwise by position on id, name, avatarUrl and letter only. A
            // change in phone or type alone leaves hasChange false, so nothing is refreshed.
            if (hasChange) {
                data.clear()
                data.addAll(newData)
                notifyDataSetChanged()
            }
        }
    }

    companion object {
        /**
         * Gives code outside the class a way to fire the private onItemClick callback for a given
         * item.
         */
        fun handleItemClick(adapter: ContactAdapter, item: ContactItem, v: View) = adapter.onItemClick(item)
    }
}
