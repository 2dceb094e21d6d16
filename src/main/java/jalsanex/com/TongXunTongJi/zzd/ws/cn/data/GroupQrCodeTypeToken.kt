package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import com.google.gson.reflect.TypeToken

/**
 * 获取群二维码 TypeToken（用于解析 GroupQrCodeResponse）
 */
internal class GroupQrCodeTypeToken : TypeToken<NetworkManager.GroupQrCodeResponse>()
