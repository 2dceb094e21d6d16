package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

import com.google.gson.annotations.SerializedName

// 会话信息：设置及删除状态
data class TalkInfoData(
    val setting: TalkSetting,
    @SerializedName("is_deleted")
    val isDeleted: Int,
    // 群名称（入群邀请页读取）
    val name: String = ""
)
