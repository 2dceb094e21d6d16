/*
 * A TypeToken subclass that fixes SearchUserResponse as the target type for the find-friend-by-ID
 * parse.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.SearchUserResponse

import com.google.gson.reflect.TypeToken

class SearchFriendByIdTypeToken : TypeToken<SearchUserResponse>()
