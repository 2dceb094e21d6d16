/*
 * A TypeToken subclass giving SearchUserResponse as the target type for the user search parse.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.SearchUserResponse

import com.google.gson.reflect.TypeToken

class SearchUserTypeToken : TypeToken<SearchUserResponse>()
