/*
 * Wraps many unrelated no-argument actions in one function object: actionId picks the branch and
 * target is cast to the class that branch needs. Calling it runs that branch once and returns
 * whatever the branch yields. The result may be Unit, a SharedPreferences, a statement or a new
 * database helper, so callers must cast it themselves. Most branches launch pickers or permission
 * requests, reload lists or delete data on an activity. Any actionId outside 0..18 falls through
 * to building a database helper, and a mismatched target throws ClassCastException.
 */
package app.core

import android.Manifest
import android.content.Context
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.core.app.ActivityCompat
import androidx.lifecycle.L_2
import androidx.room.SharedSQLiteStatement
import app.sqlite.AppDatabaseHelper
import app.sqlite.DbCallback
import app.sqlite.DbOpenParams
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.DispatchOrderLocalStore
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.CustomCaptureActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.ChatDetailActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.ChatFragment
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.ChatHistoryFileActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.ChatHistoryMediaActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.ComplaintFormActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.GroupGroupingListActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.GroupQrCodeActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.MoveToGroupingActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.OrderDispatchDetailActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.OrderSchedulingActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.SelectGroupGroupingActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.UiCallbackRunnable
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts.FriendProfileActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.login.LoginActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.login.ResetPasswordActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.main.MainActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine.FeedbackActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine.PersonalInfoActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger

/**
 * 按 actionId 分发的无参回调
 */
class ActionDispatcher(
    private val actionId: Int,
    private val target: Any?
) : () -> Any {
    
    override fun invoke(): Any {
        return when (actionId) {
            0 -> {
                AppLogger.d("A1a1", "User confirmed, launching image picker")
                (target as CustomCaptureActivity).pickImageLauncher.launch("image/*")
            }
            1 -> L_2.d(target as ComponentActivity)
            2 -> (target as SharedSQLiteStatement).createNewStatement()
            3 -> (target as ChatDetailActivity).clearChatHistory()
            4 -> (target as ChatFragment).requestCameraPermissionLauncher.launch(Manifest.permission.CAMERA)
            5 -> (target as ChatHistoryFileActivity).performDelete()
            6 -> (target as ChatHistoryMediaActivity).performDelete()
            7 -> (target as ComplaintFormActivity).pickMedia.launch("image/*")
            8 -> (target as GroupGroupingListActivity).exitEditMode()
            9 -> {
                // Request code 1001 is the value the activity's onRequestPermissionsResult
                // receives to recognise this request.
                val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                ActivityCompat.requestPermissions(target as GroupQrCodeActivity, permissions, 1001)
            }
            10 -> {
                val activity = target as MoveToGroupingActivity
                // Null field text becomes an empty string, so loadData always gets a non-null
                // query.
                activity.loadData(activity.etSearch.text?.toString().orEmpty())
            }
            11 -> {
                val activity = target as OrderDispatchDetailActivity
                // Any exception from the local store, or a null result, becomes an empty value, so
                // a failed read just skips the UI update below.
                val cached = runCatching { DispatchOrderLocalStore.loadLocal(activity.applicationContext, activity.chatId) }.getOrNull().orEmpty()
                if (cached.isNotEmpty()) {
                    // Posting to the UI thread lets this branch run on a background thread while
                    // the cached data is still applied on the main thread.
                    activity.runOnUiThread(UiCallbackRunnable(13, activity, cached))
                }
                // Unit gives this branch a value, because an if without else cannot supply the
                // value the when expression returns.
                Unit
            }
            // Returns the private order_price_cache preferences for the caller to read or edit;
            // nothing is written here.
            12 -> (target as OrderSchedulingActivity).getSharedPreferences("order_price_cache", Context.MODE_PRIVATE)
            13 -> {
                val activity = target as SelectGroupGroupingActivity
                activity.loadData(activity.etSearch.text?.toString().orEmpty())
            }
            14 -> (target as FriendProfileActivity).deleteFriend()
            15 -> {
                val activity = target as ResetPasswordActivity
                val intent = Intent(activity, LoginActivity::class.java).apply {
                    // NEW_TASK combined with CLEAR_TASK removes the activities already in the
                    // task, so Back from the login screen cannot return to the reset screen.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                }
                activity.startActivity(intent)
            }
            16 -> (target as MainActivity).updateContactsBadgeFromNetwork()
            17 -> (target as FeedbackActivity).pickMedia.launch("image/*")
            18 -> (target as PersonalInfoActivity).requestCameraPermissionLauncher.launch(Manifest.permission.CAMERA)
            else -> {
                // Default branch: every actionId not listed above expects DbOpenParams as target
                // and returns a new helper built from it.
                val params = target as DbOpenParams
                AppDatabaseHelper(
                    context = params.context,
                    name = params.name,
                    callback = DbCallback().apply { listener = null },
                    factory = params.pretendToBeVersion
                ).apply {
                    // Write-ahead logging is set on the fresh helper before it is handed back to
                    // the caller.
                    setWriteAheadLoggingEnabled(params.writeAheadLogging)
                }
            }
        }
    }
}
