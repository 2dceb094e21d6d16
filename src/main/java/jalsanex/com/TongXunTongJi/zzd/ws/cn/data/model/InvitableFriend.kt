package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

/**
 * 可邀请好友列表项模型对象
 *
 * @property id 好友/联系人 ID
 * @property name 好友名字
 * @property avatar_url 头像地址，可能为空
 * @property remark 好友备注，可能为空字符串
 * @property top_up 充值数值
 * @property pinyin_sort 拼音排序首字母
 * @property join_group 入群状态
 */
data class InvitableFriend(
    val id: Int,
    val name: String,
    val avatar_url: String?,
    val remark: String = "",
    val top_up: Int = 0,
    val pinyin_sort: String = "",
    val join_group: Int = 2
)
