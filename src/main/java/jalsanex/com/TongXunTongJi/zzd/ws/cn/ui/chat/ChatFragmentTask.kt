/*
 * Runs one of several short UI steps on a ChatFragment, chosen by the action code fixed at
 * construction, so a single Runnable type covers each step. Actions 6 and 7 chain: 6 works out the
 * remaining minimum refresh time and posts a new task with action 7, which falls to the else
 * branch and finishes the refresh.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.repository.ChatRepository

/**
 * 按 action 分派 ChatFragment 投递的短任务。
 */
internal class ChatFragmentTask(
    private val fragment: ChatFragment,
    private val action: Int
) : Runnable {

    override fun run() {
        when (action) {
            // 0 to 2 are the fragment's own refresh-animation lambdas: the delayed finish and
            // the indicator hide at the end of a fade.
            0 -> fragment.finishRefresh()
            1, 2 -> fragment.refreshIndicator.visibility = android.view.View.GONE
            3 -> fragment.isLoading = false
            4 -> fragment.onMarkReadSuccess()
            5 -> {
                val sessions = ChatRepository.getSessions()
                // -1 marks an empty session list, so an empty list never triggers the scroll to
                // the top.
                val newTopChatId = sessions.firstOrNull()?.chatId ?: -1
                // 置顶会话变化时滚动到顶部
                val shouldScrollTop = newTopChatId != -1 && newTopChatId != fragment.topChatId
                fragment.topChatId = newTopChatId

                fragment.adapter.hardUpdate(sessions)
                if (shouldScrollTop) {
                    fragment.recyclerView.scrollToPosition(0)
                }
            }
            6 -> {
                // 保证刷新状态至少显示 MIN_REFRESH_DISPLAY_TIME
                val elapsed = System.currentTimeMillis() - fragment.refreshStartTime
                // Example: 300 ms after refreshStartTime with a 1000 ms minimum gives a 700 ms
                // delay; past the minimum the delay is clamped to 0 and action 7 runs on the next
                // handler turn.
                val delay = (fragment.MIN_REFRESH_DISPLAY_TIME - elapsed).coerceAtLeast(0)
                fragment.handler.postDelayed(
                    ChatFragmentTask(fragment, 7),
                    delay
                )
            }
            else -> fragment.finishRefresh()
        }
    }
}
