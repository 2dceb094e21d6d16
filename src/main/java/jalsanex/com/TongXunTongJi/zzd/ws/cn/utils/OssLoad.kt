package jalsanex.com.TongXunTongJi.zzd.ws.cn.utils

import android.content.Context
import android.widget.ImageView

/**
 * Loads an (OSS) image URL into an ImageView through AvatarLoader, showing placeholderRes while
 * loading and when the URL is empty.
 */
object OssLoad {
    fun load(context: Context, url: String?, imageView: ImageView, placeholderRes: Int) {
        AvatarLoader.load(context, imageView, url, placeholder = placeholderRes)
    }
}
