package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.PcLoginQrcodeResponse
import com.google.gson.reflect.TypeToken

/**
 * PC 扫码登录二维码 TypeToken
 */
internal class PcLoginQrcodeTypeToken : TypeToken<PcLoginQrcodeResponse>()
