package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

/** The long-press menu's actions; ChatActionLambda dispatches on the ordinal, so keep the order. */
enum class MessageAction { COPY, DELETE, FORWARD, VOICE_TO_TEXT, MULTI_SELECT, RECALL }
