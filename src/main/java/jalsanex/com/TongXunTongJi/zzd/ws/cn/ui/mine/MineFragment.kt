/*
 * Shows the signed-in user's name, ID and avatar, and opens the account, notification, feedback,
 * settings and personal-info screens. loadUserInfo first paints whatever UserManager holds, then
 * requests fresh info from NetworkManager, writes the reply back into UserManager and repaints on
 * the UI thread. Avatar strings pass through fixUrl so relative server paths become absolute URLs,
 * and shouldAcceptAvatar decides whether a server avatar may replace the cached one. initViews
 * must assign the view fields before any updateUI call.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.UserManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.User
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AvatarLoader
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils
import java.util.Locale

class MineFragment : Fragment() {
    private lateinit var ivAvatar: ImageView
    private lateinit var tvName: TextView
    private lateinit var tvId: TextView
    /**
     * Elapsed-realtime of the last accepted settings tap, read by openSettings to drop repeats;
     * starting at 0 lets the first tap through.
     */
    private var lastOpenSettingsClickAt = 0L

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_mine, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        setupListeners(view)
        // onResume follows on first display, so that first showing performs this load twice.
        loadUserInfo()
    }

    override fun onResume() {
        super.onResume()
        loadUserInfo()
    }

    private fun initViews(view: View) {
        view.findViewById<TextView>(R.id.tvTitle).text = "我"
        // The shared title bar's back button is hidden on this screen.
        view.findViewById<View>(R.id.btnBack).visibility = View.GONE
        ivAvatar = view.findViewById(R.id.ivAvatar)
        tvName = view.findViewById(R.id.tvName)
        tvId = view.findViewById(R.id.tvId)
    }

    // Relative paths are resolved against the upload host or the main API host.
    private fun fixUrl(url: String?): String? {
        // Null, empty or whitespace-only input yields null, which callers pass straight on to
        // updateUI.
        if (url.isNullOrBlank()) return null
        val trimmed = url.trim()
        if (trimmed.startsWith("content://") ||
            trimmed.startsWith("file://") ||
            trimmed.startsWith("/storage") ||
            trimmed.startsWith("/data") ||
            trimmed.startsWith("/sdcard")
        ) {
            return trimmed
        }
        if (trimmed.startsWith("http://") || trimmed.startsWith("https://")) {
            return trimmed
        }
        val path = if (trimmed.startsWith("/")) trimmed.substring(1) else trimmed
        val baseUrl = if (path.lowercase(Locale.getDefault()).startsWith("uploads/") || path.lowercase(Locale.getDefault()).contains("/uploads/")) {
            "https://files.example"
        } else {
            "https://backend.example"
        }
        return "$baseUrl/$path"
    }

    private fun setupListeners(view: View) {
        view.findViewById<View>(R.id.menuAccountSecurity).setOnClickListener { openAccountSecurity() }
        view.findViewById<View>(R.id.menuNotificationSettings).setOnClickListener { openNotificationSettings() }
        view.findViewById<View>(R.id.menuFeedback).setOnClickListener { openFeedback() }
        view.findViewById<View>(R.id.menuSettings).setOnClickListener { openSettings() }
        view.findViewById<View>(R.id.cardPersonalInfo).setOnClickListener { openPersonalInfo() }
        view.findViewById<View>(R.id.btnPersonalInfo).setOnClickListener { openPersonalInfo() }
    }

    fun openAccountSecurity() {
        startActivity(Intent(requireContext(), AccountSecurityActivity::class.java))
    }

    fun openNotificationSettings() {
        startActivity(Intent(requireContext(), NotificationSettingsActivity::class.java))
    }

    fun openFeedback() {
        startActivity(Intent(requireContext(), FeedbackActivity::class.java))
    }

    fun openSettings() {
        // Taps closer than 600 ms to the last accepted one are ignored: a tap at 10000 ms is
        // accepted, one at 10400 ms dropped (400 < 600), one at 10700 ms accepted again.
        val now = SystemClock.elapsedRealtime()
        if (now - lastOpenSettingsClickAt < 600) return
        // The time is stored before the context and isAdded checks, so a tap while detached still
        // starts a new 600 ms window.
        lastOpenSettingsClickAt = now
        val ctx = context ?: return
        if (!isAdded) return
        startActivity(Intent(ctx, SettingsActivity::class.java))
    }

    fun openPersonalInfo() {
        startActivity(Intent(requireContext(), PersonalInfoActivity::class.java))
    }

    private fun loadUserInfo() {
        // Cached values are painted at once so the screen is not blank while the request runs.
        val cachedName = UserManager.name
        val cachedAvatar = fixUrl(UserManager.avatar)
        val cachedId = UserManager.userId
        val cachedDisplayAvatar = cachedAvatar
        updateUI(cachedName, cachedDisplayAvatar, cachedId)
        // An IllegalStateException thrown while starting the request is caught below and only
        // logged; the cached values painted above stay on screen.
        try {
            NetworkManager.getUserInfo(object : NetworkManager.Callback<User> {
                override fun onSuccess(user: User) {
                    val fixedAvatar = fixUrl(user.avatar_url)
                    // The cache is written before the UI-thread hop, so it is updated even if the
                    // fragment has detached by then.
                    UserManager.userId = user.id
                    UserManager.name = user.name
                    val currentAvatar = UserManager.avatar
                    if (shouldAcceptAvatar(currentAvatar, fixedAvatar)) {
                        UserManager.avatar = fixedAvatar
                    }
                    UserManager.sex = user.sex
                    UserManager.signature = user.signature
                    activity?.runOnUiThread {
                        // updateUI calls requireContext, which throws once the fragment is
                        // detached, hence this guard and the one in onError.
                        if (!isAdded) return@runOnUiThread
                        AppLogger.d("MineFragment", "user/info avatar raw=${user.avatar_url} fixed=$fixedAvatar current=${currentAvatar} chosen=${UserManager.avatar}")
                        // Reads the cached avatar rather than fixedAvatar, so a rejected server
                        // avatar leaves the previous one on screen.
                        updateUI(user.name, fixUrl(UserManager.avatar), user.id)
                    }
                }

                override fun onError(message: String) {
                    activity?.runOnUiThread { if (isAdded) showLoadUserError(message) }
                }

                private fun showLoadUserError(message: String) {
                    ToastUtils.showText(requireContext(), "获取用户信息失败: $message")
                }
            })
        } catch (e: IllegalStateException) {
            AppLogger.d("MineFragment", "OSS token not ready yet: ${e.message}")
        }
    }

    // An existing avatar is only replaced by one hosted on the app's servers.
    private fun shouldAcceptAvatar(current: String?, candidate: String?): Boolean {
        if (candidate.isNullOrBlank()) return false
        val currentBlank = current.isNullOrBlank()
        if (currentBlank) return true
        if (current == candidate) return true
        val lower = candidate.lowercase(Locale.getDefault())
        return lower.contains("/uploads/") ||
            lower.contains("files.example") ||
            lower.contains("backend.example")
    }

    private fun updateUI(name: String?, avatar: String?, userId: Int) {
        // A null name shows the placeholder text; userId is shown as given, 0 included.
        tvName.text = name ?: "未设置昵称"
        tvId.text = "用户ID: $userId"
        AvatarLoader.load(requireContext(), ivAvatar, avatar, 12, R.drawable.default_avatar_static)
    }
}
