/*
 * Pairs a chat setting with a deleted flag that Gson reads from the is_deleted key.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

import com.google.gson.annotations.SerializedName

data class ChatInfoResponse(val setting: ChatSetting, @SerializedName("is_deleted") val isDeleted: Boolean)
