package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

class GroupActionHandler(
    private val activity: GroupInfoActivity,
    private val action: Int,
) : () -> Unit {

    override fun invoke() {
        // 0 clears the chat history, any other value exits the group
        if (action == 0) {
            activity.clearChatHistory()
        } else {
            // Any non-zero action, including a negative one, exits the group.
            activity.exitGroup()
        }
    }
}
