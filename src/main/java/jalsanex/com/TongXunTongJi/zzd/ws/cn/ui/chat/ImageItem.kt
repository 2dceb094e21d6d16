/*
 * Pairs an image Uri with an optional server id that stays null until assigned.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.net.Uri

data class ImageItem(val uri: Uri, var serverId: Int? = null)
