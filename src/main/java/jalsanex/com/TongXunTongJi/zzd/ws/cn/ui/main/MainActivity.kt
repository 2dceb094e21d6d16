package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.main

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.ChatSession
import jalsanex.com.TongXunTongJi.zzd.ws.cn.service.MessageService
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.ChatFragment
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts.ContactsFragment
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine.MineFragment
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.BadgeManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.NotificationHelper

/**
 * The main screen: the chat, contacts and mine tabs with their badges. It starts and binds
 * MessageService, whose pushes keep the unread badge current.
 */
class MainActivity : BaseActivity() {
    @JvmField var messageService: MessageService? = null
    @JvmField var isBound = false
    @JvmField val messageListener: MessageService.OnNewMessageListener = MainMessageListener(this)
    private val serviceConnection = MainServiceConnection(this)
    /** A friend-request push while this screen shows recounts the contacts badge (MainTaskRunnableB kind 1). */
    private val friendRequestListener: () -> Unit = { runOnUiThread(MainTaskRunnableB(this, 1)) }
    private val notificationPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission(), MainActivityResultListener(this))

    private lateinit var tabs: List<TextView>
    private lateinit var tvChatBadge: TextView
    private lateinit var tvContactsBadge: TextView
    private var currentTab = -1
    private var unreadCount = 0
    private var contactsCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        applySystemBarInsets(findViewById(R.id.mainRoot), applyBottom = true)
        tabs = listOf(findViewById(R.id.tabChat), findViewById(R.id.tabContacts), findViewById(R.id.tabMine))
        tvChatBadge = findViewById(R.id.tvChatBadge)
        tvContactsBadge = findViewById(R.id.tvContactsBadge)
        tabs.forEachIndexed { i, tab -> tab.setOnClickListener { showTab(i) } }
        showTab(savedInstanceState?.getInt(KEY_TAB) ?: 0)

        MessageService.start(this)
        bindService(Intent(this, MessageService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)
        NotificationHelper.addFriendRequestListener(friendRequestListener)
        requestNotificationPermission()
    }

    override fun onResume() {
        super.onResume()
        updateBadgeFromService()
        updateContactsBadgeFromNetwork()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_TAB, currentTab)
    }

    override fun onDestroy() {
        NotificationHelper.removeFriendRequestListener(friendRequestListener)
        if (isBound) {
            messageService?.removeMessageListener(messageListener)
            unbindService(serviceConnection)
            isBound = false
        }
        super.onDestroy()
    }

    /**
     * Shows one tab's fragment and hides the others, so each keeps its state. The first call adds
     * all three, so the mine tab loads the user's own profile at once.
     */
    fun showTab(index: Int) {
        if (index == currentTab) return
        val fm = supportFragmentManager
        val tx = fm.beginTransaction()
        for (i in tabs.indices) {
            val tag = "tab$i"
            val fragment = fm.findFragmentByTag(tag) ?: newTab(i).also { tx.add(R.id.fragmentContainer, it, tag) }
            if (i == index) tx.show(fragment) else tx.hide(fragment)
        }
        tx.commitNow()
        tabs.forEachIndexed { i, tab -> tab.isSelected = i == index }
        currentTab = index
    }

    private fun newTab(index: Int): Fragment = when (index) {
        0 -> ChatFragment()
        1 -> ContactsFragment()
        else -> MineFragment()
    }

    private fun requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    /** Recomputes the unread badge from the sessions the service holds. */
    fun updateBadgeFromService() {
        val count = messageService?.getCurrentSessions()?.sumOf { it.unreadNum } ?: return
        runOnUiThread(MainTaskRunnableA(this, count, 0))
    }

    fun updateBadge(sessions: List<ChatSession>) {
        applyUnreadCount(this, sessions.sumOf { it.unreadNum })
    }

    /** Fetches the number of unread friend requests for the contacts badge. */
    fun updateContactsBadgeFromNetwork() {
        NetworkManager.getUnreadFriendRequestCount(object : NetworkManager.Callback<Int> {
            override fun onSuccess(data: Int) {
                runOnUiThread(MainTaskRunnableA(this@MainActivity, data, 1))
            }

            override fun onError(error: String) {
                runOnUiThread(MainTaskRunnableB(this@MainActivity, 2))
            }
        })
    }

    companion object {
        private const val KEY_TAB = "tab"

        @JvmStatic
        fun onPermissionResult(activity: MainActivity, granted: Boolean) {
            AppLogger.d("A1a1", "MainActivity: notification permission granted=$granted")
        }

        @JvmStatic
        fun applyUnreadCount(activity: MainActivity, count: Int) {
            activity.unreadCount = count
            showBadge(activity.tvChatBadge, count)
            BadgeManager.updateBadge(activity, count + activity.contactsCount)
        }

        @JvmStatic
        fun applyContactsCount(activity: MainActivity, count: Int) {
            activity.contactsCount = count
            showBadge(activity.tvContactsBadge, count)
            BadgeManager.updateBadge(activity, activity.unreadCount + count)
        }

        @JvmStatic
        fun clearContactsCount(activity: MainActivity) = applyContactsCount(activity, 0)

        @JvmStatic
        fun runUiUpdate(activity: MainActivity) = activity.updateBadgeFromService()

        @JvmStatic
        fun runDeferredUpdate(activity: MainActivity) = activity.updateContactsBadgeFromNetwork()

        private fun showBadge(badge: TextView, count: Int) {
            badge.visibility = if (count > 0) View.VISIBLE else View.GONE
            badge.text = if (count > 99) "99+" else count.toString()
        }
    }
}
