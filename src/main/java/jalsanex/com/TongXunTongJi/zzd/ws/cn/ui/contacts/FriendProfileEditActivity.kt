/*
 * Lets the user edit a friend's remark and description, starting from values passed in the
 * launching intent, and sends the saved values back to the caller. onCreate reads the extras, and
 * initViews fills in the fields and wires the save button to saveChanges. saveChanges closes at
 * once if neither trimmed value differs from its original. Otherwise updateBoth sends the remark
 * request and sends the description request only after the remark request succeeds. When the
 * description request also succeeds, the activity starts the local cache write on a new thread and
 * returns both values with RESULT_OK.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.getTrimmedText
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.DatabaseManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity.UserInfoCache
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils

class FriendProfileEditActivity : BaseActivity() {

    private var userId: Int = 0
    /**
     * These are the original values from the intent; saveChanges compares the trimmed field text
     * against them to decide whether anything must be sent.
     */
    private var currentRemark = ""
    private var currentDescribe = ""

    private lateinit var etRemark: EditText
    private lateinit var etDescription: EditText
    private lateinit var btnSave: Button
    /**
     * Becomes the cached name when a new cache row is created, and the sender name written to the
     * message table.
     */
    private var userName: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_friend_profile_edit)

        userId = intent.getIntExtra("user_id", 0)
        currentRemark = intent.getStringExtra("remark") ?: ""
        currentDescribe = intent.getStringExtra("describe") ?: ""
        userName = intent.getStringExtra("user_name") ?: ""

        initViews()
    }

    private fun initViews() {
        // 返回按钮
        findViewById<android.widget.ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }

        // 标题
        findViewById<android.widget.TextView>(R.id.tvTitle).text = "编辑备注"

        // The layout's name, phone and add views serve here as the remark field, the description
        // field and the save button.
        etRemark = findViewById(R.id.etName)
        etDescription = findViewById(R.id.etPhone)
        btnSave = findViewById(R.id.btnAdd)

        // 预填
        etRemark.setText(currentRemark)
        etDescription.setText(currentDescribe)
        // Puts the cursor after the prefilled remark.
        etRemark.setSelection(etRemark.text.length)

        btnSave.setOnClickListener {
            saveChanges()
        }
    }

    /**
     * 保存修改：先改备注，再改描述
     */
    fun saveChanges() {
        val newRemark = etRemark.getTrimmedText()
        val newDescription = etDescription.getTrimmedText()

        // The comparison uses trimmed text, so adding only leading or trailing spaces counts as no
        // change.
        val remarkChanged = newRemark != currentRemark
        val describeChanged = newDescription != currentDescribe

        // With nothing changed, the activity closes without calling setResult, so the caller
        // receives the default RESULT_CANCELED.
        if (!remarkChanged && !describeChanged) {
            finish()
            return
        }

        // Both values are sent even when only one of them changed.
        updateBoth(newRemark, newDescription)
    }

    private fun updateBoth(newRemark: String, newDescription: String) {
        showLoading()

        // 先修改备注
        NetworkManager.updateFriendRemark(
            userId = userId,
            remark = newRemark,
            callback = object : NetworkManager.Callback<Any> {
                // If the remark request fails, the description request is never sent; the error
                // text goes to FriendProfileTaskRunnable on the UI thread.
                override fun onError(error: String) {
                    runOnUiThread(FriendProfileTaskRunnable(this@FriendProfileEditActivity, error, 1))
                }

                override fun onSuccess(data: Any) {
                    // 再修改描述
                    NetworkManager.updateFriendDescribe(
                        userId = userId,
                        describe = newDescription,
                        callback = object : NetworkManager.Callback<Any> {
                            // This is reached only after the remark update has already succeeded.
                            override fun onError(error: String) {
                                runOnUiThread(FriendProfileTaskRunnable(this@FriendProfileEditActivity, error, 2))
                            }

                            override fun onSuccess(data: Any) {
                                runOnUiThread {
                                    hideLoading()
                                    ToastUtils.showSuccess(this@FriendProfileEditActivity, "修改成功")
                                    // 更新本地缓存
                                    updateLocalCache(newRemark, newDescription)
                                    // The caller reads the saved values from the "new_remark" and
                                    // "new_describe" extras.
                                    val resultIntent = Intent().apply {
                                        putExtra("new_remark", newRemark)
                                        putExtra("new_describe", newDescription)
                                    }
                                    setResult(Activity.RESULT_OK, resultIntent)
                                    finish()
                                }
                            }
                        }
                    )
                }
            }
        )
    }

    fun onRemarkUpdateError(error: String) {
        hideLoading()
        ToastUtils.showText(this, "备注修改失败: $error")
    }

    fun onDescribeUpdateError(error: String) {
        hideLoading()
        ToastUtils.showText(this, "描述修改失败: $error")
    }

    /**
     * 修改成功后更新本地用户缓存
     */
    private fun updateLocalCache(remark: String, describe: String) {
        // The database work runs on a newly started thread instead of the UI thread; only the
        // remark is passed on.
        Thread(FriendProfileTaskRunnable(this, remark, 0)).start()
    }

    /**
     * Writes the remark into the cached user row for userId, creating the row if it is absent, and
     * then updates this user's sender info in the message table. Any exception is logged and
     * dropped, so a failed cache write is never shown to the user.
     */
    fun saveLocalCache(remark: String) {
            try {
                val db = DatabaseManager.getDatabase(this)
                val existing = db.userInfoCacheDao().getUserInfo(userId)
                // For an existing row, only remark and lastUpdated are replaced and the other fields
                // are kept. A new row stores no avatar.
                if (existing != null) {
                    db.userInfoCacheDao().insert(
                        existing.copy(remark = remark, lastUpdated = System.currentTimeMillis())
                    )
                } else {
                    db.userInfoCacheDao().insert(
                        UserInfoCache(
                            userId = userId,
                            name = userName,
                            remark = remark,
                            avatarUrl = null,
                            lastUpdated = System.currentTimeMillis()
                        )
                    )
                }
                // 同步更新消息表中的发送者名字
                val displayName = userName.ifBlank { "用户$userId" }
                db.messageDao().updateSenderInfoForUser(userId, displayName, "")
            } catch (e: Exception) {
                AppLogger.e("FriendProfileEdit", "Failed to update local cache", e)
            }
    }
}
