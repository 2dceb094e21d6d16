/*
 * Gson type token for RegisterBindPasswordResponse, passed to NetworkManager.parseResponse by
 * RegisterBindPasswordCallback.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.RegisterBindPasswordResponse

import com.google.gson.reflect.TypeToken

internal class RegisterBindPasswordTypeToken : TypeToken<RegisterBindPasswordResponse>()
