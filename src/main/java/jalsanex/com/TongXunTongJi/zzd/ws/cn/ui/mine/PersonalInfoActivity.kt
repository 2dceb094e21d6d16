/*
 * Shows and edits the current user's avatar, nickname and gender. On every resume it first paints
 * the values held in UserManager, then asks the server for fresh user info and uses
 * shouldAcceptAvatar to decide whether the server avatar replaces the stored one. An avatar change
 * runs as a chain: a rationale dialog, the camera permission request, a dialog offering camera or
 * gallery, a square uCrop crop, the file upload, the avatar update call, and a re-fetch whose
 * result is written to the local user cache and to stored message sender info. Image paths go
 * through fixUrl and then OssUrlSigner before Glide loads them.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.UserManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.DatabaseManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity.UserInfoCache
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.UploadData
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.User
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.OssUrlSigner
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.SkyDialogs
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.yalantis.ucrop.UCrop
import java.io.File
import java.util.Locale

/**
 * The three result launchers below are created as property initializers, so they are registered
 * before the activity reaches STARTED, which the Activity Result API requires.
 */
class PersonalInfoActivity : BaseActivity() {

    /**
     * Assigned in initViews, which onCreate runs before onResume calls loadUserInfo, so every
     * Glide call that targets it finds it set.
     */
    lateinit var ivAvatar: ImageView
    private lateinit var tvName: TextView
    private lateinit var tvGender: TextView

    /**
     * Holds the FileProvider URI handed to the camera, because the TakePicture contract reports
     * only a Boolean and not where the photo went.
     */
    private var cameraUri: Uri? = null

    // 选择图片（从相册）
    val pickImageLauncher = registerForActivityResult(ActivityResultContracts.PickVisualMedia(), PersonalInfoResultCallback(this, 0) as ActivityResultCallback<Uri?>)

    /**
     * A null URI means nothing was chosen, so no crop is started.
     */
    fun onPickImageResult(uri: Uri?) {
        uri?.let { startCrop(it) }
    }

    // 拍照
    private val takePictureLauncher = registerForActivityResult(ActivityResultContracts.TakePicture(), PersonalInfoResultCallback(this, 1) as ActivityResultCallback<Boolean>)

    /**
     * The photo is cropped only when the camera reports success and a target URI was recorded by
     * openCamera.
     */
    fun onTakePictureResult(success: Boolean) {
        if (success) {
            cameraUri?.let { startCrop(it) }
        }
    }

    // 请求相机权限
    val requestCameraPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission(), PersonalInfoResultCallback(this, 2) as ActivityResultCallback<Boolean>
    )

    /**
     * The grant result is ignored, so a denial still reaches the camera-or-gallery choice.
     */
    fun onCameraPermissionResult(granted: Boolean) {
        // 无论是否授权，都显示选择对话框
        showAvatarSelectionDialog()
    }

    /**
     * 修复 URL：相对路径补全为完整 URL，本地路径和完整 URL 原样返回
     *
     * - 路径以 uploads/ 开头或包含 /uploads/ -> 使用上传文件的基础URL
     * - 否则 -> 使用API服务器
     */
    private fun fixUrl(url: String?): String? {
        // Null, empty and whitespace-only input all give null, which callers treat as "no avatar".
        if (url.isNullOrBlank()) return null
        var fixed = url.trim()
        
        // 如果已经是完整URL或本地路径，直接返回
        if (fixed.startsWith("content://") || fixed.startsWith("file://") || 
            fixed.startsWith("/storage") || fixed.startsWith("/data") || fixed.startsWith("/sdcard") ||
            fixed.startsWith("http://") || fixed.startsWith("https://")) {
            // Values that are already absolute or local are returned trimmed but otherwise
            // untouched, so a second call on its own output returns the same string.
            return fixed
        }
        
        // 如果是相对路径，去掉开头的斜杠
        if (fixed.startsWith("/")) {
            // Only one leading slash is removed, so "/a.png" becomes "a.png" and the join below
            // never yields a double slash.
            fixed = fixed.substring(1)
        }
        
        // 根据路径判断使用哪个基础URL
        val lowerPath = fixed.lowercase(Locale.getDefault())
        // The check runs on a lowercased copy, but the original case is kept in the result; for
        // example "/Uploads/x.jpg" becomes "Uploads/x.jpg", matches "uploads/", and is joined to
        // the media base URL, while "avatar/x.jpg" is joined to the API base URL.
        val baseUrl = if (lowerPath.startsWith("uploads/") || lowerPath.contains("/uploads/")) {
            // 上传文件路径
            "https://media.example"
        } else {
            // 其他路径，使用API服务器
            "https://service.example"
        }
        
        return "$baseUrl/$fixed"
    }

    private fun initViews() {
        findViewById<TextView>(R.id.tvTitle).text = "个人信息"
        ivAvatar = findViewById(R.id.ivAvatar)
        tvName = findViewById(R.id.tvName)
        tvGender = findViewById(R.id.tvGender)
    }

    private fun loadUserInfo() {
        // Converts 12 dp to pixels for the corner radius; at density 3.0 this gives 36 px.
        val cornerPx = (12 * resources.displayMetrics.density).toInt()

        // 显示本地信息
        tvName.text = UserManager.name ?: "未设置"
        // The stored name and sex are shown right away, before any network reply, with placeholder
        // text when they are null.
        tvGender.text = UserManager.sex ?: "未知"
        
        // 显示头像 - 优先使用本地数据（快速显示）
        val avatarUrl = fixUrl(UserManager.avatar)
        // The unsigned URL is loaded first for a fast display, and the signed URL from
        // OssUrlSigner is then loaded into the same view, replacing it.
        if (!avatarUrl.isNullOrBlank()) {
            Glide.with(this)
                .asBitmap()
                .load(avatarUrl)
                .transform(CenterCrop(), RoundedCorners(cornerPx))
                .into(ivAvatar)
            
            // 异步获取有效URL后加载头像
            OssUrlSigner.resolveUrl(this, avatarUrl) { signedUrl ->
                Glide.with(this)
                    .asBitmap()
                    .load(signedUrl)
                    .transform(CenterCrop(), RoundedCorners(cornerPx))
                    .into(ivAvatar)
            }
        } else {
            // With no usable avatar the bundled default image is shown, using the same crop and
            // corners.
            Glide.with(this)
                .asBitmap()
                .load(R.drawable.default_avatar_static)
                .transform(CenterCrop(), RoundedCorners(cornerPx))
                .into(ivAvatar)
        }
        
        // 从服务器获取最新用户信息
        try {
            // The server reply can replace what was just painted; on error the local values stay
            // on screen.
            NetworkManager.getUserInfo(object : NetworkManager.Callback<User> {
                override fun onSuccess(data: User) {
                    val rawAvatar = data.avatar_url
                    // The server value is normalised with fixUrl before comparison, so a relative
                    // server path and the stored full URL can match exactly.
                    val fixedServerAvatar = fixUrl(rawAvatar)
                    val existingAvatar = UserManager.avatar
                    
                    // 根据策略决定是否覆盖本地头像
                    if (shouldAcceptAvatar(existingAvatar, fixedServerAvatar)) {
                        // When the check fails, UserManager keeps its current avatar while name,
                        // sex, signature and id below are still overwritten from the server.
                        UserManager.avatar = fixedServerAvatar
                    }
                    
                    // 保存用户ID（用于匹配消息发送者）
                    UserManager.userId = data.id
                    
                    // 保存其他用户信息
                    UserManager.name = data.name
                    // Sex is stored exactly as the server sends it, while onSexUpdated stores a
                    // display word derived from a code.
                    UserManager.sex = data.sex
                    UserManager.signature = data.signature
                    
                    // 更新UI显示
                    runOnUiThread {
                        // The log reads UserManager.avatar after the overwrite decision, so
                        // "chosen" shows the value that is now in effect.
                        AppLogger.d(
                            "PersonalInfoActivity",
                            "user/info avatar raw=$rawAvatar fixed=$fixedServerAvatar current=$existingAvatar chosen=${UserManager.avatar}"
                        )
                        
                        // 更新姓名显示
                        val name = data.name
                        // Blank server values fall back to the same placeholders used for null
                        // local values.
                        tvName.text = if (name.isBlank()) "未设置" else name
                        
                        // 更新性别显示
                        val sex = data.sex
                        // UI writes are wrapped in runOnUiThread so they happen on the main thread
                        // whichever thread delivers the callback.
                        tvGender.text = if (sex.isBlank()) "未知" else sex
                        
                        // 显示最终选定的头像
                        val resolvedAvatarFinal = fixUrl(UserManager.avatar)
                        if (!resolvedAvatarFinal.isNullOrBlank()) {
                            OssUrlSigner.resolveUrl(this@PersonalInfoActivity, resolvedAvatarFinal) { signedUrl ->
                                if (isDestroyed) return@resolveUrl
                                Glide.with(this@PersonalInfoActivity)
                                    .load(signedUrl)
                                    .circleCrop()
                                    .into(ivAvatar)
                            }
                        }
                    }
                }

                // Errors are left silent so the locally painted values remain.
                override fun onError(error: String) {
                    // 静默处理错误，使用本地数据显示即可
                }
            })
        } catch (_: IllegalStateException) {
            // 忽略异常
        }
    }

    private fun setupListeners() {
        // 返回
        findViewById<View>(R.id.ivBack).setOnClickListener { finish() }

        // 头像点击 - 先说明权限用途
        findViewById<View>(R.id.layoutAvatar).setOnClickListener {
            // Avatar taps always begin with the rationale dialog; the permission request starts
            // only from its confirm button.
            showAvatarPermissionRationale()
        }

        // 姓名点击 - 弹出修改对话框
        findViewById<View>(R.id.layoutName).setOnClickListener {
            showEditNameDialog()
        }
        findViewById<View>(R.id.layoutGender).setOnClickListener {
            showEditGenderDialog()
        }
    }

    /**
     * Confirming launches the CAMERA permission request, whose result opens the camera-or-gallery
     * dialog whether granted or not.
     */
    fun showAvatarPermissionRationale() {
        val message = "修改头像需要访问相机或相册来选择照片，请授予相机权限"
        SkyDialogs.showIosConfirm(
            this,
            title = "修改头像",
            message = message,
            cancelText = "取消",
            confirmText = "授权",
            confirmTextColorRes = R.color.colorPrimary,
            key = "avatar_permission_${System.currentTimeMillis()}",
            onConfirm = { requestCameraPermissionLauncher.launch(Manifest.permission.CAMERA) }
        )
    }

    private fun showAvatarSelectionDialog() {
        // Index 0 is the camera option and index 1 the gallery option, in that order.
        val options = arrayOf("拍照", "从相册选择")
        SkyDialogs.showBottomOptions(
            this,
            options,
            key = "avatar_pick_${System.currentTimeMillis()}",
            onSelect = PersonalInfoCallback(this, 2)
        )
    }

    fun openCamera() {
        // 创建临时文件保存拍照结果
        val photoFile = File(externalCacheDir, "temp_camera_${System.currentTimeMillis()}.jpg")
        
        // The authority string must match a FileProvider declared for the app, or getUriForFile
        // throws.
        val uri = FileProvider.getUriForFile(
            this,
            "${applicationContext.packageName}.fileprovider",
            photoFile
        )
        // Stored before launch so onTakePictureResult can find the photo once the camera returns.
        cameraUri = uri
        
        takePictureLauncher.launch(uri)
    }

    fun showEditNameDialog() {
        SkyDialogs.showEditNameDialog(
            this,
            title = "修改昵称",
            hint = "请输入昵称",
            initial = UserManager.name,
            key = "edit_name",
            onConfirm = PersonalInfoCallback(this, 4)
        )
    }

    fun showEditGenderDialog() {
        SkyDialogs.showEditGenderDialog(
            this,
            key = "edit_gender",
            onSelect = PersonalInfoCallback(this, 3)
        )
    }

    private fun startCrop(uri: Uri) {
        val destinationFileName = "crop_${System.currentTimeMillis()}.jpg"
        val destinationUri = Uri.fromFile(java.io.File(cacheDir, destinationFileName))

        val options = UCrop.Options()
        options.setCircleDimmedLayer(true)
        options.setShowCropGrid(false)
        // The square crop is saved as JPEG at quality 80 into a new timestamped file in the
        // internal cache directory.
        options.setCompressionQuality(80)
        options.setHideBottomControls(true)
        options.setToolbarTitle("裁剪头像")

        // The cropped image comes back through onActivityResult with UCrop.REQUEST_CROP, not
        // through a result launcher.
        UCrop.of(uri, destinationUri)
            .withAspectRatio(1f, 1f)
            .withOptions(options)
            .start(this)
    }

    private fun uploadAvatar(file: File) {
        // 显示上传中提示
        val self = this
        ToastUtils.showText(self, "正在上传头像...")
        // The server path of the uploaded file is passed on to updateAvatarUrl; an upload error is
        // sent to the UI thread as a PersonalInfoTask with code 11.
        NetworkManager.uploadFile(file, object : NetworkManager.Callback<UploadData> {
            override fun onSuccess(data: UploadData) {
                updateAvatarUrl(data.path)
            }

            override fun onError(error: String) {
                runOnUiThread(PersonalInfoTask(self, error, 11))
            }
        })
    }

    /**
     * Decides whether a server avatar may replace the stored one. A blank candidate is always
     * refused, and an empty store or an exact match is always accepted.
     */
    private fun shouldAcceptAvatar(existingAvatar: String?, candidateAvatar: String?): Boolean {
        if (candidateAvatar.isNullOrBlank()) return false
        val existing = existingAvatar
        if (existing.isNullOrBlank()) return true
        if (existing == candidateAvatar) return true
        val candidate = candidateAvatar.lowercase(Locale.getDefault())
        return candidate.contains("/uploads/") ||
            candidate.contains("media.example") ||
            candidate.contains("service.example")
    }

    private fun updateAvatarUrl(url: String) {
        // 调用服务器API更新头像
        val self = this@PersonalInfoActivity
        // On success three things follow: a UI-thread PersonalInfoTask with code 2, a background
        // thread running a PersonalInfoTask with code 3, and a fresh user-info fetch.
        NetworkManager.updateAvatar(url, object : NetworkManager.Callback<String> {
            override fun onSuccess(data: String) {
                runOnUiThread(PersonalInfoTask(self, url, 2))

                // 同步更新本地缓存和消息中的发送者信息
                Thread(PersonalInfoTask(self, url, 3)).start()

                try {
                    NetworkManager.getUserInfo(object : NetworkManager.Callback<User> {
                        override fun onSuccess(data: User) {
                            // Unlike loadUserInfo, this path overwrites UserManager.avatar with
                            // any non-blank server avatar, without consulting shouldAcceptAvatar.
                            val serverAvatar = fixUrl(data.avatar_url)
                            if (!serverAvatar.isNullOrBlank()) {
                                UserManager.avatar = serverAvatar
                                OssUrlSigner.resolveUrl(self, serverAvatar) { signedUrl ->
                                    Glide.with(self)
                                        .load(signedUrl)
                                        .circleCrop()
                                        .into(ivAvatar)
                                }
                            }

                            // Database work runs on its own thread; any failure inside it is
                            // swallowed.
                            Thread {
                                try {
                                    val uid = UserManager.userId
                                    // Without a positive user id there is no cache row to key, so
                                    // nothing is written.
                                    if (uid <= 0) return@Thread
                                    val db = DatabaseManager.getDatabase(self)
                                    val existingCache = try {
                                        db.userInfoCacheDao().getUserInfo(uid)
                                    } catch (_: Exception) {
                                        null
                                    }
                                    // Name fallback order: the server name, then the stored name,
                                    // then the cached name, then empty; for example, a blank
                                    // server name with UserManager.name "Li" saves "Li".
                                    val nameToSave = data.name.takeIf { it.isNotBlank() }
                                        ?: UserManager.name?.takeIf { it.isNotBlank() }
                                        ?: existingCache?.name.orEmpty()
                                    // The cached remark is carried over so rewriting the row does
                                    // not clear it.
                                    val remarkToSave = existingCache?.remark.orEmpty()
                                    val avatarToSave = serverAvatar ?: existingCache?.avatarUrl
                                    // A row with neither a name nor an avatar is not written.
                                    if (nameToSave.isBlank() && avatarToSave.isNullOrBlank()) return@Thread
                                    db.userInfoCacheDao().insert(
                                        UserInfoCache(
                                            userId = uid,
                                            name = nameToSave,
                                            remark = remarkToSave,
                                            avatarUrl = avatarToSave,
                                            lastUpdated = System.currentTimeMillis()
                                        )
                                    )
                                    // A blank name is passed as null while the avatar is passed as
                                    // is, so sender info in stored messages follows the same
                                    // choice made for the cache row.
                                    db.messageDao().updateSenderInfoForUser(
                                        uid,
                                        if (nameToSave.isNotBlank()) nameToSave else null,
                                        avatarToSave
                                    )
                                } catch (_: Exception) {
                                }
                            }.start()
                        }

                        override fun onError(error: String) {
                        }
                    })
                } catch (_: Exception) {
                }
            }

            override fun onError(error: String) {
                // An avatar update failure is sent to the UI thread as a PersonalInfoTask with
                // code 4.
                runOnUiThread(PersonalInfoTask(self, error, 4))
            }
        })
    }

    fun updateName(newName: String) {
        val self = this@PersonalInfoActivity
        NetworkManager.updateName(newName, object : NetworkManager.Callback<String> {
            override fun onSuccess(data: String) {
                // Success posts a PersonalInfoTask with code 7 carrying the new name, and failure
                // one with code 8 carrying the error text.
                runOnUiThread(PersonalInfoTask(self, newName, 7))
            }

            override fun onError(error: String) {
                runOnUiThread(PersonalInfoTask(self, error, 8))
            }
        })
    }

    fun updateSex(sexCode: String) {
        val self = this@PersonalInfoActivity
        NetworkManager.updateSex(sexCode, object : NetworkManager.Callback<String> {
            override fun onSuccess(data: String) {
                // Success uses code 10 with the sex code, and failure code 9 with the error text.
                runOnUiThread(PersonalInfoTask(self, sexCode, 10))
            }

            override fun onError(error: String) {
                runOnUiThread(PersonalInfoTask(self, error, 9))
            }
        })
    }

    fun onAvatarUpdated(url: String) {
        val self = this
        // If fixUrl returns null (blank input), the raw string is kept instead.
        val localUrl = fixUrl(url) ?: url
        UserManager.avatar = localUrl
        OssUrlSigner.resolveUrl(self, localUrl) { signedUrl ->
            Glide.with(self)
                .load(signedUrl)
                .circleCrop()
                .into(ivAvatar)
        }
        ToastUtils.showSuccess(self, "修改成功")
    }

    fun cacheAvatarUserInfo(url: String) {
        val self = this
        try {
            val uid = UserManager.userId
            // This mirrors the cache write in updateAvatarUrl, but the name comes from UserManager
            // first and the avatar from the given URL.
            if (uid <= 0) return
            val db = DatabaseManager.getDatabase(self)
            val localUrl = fixUrl(url)
            val localName = UserManager.name?.takeIf { it.isNotBlank() }
            val existingCache = try {
                db.userInfoCacheDao().getUserInfo(uid)
            } catch (_: Exception) {
                null
            }
            val nameToSave = localName ?: existingCache?.name.orEmpty()
            val remarkToSave = existingCache?.remark.orEmpty()
            // fixUrl returns null only for blank input, so the cached avatar is kept only when the
            // given URL is blank.
            val avatarToSave = localUrl ?: existingCache?.avatarUrl
            if (nameToSave.isBlank() && avatarToSave.isNullOrBlank()) return
            db.userInfoCacheDao().insert(
                UserInfoCache(
                    userId = uid,
                    name = nameToSave,
                    remark = remarkToSave,
                    avatarUrl = avatarToSave,
                    lastUpdated = System.currentTimeMillis()
                )
            )
            db.messageDao().updateSenderInfoForUser(
                uid,
                if (nameToSave.isNotBlank()) nameToSave else null,
                avatarToSave
            )
        } catch (_: Exception) {
        }
    }

    fun onAvatarUpdateError(error: String) {
        ToastUtils.showText(this, "更新头像失败: $error")
    }

    fun onUploadError(error: String) {
        ToastUtils.showText(this, "上传失败: $error")
    }

    fun onNameUpdated(newName: String) {
        val self = this
        UserManager.name = newName
        // The local name and the label are changed only here, so they are unchanged until the
        // server has accepted the new name.
        tvName.text = newName
        ToastUtils.showSuccess(self, "修改成功")
    }

    fun onNameUpdateError(error: String) {
        val self = this
        // 显示后端返回的错误信息
        ToastUtils.showText(self, error)
    }

    fun onSexUpdated(sexCode: String) {
        val self = this
        // 更新本地性别显示和保存
        val sexDisplay = if (sexCode == "1") "男" else "女"
        UserManager.sex = sexDisplay
        tvGender.text = sexDisplay
        ToastUtils.showSuccess(self, "修改成功")
    }

    fun onSexUpdateError(error: String) {
        val self = this
        // 显示后端返回的错误信息
        ToastUtils.showText(self, error)
    }

    override fun finish() {
        super.finish()
        // Disables the exit animation, matching the zero-animation call in onCreate.
        overridePendingTransition(0, 0)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // The crop destination was built with Uri.fromFile, so its path is a plain file path
            // that can be opened as a File for upload.
            if (requestCode == UCrop.REQUEST_CROP) {
                val resultUri = UCrop.getOutput(data!!)
                if (resultUri != null) {
                    val file = java.io.File(resultUri.path!!)
                    uploadAvatar(file)
                }
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            val cropError = UCrop.getError(data!!)
            ToastUtils.showText(this@PersonalInfoActivity, "裁剪失败: ${cropError?.message}")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // 取消 Activity 切换动画
        overridePendingTransition(0, 0)
        
        setContentView(R.layout.activity_personal_info)
        initViews()
        // Views are bound here but data is loaded in onResume, so the screen refreshes every time
        // it comes back into view, including after the camera or crop screens close.
        setupListeners()
    }

    override fun onResume() {
        super.onResume()
        // 每次返回页面时重新加载用户信息
        loadUserInfo()
    }

}
