/*
 * Parcelable media entry with a hand-written parcel layout; @JvmField exposes CREATOR as the
 * static field Android's Parcel machinery looks up.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.os.Parcel
import android.os.Parcelable

/** 单条媒体数据，path 为播放/加载用地址，fallback 为 path 不可用时的兜底地址 */
data class PreviewMedia(
    val id: Long,
    val path: String,
    val isVideo: Boolean,
    val fallback: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A creator must read in this exact order: long, string, byte (1 for video, 0 otherwise),
        // nullable string.
        parcel.writeLong(id)
        parcel.writeString(path)
        parcel.writeByte(if (isVideo) 1 else 0)
        parcel.writeString(fallback)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = PreviewMediaCreator()
    }
}
