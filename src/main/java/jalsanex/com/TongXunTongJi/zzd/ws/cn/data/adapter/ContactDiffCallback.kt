/*
 * Compares two ContactItem lists for DiffUtil. Items match when their ids are equal, and a matched
 * pair counts as unchanged only when name, avatarUrl, letter and phone are all equal.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.adapter

import androidx.recyclerview.widget.DiffUtil

/**
 * 联系人列表数据比较回调
 */
class ContactDiffCallback(
    private val oldList: List<ContactItem>,
    private val newList: List<ContactItem>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].id == newList[newItemPosition].id
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]

        // type is not compared, so an item whose type changes while these four fields stay equal
        // is reported as unchanged.
        return oldItem.name == newItem.name &&
               oldItem.avatarUrl == newItem.avatarUrl &&
               oldItem.letter == newItem.letter &&
               oldItem.phone == newItem.phone
    }
}
