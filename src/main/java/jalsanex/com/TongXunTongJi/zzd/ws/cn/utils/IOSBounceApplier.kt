package jalsanex.com.TongXunTongJi.zzd.ws.cn.utils

import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ScrollView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

/** Gives the scrolling views under a root the overscroll effect at their edges. */
object IOSBounceApplier {
    fun apply(root: View) {
        when (root) {
            is RecyclerView, is ScrollView, is NestedScrollView, is AbsListView -> root.overScrollMode = View.OVER_SCROLL_ALWAYS
        }
        if (root is ViewGroup) for (i in 0 until root.childCount) apply(root.getChildAt(i))
    }
}
