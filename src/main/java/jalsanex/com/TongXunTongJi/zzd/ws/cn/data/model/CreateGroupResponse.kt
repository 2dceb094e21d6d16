package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

// 创建群聊响应数据
data class CreateGroupResponse(
    val code: Int,
    val message: String,
    val data: CreateGroupData?
)
