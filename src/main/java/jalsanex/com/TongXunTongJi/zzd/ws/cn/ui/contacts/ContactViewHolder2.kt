/*
 * Holds the child views of one contact row and loads that row's avatar through Glide. The view
 * lookups run once, when the holder is built, so binding code can reuse the fields for each row it
 * shows. loadAvatar crops the image to the view before rounding its corners and shows one fixed
 * image both while loading and on failure.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R

class ContactViewHolder2(
    private val adapter: GroupMemberAdapter,
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    /**
     * Each lookup runs once, at construction; a missing id makes the non-null property throw right
     * away.
     */
    val avatarView: ImageView = itemView.findViewById<ImageView>(R.id.ivAvatar)
    val nameView: TextView = itemView.findViewById<TextView>(R.id.tvName)
    val checkBox: CheckBox = itemView.findViewById(R.id.checkBox)
    val descriptionView: TextView = itemView.findViewById<TextView>(R.id.tvDescribe)
    val statusIcon: ImageView = itemView.findViewById<ImageView>(R.id.ivStatusIcon)

    /**
     * Loads a resolved avatar URL with 12dp rounded corners (the body of ContactsTaskRunnable
     * kind 3). Density 2.75 gives 33 px; the int cast drops any fraction.
     */
    fun loadAvatar(url: String) {
        val radiusPx = (12 * itemView.context.resources.displayMetrics.density).toInt()
        // Glide ties the request to this context, and loading into avatarView replaces any earlier
        // request on the same view, so a recycled row won't show a stale avatar.
        Glide.with(itemView.context)
            .load(url)
            .placeholder(2131231142)
            .error(2131231142)
            .transform(CenterCrop(), RoundedCorners(radiusPx))
            .into(avatarView)
    }
}
