/*
 * Shows a group's avatar, name and member list taken from the launching Intent. It also fetches
 * the group's QR code as a Base64 image through NetworkManager and lets the user save it as a PNG
 * under the shared Pictures collection. The network callbacks post UiCallbackRunnable instances
 * back to the UI thread. onQrCodeLoaded and showMessage each hide the loading indicator started in
 * loadQrCode before showing the result or the error. The decoded bitmap lives in qrCodeBitmap,
 * which saving reads and onDestroy recycles, so a save before a successful fetch only shows a
 * toast.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.Manifest
import android.content.ContentValues
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.widget.GroupAvatarView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.SkyDialogs
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 群二维码页面
 */
class GroupQrCodeActivity : BaseActivity() {
    
    companion object {
        /**
         * Request code matched in onRequestPermissionsResult so that a storage grant leads back
         * into saving.
         */
        private const val REQUEST_WRITE_STORAGE = 1001

        // Intent Extra键
        private const val EXTRA_CHAT_ID = "chat_id"
        private const val EXTRA_GROUP_NAME = "group_name"
        private const val EXTRA_MEMBER_NAMES = "member_names"
        private const val EXTRA_AVATAR_URLS = "avatar_urls"
    }
    
    /**
     * Stays 0 when the Intent has no chat_id extra, and that 0 is still passed to getGroupQrCode.
     */
    private var chatId: Int = 0
    private var groupName: String = ""
    
    private lateinit var groupAvatar: GroupAvatarView
    private lateinit var tvGroupName: TextView
    private lateinit var tvMemberList: TextView
    private lateinit var ivQrCode: ImageView
    private lateinit var tvValidity: TextView
    private lateinit var btnSaveQrCode: Button
    
    /**
     * Null until displayQrCode decodes an image, and null again after onDestroy;
     * saveQrCodeToGallery checks it before writing.
     */
    private var qrCodeBitmap: Bitmap? = null
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_qr_code)
        applySystemBarInsets(findViewById(R.id.cl_group_qr_root), true)
        
        // 从Intent获取群信息
        chatId = intent.getIntExtra(EXTRA_CHAT_ID, 0)
        groupName = intent.getStringExtra(EXTRA_GROUP_NAME) ?: ""
        // Missing lists become empty, so the member line shows only its prefix and setAvatars
        // receives an empty list.
        val memberNames = intent.getStringArrayListExtra(EXTRA_MEMBER_NAMES) ?: arrayListOf()
        val avatarUrls = intent.getStringArrayListExtra(EXTRA_AVATAR_URLS) ?: arrayListOf()
        
        initView(memberNames, avatarUrls)

        
        // 加载二维码
        loadQrCode()
    }

    private fun initView(memberNames: List<String>, avatarUrls: List<String>) {
        findViewById<TextView>(R.id.tv_common_head_view_title).text = "群聊二维码"
        findViewById<ImageView>(R.id.common_head_view_back).setOnClickListener {
            finish()
        }
        groupAvatar = findViewById(R.id.group_avatar)
        tvGroupName = findViewById(R.id.tv_group_name)
        tvMemberList = findViewById(R.id.tv_member_list)
        ivQrCode = findViewById(R.id.iv_qr_code)
        tvValidity = findViewById(R.id.tv_validity)
        btnSaveQrCode = findViewById(R.id.btn_save_qr_code)
        
        // 设置群头像
        groupAvatar.setAvatars(avatarUrls)
        
        // 设置群名称
        tvGroupName.text = "群聊：${groupName}"
        
        // 设置成员列表
        tvMemberList.text = "成员：${memberNames.joinToString("、")}"
        
        // 保存
        btnSaveQrCode.setOnClickListener {
            checkPermissionAndSaveQrCode()

        }
    }
    
    /**
     * 加载二维码
     */
    private fun loadQrCode() {
        showLoading()
        
        // Both callbacks are wrapped in a UiCallbackRunnable and posted with runOnUiThread before
        // any view is touched.
        NetworkManager.getGroupQrCode(chatId, object : NetworkManager.Callback<NetworkManager.GroupQrCodeResponse> {
            override fun onSuccess(result: NetworkManager.GroupQrCodeResponse) {
                runOnUiThread(UiCallbackRunnable(8, this@GroupQrCodeActivity, result))
            }
            
            override fun onError(message: String) {
                runOnUiThread(UiCallbackRunnable(7, this@GroupQrCodeActivity, message))
            }
        })
    }
    
    /**
     * 显示二维码
     */
    private fun displayQrCode(qrCodeBase64: String, expiryDate: String) {
        try {
            // 解码Base64图片
            val base64Image = if (qrCodeBase64.contains("data:image")) {
                // Accepts both raw Base64 and a data URI: for "data:image/png;base64,iVBOR..."
                // everything up to and including the first comma is dropped, which leaves
                // "iVBOR...".
                qrCodeBase64.substring(qrCodeBase64.indexOf(",") + 1)
            } else {
                qrCodeBase64
            }
            
            val imageBytes = Base64.decode(base64Image, Base64.DEFAULT)
            // BitmapFactory returns null for bytes it cannot decode, which leaves the view empty
            // and qrCodeBitmap null, so a later save reports the code as not loaded.
            qrCodeBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)

            ivQrCode.setImageBitmap(qrCodeBitmap)
            
            // 设置有效期
            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            val outputFormat = SimpleDateFormat("MM月dd日", Locale.getDefault())
            // Reformats the server's "yyyy-MM-dd HH:mm:ss" value to month and day; if parsing or
            // formatting fails for any reason, the raw string is shown unchanged.
            val expiry = try {
                val date = dateFormat.parse(expiryDate)
                outputFormat.format(date)
            } catch (e: Exception) {
                expiryDate
            }
            
            tvValidity.text = "该二维码7天内（${expiry}前）有效，重新进入将更新"
            
        } catch (e: Exception) {
            // Base64.decode throws IllegalArgumentException on malformed input; that failure and
            // any other in this block only produce a toast.
            ToastUtils.showText(this, "二维码显示失败: ${e.message}")
        }
    }
    
    /**
     * 检查权限并保存二维码
     */
    fun checkPermissionAndSaveQrCode() {
        // Android 10及以上使用MediaStore，不需要存储权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saveQrCodeToGallery()
            return
        }
        
        // Android 10以下需要存储权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) 
            != PackageManager.PERMISSION_GRANTED) {
            // Permission is requested only from the dialog's confirm action, and the result comes
            // back through onRequestPermissionsResult.
            showStoragePermissionRationale()
        } else {
            saveQrCodeToGallery()
        }
    }
    
    /**
     * 保存二维码到相册
     */
    private fun saveQrCodeToGallery() {
        // Returns early with a toast when no bitmap has been decoded, whether the fetch failed or
        // has not finished yet.
        val bitmap = qrCodeBitmap ?: run {
            ToastUtils.showText(this, "二维码未加载")
            return
        }
        
        try {
            // The millisecond timestamp keeps repeated saves of the same group from sharing a
            // name; path separators in the group name are replaced so it stays one file name.
            val safeGroupName = groupName.replace('/', '_').replace('\\', '_')
            val fileName = "群二维码_${safeGroupName}_${System.currentTimeMillis()}.png"
            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Android 10及以上：使用MediaStore保存
                val contentValues = ContentValues().apply {
                    put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
                    put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                    // RELATIVE_PATH places the file in a fixed subfolder of Pictures, the same
                    // folder the pre-Android 10 branch creates by hand.
                    put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/婵路")
                }
                
                val imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                if (imageUri != null) {
                    // use closes the stream even if compress throws, and the quality value 100 is
                    // ignored because PNG is lossless.
                    contentResolver.openOutputStream(imageUri)?.use { outputStream ->
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                    }
                    ToastUtils.showSuccess(this, "二维码已保存到相册")
                } else {
                    ToastUtils.showText(this, "保存失败")
                }
            } else {
                // Android 10以下：保存到外部存储
                val picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                val appDir = File(picturesDir, "婵路")
                // mkdirs creates missing parents as needed; its result is not checked, so a
                // failure surfaces as an exception from FileOutputStream, which the catch below
                // turns into a toast.
                if (!appDir.exists()) {
                    appDir.mkdirs()
                }
                
                val imageFile = File(appDir, fileName)
                // After the PNG is written, the scan below makes it visible to gallery apps
                // without waiting for the system to index it; the null callback means completion
                // is not awaited.
                FileOutputStream(imageFile).use { outputStream ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                }
                
                // 通知媒体库更新
                MediaScannerConnection.scanFile(
                    this,
                    arrayOf(imageFile.absolutePath),
                    arrayOf("image/png"),
                    null
                )
                
                ToastUtils.showSuccess(this, "二维码已保存到相册")
            }
        } catch (e: Exception) {
            ToastUtils.showText(this, "保存失败: ${e.message}")
        }
    }
    
    /**
     * 显示存储权限说明
     */
    private fun showStoragePermissionRationale() {
        SkyDialogs.showIosConfirm(
            this,
            title = "需要存储权限",
            message = "保存二维码功能需要访问您的存储空间来保存图片，请授予存储权限",
            cancelText = "取消",
            confirmText = "授权",
            confirmTextColorRes = R.color.colorAccent,
            key = "storage_permission_rationale"
        ) {
            // 确认后申请存储权限
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                REQUEST_WRITE_STORAGE
            )
        }
    }
    
    override fun onDestroy() {
        super.onDestroy()
        // Frees the pixel memory early, and clearing the reference lets saveQrCodeToGallery's null
        // check cover the destroyed state.
        qrCodeBitmap?.recycle()
        qrCodeBitmap = null
    }
    
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            REQUEST_WRITE_STORAGE -> {
                // An empty grantResults array arrives when the request is cancelled and is treated
                // as a denial.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveQrCodeToGallery()
                } else {
                    ToastUtils.showText(this, "需要存储权限才能保存二维码")
                }
            }
        }
    }

    /**
     * Error path for the QR fetch: stops the loading indicator, then shows the message in a toast
     * with a fixed prefix.
     */
    fun showMessage(message: String) {
        hideLoading()
        ToastUtils.showText(this, "获取二维码失败: $message")
    }

    /**
     * Success path for the QR fetch: stops the loading indicator, then decodes and shows the image
     * along with its expiry.
     */
    fun onQrCodeLoaded(result: NetworkManager.GroupQrCodeResponse) {
        hideLoading()
        displayQrCode(result.qrCode, result.expiryDate)
    }
}
