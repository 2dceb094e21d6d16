/*
 * Adapts a GroupJoinInfo callback so it can take TalkInfoData. Errors pass straight through, and
 * group settings are mapped on success.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.TalkInfoData

/**
 * 群信息响应 → GroupJoinInfo 转换适配器
 */
class GroupInfoForJoinCallback(
    private val callback: NetworkManager.Callback<NetworkManager.GroupJoinInfo>
) : NetworkManager.Callback<TalkInfoData> {
    override fun onError(error: String) {
        callback.onError(error)
    }

    override fun onSuccess(data: TalkInfoData) {
        val groupSetting = data.setting.group
        // With no group setting, the result is ("", 0, 1). With one, it carries that setting's
        // name and num, using "" and 0 for nulls, and 2.
        val groupJoinInfo = NetworkManager.GroupJoinInfo(
            groupSetting?.name ?: "",
            groupSetting?.num ?: 0,
            if (groupSetting != null) 2 else 1
        )
        callback.onSuccess(groupJoinInfo)
    }
}
