/*
 * Routes Android text-change callbacks from a single watcher class to whichever screen or widget
 * was passed as target, with the behaviour chosen by the integer mode fixed at construction. Most
 * modes act in afterTextChanged on the finished Editable, updating counters, clear-icon
 * visibility, list filters, undo history or completion state. A few act in onTextChanged instead,
 * and beforeTextChanged does nothing. Each branch casts target to the type its mode expects, so
 * pairing a mode with a target of another type throws ClassCastException on the first edit.
 */
package app.watcher

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.ChatRoomActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.ComplaintFormActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.ForwardSelectChatActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.GroupAnnouncementActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.GroupGroupingListActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.MassMessageActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.MoveToGroupingActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.OrderSchedulingActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.SearchChatHistoryActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.SearchChatListActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.SelectGroupGroupingActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts.AddFriendActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts.ContactsFragment
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts.GroupMemberSelectActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine.ChangePasswordActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine.ChangePhoneActivity
import com.google.android.material.search.SearchView
import com.google.android.material.textfield.TextInputLayout

/**
 * A [TextWatcher] that dispatches text change callbacks to one of several
 * target objects, selected by [mode].
 *
 * @param mode Dispatch mode constant identifying the target receiving the event.
 * @param target The UI component instance receiving the text callbacks.
 */
class MultiTextWatcher(
    val mode: Int,
    val target: Any?
) : TextWatcher {

    /**
     * Handles the modes that need the finished text; because this when has no else branch, modes
     * listed with empty bodies and any value outside 0 to 17 do nothing here.
     */
    override fun afterTextChanged(editable: Editable?) {
        when (mode) {
            MODE_QUERY -> {}
            MODE_INPUT_LAYOUT -> {
                val editTextInputLayout = target as TextInputLayout
                editTextInputLayout.u(!editTextInputLayout.z0, false)
                // Each of the two follow-up calls runs only when its boolean flag on the layout is
                // true, and both receive the same editable.
                if (editTextInputLayout.k) {
                    editTextInputLayout.n(editable)
                }
                if (editTextInputLayout.s) {
                    editTextInputLayout.v(editable)
                }
            }
            MODE_CHAT_INPUT -> {
                val activity = target as ChatRoomActivity
                // isNullOrBlank treats whitespace-only input as empty, so typing only spaces keeps
                // the plus icon shown and the send button hidden; the two views are always set to
                // opposite visibilities.
                val isNotEmpty = !editable.isNullOrBlank()
                activity.btnSend.visibility = if (isNotEmpty) View.VISIBLE else View.GONE
                activity.ivPlus.visibility = if (isNotEmpty) View.GONE else View.VISIBLE
            }
            MODE_COMPLAINT_COUNT -> {
                // Shows the characters used against a fixed 200. For example, 37 typed characters
                // give "37/200", and a null editable gives "0/200".
                val count = editable?.length ?: 0
                val activity = target as ComplaintFormActivity
                activity.tvCharCount.text = "$count/200"
            }
            MODE_FORWARD_SEARCH -> {
                // Logic in onTextChanged
            }
            MODE_ANNOUNCE_HISTORY -> {
                val activity = target as GroupAnnouncementActivity
                // History is recorded only while isEditMode is true and internalTextChange is
                // false, so text rewritten while that flag is set does not push an undo entry or
                // clear redo.
                if (activity.isEditMode && !activity.internalTextChange) {
                    val currentText = editable?.toString() ?: ""
                    // Identical text is ignored. Otherwise the previous snapshot, not the new
                    // text, goes onto the undo stack, and any new edit clears redo. For example,
                    // with snapshot "ab" and new text "abc", undo gains "ab" and the snapshot
                    // becomes "abc".
                    if (currentText != activity.lastTextSnapshot) {
                        activity.undoStack.addLast(activity.lastTextSnapshot)
                        activity.redoStack.clear()
                        activity.lastTextSnapshot = currentText
                        activity.updateHistoryButtons()
                    }
                }
            }
            MODE_FILTER_CANCEL -> {
                val text = editable?.toString() ?: ""
                val activity = target as GroupGroupingListActivity
                // The clear icon follows the raw, untrimmed text, and loadData runs on every
                // change, including with empty text after clearing.
                activity.ivClearSearch.visibility = if (text.isNotEmpty()) View.VISIBLE else View.GONE
                activity.loadData(text)
            }
            MODE_MASS_MSG_INPUT -> {
                // Shows the remaining characters as 200 minus the current length. For example, 150
                // typed characters display 50.
                val count = 200 - (editable?.length ?: 0)
                val activity = target as MassMessageActivity
                activity.tvCharCount.text = count.toString()
            }
            MODE_FILTER -> {
                val text = editable?.toString() ?: ""
                val activity = target as MoveToGroupingActivity
                // The list is filtered before the clear icon is toggled; both use the same
                // untrimmed text.
                activity.filterList(text)
                activity.ivClearSearch.visibility = if (editable?.toString()?.isNotEmpty() == true) View.VISIBLE else View.GONE
            }
            MODE_ORDER_REFRESH -> {
                val activity = target as OrderSchedulingActivity
                // Every edit recomputes the summary through a static helper that takes the
                // activity, whatever changed.
                OrderSchedulingActivity.setupUiRefreshSummary(activity)
            }
            MODE_SEARCH_SELECT_TEMP -> {
                // Trimming makes whitespace-only input count as empty, which restores the category
                // list instead of searching. Non-empty input swaps categories for results and
                // searches with the trimmed query.
                val text = editable?.toString()?.trim() ?: ""
                val activity = target as SearchChatHistoryActivity
                if (text.isEmpty()) {
                    activity.llCategories.visibility = View.VISIBLE
                    activity.rvResults.visibility = View.GONE
                } else {
                    activity.llCategories.visibility = View.GONE
                    activity.rvResults.visibility = View.VISIBLE
                    activity.performSearch(text)
                }
            }
            MODE_SEARCH_SELECT_TEMP_2 -> {
                // Trimmed empty input resets the screen to its empty state, and any other input
                // searches with the trimmed text.
                val text = editable?.toString()?.trim() ?: ""
                val activity = target as SearchChatListActivity
                if (text.isEmpty()) {
                    activity.showEmptyState()
                } else if (text.length >= 1) {
                    activity.performSearch(text)
                }
            }
            MODE_TIME_CANCEL -> {
                val text = editable?.toString() ?: ""
                val activity = target as SelectGroupGroupingActivity
                // Same pattern as the grouping list: the clear icon follows the untrimmed text,
                // and loadData runs on every change.
                activity.ivClearSearch.visibility = if (text.isNotEmpty()) View.VISIBLE else View.GONE
                activity.loadData(text)
            }
            MODE_ADD_FRIEND_SEARCH -> {
                // Logic in onTextChanged
            }
            MODE_CONTACTS_SEARCH -> {
                val keyword = editable.toString()
                (target as ContactsFragment).filterContacts(keyword)
            }
            MODE_GROUP_MEMBER_SEARCH -> {
                val text = editable.toString()
                val activity = target as GroupMemberSelectActivity
                activity.filterContacts(text)
                // The clear icon is hidden when the editable is null or empty, after filtering has
                // run with the same text.
                activity.ivSearchClear.visibility = if (editable.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
            // Both credential screens recompute their completion state after every edit and
            // receive no text from the watcher.
            MODE_CHANGE_PASSWORD -> (target as ChangePasswordActivity).updateCompleteState()
            MODE_CHANGE_PHONE -> (target as ChangePhoneActivity).updateCompleteState()
        }
    }

    /**
     * No mode reads the text before a change, so this callback is left empty.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // Not implemented
    }

    /**
     * Handles modes that react to each in-progress change. Every value from 0 to 17 is listed
     * explicitly, so only values outside that range reach the else branch.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        when (mode) {
            MODE_QUERY -> {
                val searchView = target as SearchView
                // s is asserted non-null, and the view's visibility follows whether the current
                // text is non-empty.
                searchView.k.visibility = if (s!!.isNotEmpty()) View.VISIBLE else View.GONE
            }
            MODE_INPUT_LAYOUT, MODE_CHAT_INPUT, MODE_COMPLAINT_COUNT -> {
                // Logic in afterTextChanged
            }
            MODE_FORWARD_SEARCH -> {
                // Filtering runs on every character change with the raw, untrimmed keyword; a null
                // sequence becomes empty text.
                val keyword = s?.toString() ?: ""
                (target as ForwardSelectChatActivity).applyFilter(keyword)
            }
            MODE_ANNOUNCE_HISTORY -> {
                // Logic in afterTextChanged
            }
            MODE_FILTER_CANCEL -> {
                // Logic in afterTextChanged
            }
            MODE_MASS_MSG_INPUT -> {
                // Logic in afterTextChanged
            }
            MODE_FILTER -> {
                // Logic in afterTextChanged
            }
            MODE_ORDER_REFRESH -> {
                // Logic in afterTextChanged
            }
            MODE_SEARCH_SELECT_TEMP -> {
                // Logic in afterTextChanged
            }
            MODE_SEARCH_SELECT_TEMP_2 -> {
                // Logic in afterTextChanged
            }
            MODE_TIME_CANCEL -> {
                // Logic in afterTextChanged
            }
            // Delegates entirely to the activity, which is handed no text and must read the field
            // itself.
            MODE_ADD_FRIEND_SEARCH -> {
                (target as AddFriendActivity).updateClearIconVisibility()
            }
            MODE_CONTACTS_SEARCH -> {
                // Logic in afterTextChanged
            }
            MODE_GROUP_MEMBER_SEARCH -> {
                // Logic in afterTextChanged
            }
            MODE_CHANGE_PASSWORD, MODE_CHANGE_PHONE -> {
                // Logic in afterTextChanged
            }
            else -> {
                // Any other mode targets an androidx.appcompat.widget.SearchView.
                val searchView = target as androidx.appcompat.widget.SearchView
                // The field's text is copied into the view's stored value first, because the empty
                // check on the next line reads that stored copy rather than s.
                searchView.V = searchView.p.text
                val isEmpty = TextUtils.isEmpty(searchView.V)
                searchView.x(!isEmpty)
                // The visibility assigned to w starts as GONE and becomes VISIBLE only when U is
                // true, N is false and the stored text is empty; in that same case u is hidden.
                var voiceVisibility = View.GONE
                if (searchView.U && !searchView.N && isEmpty) {
                    searchView.u.visibility = View.GONE
                    voiceVisibility = View.VISIBLE
                }
                searchView.w.visibility = voiceVisibility
                searchView.t()
                searchView.w()
                s!!.toString()
            }
        }
    }

    /**
     * Mode values run consecutively from 0 to 17. onTextChanged's else branch treats any value
     * outside that range as the appcompat SearchView mode.
     */
    companion object {
        const val MODE_QUERY = 0
        const val MODE_INPUT_LAYOUT = 1
        const val MODE_CHAT_INPUT = 2
        const val MODE_COMPLAINT_COUNT = 3

        /**
         * Dispatches text updates to the [ForwardSelectChatActivity] filter.
         */
        const val MODE_FORWARD_SEARCH = 4
        const val MODE_ANNOUNCE_HISTORY = 5
        const val MODE_FILTER_CANCEL = 6
        const val MODE_MASS_MSG_INPUT = 7
        const val MODE_FILTER = 8
        const val MODE_ORDER_REFRESH = 9
        const val MODE_SEARCH_SELECT_TEMP = 10
        const val MODE_SEARCH_SELECT_TEMP_2 = 11
        const val MODE_TIME_CANCEL = 12
        const val MODE_ADD_FRIEND_SEARCH = 13
        const val MODE_CONTACTS_SEARCH = 14
        const val MODE_GROUP_MEMBER_SEARCH = 15
        const val MODE_CHANGE_PASSWORD = 16
        const val MODE_CHANGE_PHONE = 17
    }

    private fun onTrimmedTextChecked(editable: Editable) {
    }

    private fun onEmptyStateChecked(editable: Editable) {
    }

    private fun onRevisionRecorded(editable: Editable) {
    }
}
