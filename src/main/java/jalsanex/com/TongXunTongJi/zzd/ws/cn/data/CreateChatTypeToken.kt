/*
 * Gson TypeToken subclass that fixes CreateChatResponse as the type to parse.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.CreateChatResponse

import com.google.gson.reflect.TypeToken

class CreateChatTypeToken : TypeToken<CreateChatResponse>()
