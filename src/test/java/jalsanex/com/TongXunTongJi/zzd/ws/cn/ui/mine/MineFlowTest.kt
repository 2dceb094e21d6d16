/*
 * Exercises the Mine tab and the pages it opens against TestServer: profile, personal info,
 * settings, account security, notification settings, about, feedback and the Huawei push token.
 * Each change is checked both on screen and in the server's store, which server reads on every
 * access. Shared helpers log in and open the tab, read text from the MineFragment's view, fill and
 * confirm input dialogs, wait for a dialog, and write plain PNG files that stand in for camera,
 * gallery and upload pictures. The one test that swaps a server route restores it in finally.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import jalsanex.com.TongXunTongJi.zzd.ws.cn.AppDriver
import jalsanex.com.TongXunTongJi.zzd.ws.cn.TestServer
import jalsanex.com.TongXunTongJi.zzd.ws.cn.answerStartedForResult
import jalsanex.com.TongXunTongJi.zzd.ws.cn.clickTextInDialog
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.UserManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.push.HmsPushService
import jalsanex.com.TongXunTongJi.zzd.ws.cn.runStartedForResult
import jalsanex.com.TongXunTongJi.zzd.ws.cn.service.MessageService
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.login.LoginActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.login.SetPasswordActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.main.MainActivity
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.asRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(AndroidJUnit4::class)
class MineFlowTest {
    private val d = AppDriver()
    /**
     * A getter, so every use reads TestServer.server.store again rather than a copy taken at
     * construction.
     */
    private val server get() = TestServer.server.store

    @After fun tearDown() = d.close()

    /** Logs in and opens the Mine tab. */
    // MineFragment drops a settings tap within 600 ms of the (simulated) clock's start; a device is up longer.
    private fun mine(user: TestServer.Account, password: String = "abc123") = d.login(user, password).click("tabMine").pause(700)

    /**
     * Looks the view up inside the MineFragment, so other fragments held by the activity are never
     * searched; single fails if there is not exactly one.
     */
    private fun mineText(id: String): String =
        (d.activity as FragmentActivity).supportFragmentManager.fragments.single { it is MineFragment }
            .requireView().findViewById<TextView>(d.id(id)).text.toString()

    /**
     * Needs a showing dialog with an et_input field; the !! throws if there is no dialog at all.
     */
    private fun typeInDialog(text: String) {
        ShadowDialog.getLatestDialog()!!.findViewById<EditText>(d.id("et_input")).setText(text)
        d.clickInDialog("btn_confirm")
    }

    private fun dialogShown() = d.waitUntil(what = "dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }

    /**
     * Writes a blank w×h ARGB bitmap as PNG into the app's cache; PNG is lossless, so the quality
     * of 100 has no effect.
     */
    private fun picture(name: String, w: Int, h: Int): File = File(d.app.cacheDir, name).apply {
        outputStream().use { Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test fun mineTabShowsTheServersProfileAndRefreshesWhenShown() {
        val user = TestServer.register()
        // The name is changed on the server before login, so the tab must show it on first
        // display.
        TestServer.call("/api/user/updateName", user.token, "user_name" to "小明")
        mine(user)
        d.waitUntil(what = "name") { mineText("tvName") == "小明" }
        assertEquals("用户ID: ${user.id}", mineText("tvId"))
        assertEquals(server.users[user.id]!!.avatar, UserManager.avatar)
        // This second name change happens while the tab is already shown and must only appear
        // after the tab is shown again.
        TestServer.call("/api/user/updateName", user.token, "user_name" to "小红")
        // Another login uploads a new avatar and puts the upload's path on the profile.
        val upload = okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM).addFormDataPart("file", "new.png",
            picture("new.png", 8, 8).asRequestBody("image/png".toMediaType())).build()
        // Uploads with the raw token as the Authorization header and takes the stored path from
        // data.path of the JSON reply.
        val path = okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url(TestServer.server.baseUrl + "/api/user/upload")
            .header("Authorization", user.token).post(upload).build()).execute()
            .use { com.google.gson.JsonParser.parseString(it.body!!.string()).asJsonObject["data"].asJsonObject["path"].asString }
        TestServer.call("/api/user/updateAvatar", user.token, "avatar_url" to path)
        // Opening and leaving settings shows the Mine tab again, which must reload both name and
        // avatar.
        d.click("menuSettings").waitFor(SettingsActivity::class.java).back().waitFor(MainActivity::class.java)
        d.waitUntil(what = "refreshed name and avatar") { mineText("tvName") == "小红" && UserManager.avatar == path }
    }

    @Test fun personalInfoChangesAvatarNameAndSex() {
        val user = TestServer.register()
        mine(user).click("cardPersonalInfo").waitFor(PersonalInfoActivity::class.java)
        // The name is saved through the input dialog and checked in the server's store and on the
        // page.
        d.click("layoutName"); dialogShown(); typeInDialog("新名字")
        d.waitUntil(what = "name saved") { server.users[user.id]!!.name == "新名字" && d.text("tvName") == "新名字" }
        d.click("layoutGender"); dialogShown(); d.clickInDialog("ll_female")
        d.waitUntil(what = "sex saved") { server.users[user.id]!!.sex == "女" && d.text("tvGender") == "女" }
        // Avatar: the rationale, the camera permission, the camera's picture, the crop, the upload.
        val oldAvatar = server.users[user.id]!!.avatar
        // The camera permission is granted up front; the first dialog is confirmed and the second
        // offers the camera.
        shadowOf(d.app).grantPermissions(Manifest.permission.CAMERA)
        d.click("layoutAvatar"); dialogShown(); d.clickInDialog("btn_confirm")
        dialogShown(); d.clickTextInDialog("拍照")
        // The capture intent is answered by copying a 300×200 picture into externalCacheDir under
        // the file name taken from the intent's EXTRA_OUTPUT Uri, where the app will look for the
        // shot.
        d.answerStartedForResult(Activity.RESULT_OK, null) { intent ->
            val out = @Suppress("DEPRECATION") intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
            picture("shot.png", 300, 200).copyTo(File(d.activity.externalCacheDir, out.lastPathSegment!!), true)
            intent.action == MediaStore.ACTION_IMAGE_CAPTURE
        }
        // Runs the next activity started for a result, the crop step, before the upload.
        d.runStartedForResult()
        d.waitUntil(what = "avatar saved") { server.users[user.id]!!.avatar != oldAvatar && UserManager.avatar == server.users[user.id]!!.avatar }
        val avatar = server.users[user.id]!!.avatar
        // The stored blob is the one whose key ends the avatar path; equal width and height prove
        // the 300×200 shot was cropped square.
        val blob = server.blobs.entries.first { avatar.endsWith(it.key) }.value.bytes
        val bitmap = android.graphics.BitmapFactory.decodeByteArray(blob, 0, blob.size)
        assertEquals(bitmap.width, bitmap.height)
        d.back().waitFor(MainActivity::class.java)
        d.waitUntil(what = "mine tab name") { mineText("tvName") == "新名字" }
        // More info: sex and signature.
        d.launch(MoreInfoActivity::class.java)
        d.click("rowSignature"); dialogShown(); typeInDialog("你好")
        d.waitUntil(what = "signature saved") { server.users[user.id]!!.signature == "你好" && d.text("tvSignature") == "你好" }
        d.click("rowSex"); dialogShown()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView.let { it.performItemClick(it, 0, 0) }
        d.waitUntil(what = "sex saved") { server.users[user.id]!!.sex == "男" && d.text("tvSex") == "男" }
        // Changed on another device: personal info shows the server's sex as the app names it.
        TestServer.call("/api/user/updateSex", user.token, "" to 2)
        d.launch(PersonalInfoActivity::class.java).waitUntil(what = "sex reloaded") { d.text("tvGender") == "女" }
    }

    @Test fun settingsSwitchesBlacklistAndLogout() {
        val user = TestServer.register()
        val other = TestServer.register()
        // The block is made through the API before login, so the blacklist must list exactly one
        // entry.
        TestServer.call("/api/friend/block", user.token, "uid" to other.id, "type" to 1)
        mine(user).click("menuSettings").waitFor(SettingsActivity::class.java)
        // Privacy switch: saved in the settings' preferences file.
        d.view<Switch>("switch_privacy").performClick()
        // The default passed is true, so reading false proves the switch wrote the key.
        assertFalse(d.app.getSharedPreferences("sky_pref_data", Context.MODE_PRIVATE).getBoolean("key_privacy", true))
        // Notification switch: asks first, then the system permission prompt.
        d.view<Switch>("switch_new_message").performClick(); dialogShown(); d.clickInDialog("btn_confirm")
        // Robolectric records the permission request, and the test asserts it asks only for
        // POST_NOTIFICATIONS.
        val request = shadowOf(d.activity).lastRequestedPermission!!
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions.single())
        shadowOf(d.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Robolectric does not deliver permission results itself, so the callback is called by
        // hand with 0, which is PERMISSION_GRANTED.
        d.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(0))
        // Runs pending main-thread work so the switch's checked state is updated before the
        // assertion.
        d.idle()
        assertTrue(d.view<Switch>("switch_new_message").isChecked)
        // Blacklist: listed, then unblocked.
        d.click("ll_blacklist").waitFor(BlacklistActivity::class.java)
        val list = d.view<RecyclerView>("rvBlacklist")
        d.waitUntil(what = "blacklist") { list.adapter!!.itemCount == 1 }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick(); dialogShown(); d.clickInDialog("btn_confirm")
        // Block keys are pairs whose first element is the blocking user; none may remain for this
        // user, and the list must be empty.
        d.waitUntil(what = "unblocked") { server.blocks.keys.none { it.first == user.id } && list.adapter!!.itemCount == 0 }
        d.back().waitFor(SettingsActivity::class.java)
        // Logout.
        val token = UserManager.token!!
        d.click("btn_logout"); dialogShown(); d.clickInDialog("btn_action")
        d.waitFor(LoginActivity::class.java)
        // Logout must stop MessageService, which Robolectric records as the next stopped service.
        assertEquals(MessageService::class.java.name, shadowOf(d.app).nextStoppedService?.component?.className)
        assertNull(UserManager.token)
        assertFalse(server.tokens.containsKey(token))
        // A revoked token must get a JSON null from /api/user/info.
        assertTrue(TestServer.call("/api/user/info", token).isJsonNull)
    }

    @Test fun changePasswordThenChangePhone() {
        val user = TestServer.register()
        mine(user).click("menuAccountSecurity").waitFor(AccountSecurityActivity::class.java)
        d.click("ll_change_password").waitFor(ChangePasswordActivity::class.java)
        d.type("et_new_password", "new456").type("et_confirm_password", "new456")
        // A 5xx error page is a failure: the toast shows it and the session stays.
        val routes = TestServer.server.routes
        val route = routes.getValue("/api/user/updatePassword")
        // The real route is saved and replaced by one answering 502; finally puts it back even if
        // the wait fails.
        routes["/api/user/updatePassword"] = stubs.server.Route(true) { okhttp3.mockwebserver.MockResponse().setResponseCode(502).setBody("Bad Gateway") }
        try { d.click("tv_complete").waitUntil(what = "HTTP 502") { d.toast() == "HTTP 502" } } finally { routes["/api/user/updatePassword"] = route }
        // After the 502 the page and the session must both remain.
        assertTrue(d.activity is ChangePasswordActivity && UserManager.token != null)
        // This click reaches the real route, and a successful change ends on LoginActivity.
        d.click("tv_complete")
        d.waitFor(LoginActivity::class.java)
        mine(user, "new456").click("menuAccountSecurity").waitFor(AccountSecurityActivity::class.java)
        val phone = TestServer.newPhone()
        d.click("ll_change_phone").waitFor(ChangePhoneActivity::class.java)
        d.type("et_new_phone", phone).click("tv_get_code")
        d.waitUntil(what = "SMS code") { TestServer.server.log.any { it.startsWith("SMS code for $phone:") } }
        d.type("et_code", TestServer.smsCode(phone)).click("tv_complete")
        d.waitFor(LoginActivity::class.java)
        // A fresh Account is built from the id and the new phone, because user still holds the old
        // phone; login uses the new password.
        d.login(TestServer.Account(user.id, phone, ""), "new456")
        assertEquals(phone, UserManager.phone)
    }

    @Test fun accountCancellationDeletesTheAccount() {
        val user = TestServer.register()
        mine(user).click("menuAccountSecurity").waitFor(AccountSecurityActivity::class.java)
        d.click("ll_close_account").waitFor(AccountCancellationActivity::class.java)
        d.click("btn_confirm")
        // Confirming without choosing a reason must not open any dialog.
        assertNull(ShadowDialog.getLatestDialog())
        d.click("rb_reason_unused").click("btn_confirm"); dialogShown(); d.clickInDialog("btn_confirm")
        d.waitFor(LoginActivity::class.java)
        assertFalse(server.users.containsKey(user.id))
        assertNull(UserManager.token)
    }

    @Test fun notificationGeneralAndPrivacyPages() {
        mine(TestServer.register()).click("menuNotificationSettings").waitFor(NotificationSettingsActivity::class.java)
        // Never saved, both show on, as the notifications treat them.
        assertTrue(d.view<Switch>("switch_sound").isChecked && d.view<Switch>("switch_vibration").isChecked)
        d.view<Switch>("switch_sound").performClick()
        val prefs = d.app.getSharedPreferences("notification_settings", Context.MODE_PRIVATE)
        assertFalse(prefs.getBoolean("sound_enabled", true))
        assertTrue(prefs.getBoolean("vibration_enabled", true))
        // Leaving and relaunching the page shows that the switches are read back from the
        // preferences file.
        d.back().launch(NotificationSettingsActivity::class.java)
        assertFalse(d.view<Switch>("switch_sound").isChecked)
        assertTrue(d.view<Switch>("switch_vibration").isChecked)
        // The view with id bm_ on GeneralActivity opens the blacklist.
        d.launch(GeneralActivity::class.java).click("bm_").waitFor(BlacklistActivity::class.java)
        d.launch(SettingsActivity::class.java).click("ll_privacy").waitFor(PrivacyActivity::class.java)
        assertEquals("隐私", d.text("tv_title"))
    }

    @Test fun aboutShowsTheVersionAndTheAgreements() {
        mine(TestServer.register()).click("menuSettings").waitFor(SettingsActivity::class.java)
        d.click("ll_about").waitFor(AboutActivity::class.java)
        val version = d.app.packageManager.getPackageInfo(d.app.packageName, 0).versionName
        // The version label is built from the installed package's versionName.
        assertEquals("版本$version", d.text("tv_version"))
        var reply: Any? = null
        // Calls the version check directly; reply holds either the response or the error message,
        // and the assertion prints it on failure.
        NetworkManager.checkVersion(object : NetworkManager.Callback<jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.VersionCheckResponse> {
            override fun onSuccess(data: jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.VersionCheckResponse) { reply = data }
            override fun onError(message: String) { reply = message }
        })
        d.waitUntil(what = "version check") { reply != null }
        assertTrue(reply.toString(), reply is jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.VersionCheckResponse)
        d.click("tv_privacy_policy").waitFor(AgreementActivity::class.java)
        // The privacy link opens AgreementActivity with extra_type 1, the user agreement with 2.
        assertEquals(1, d.activity.intent.getIntExtra("extra_type", 0))
        d.back().waitFor(AboutActivity::class.java).click("tv_user_agreement").waitFor(AgreementActivity::class.java)
        assertEquals(2, d.activity.intent.getIntExtra("extra_type", 0))
    }

    @Test fun feedbackWithAnImageIsSubmittedAndEmptyTextIsRefused() {
        val user = TestServer.register()
        mine(user).click("menuFeedback").waitFor(FeedbackActivity::class.java)
        // Submitting with empty text must be refused with a toast, before any request.
        d.click("tv_submit")
        assertEquals("请输入您的意见或建议", d.toast())
        d.type("et_content", "很好用").type("et_contact", user.phone)
        (d.view<RecyclerView>("rv_images").findViewHolderForAdapterPosition(0) as FeedbackImageViewHolder).imageView.performClick()
        dialogShown(); d.clickInDialog("btn_confirm")
        // The picker is answered with a file Uri to a 40×40 PNG, so one image must then be
        // selected.
        d.answerStartedForResult(Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture("shot.png", 40, 40))))
        assertEquals(1, (d.activity as FeedbackActivity).selectedImages.size)
        d.click("tv_submit")
        d.waitUntil(what = "feedback") { server.feedback.any { it["uid"] == user.id } && d.toast() == "提交成功！感谢您的反馈。" }
        val fb = server.feedback.last { it["uid"] == user.id }
        assertEquals("很好用", fb["desc"]); assertEquals(user.phone, fb["phone"])
        // The image must have been uploaded first, since the feedback stores an http URL rather
        // than the local file.
        assertTrue(fb["image_urls"].toString().startsWith("http"))
    }

    @Test fun huaweiPushTokenIsReportedAndDeletedOnLogout() {
        // Reporting the manufacturer and brand as HUAWEI makes the app register for Huawei push,
        // which the pushChannel assertion confirms.
        ShadowBuild.setManufacturer("HUAWEI"); ShadowBuild.setBrand("HUAWEI")
        val phone = TestServer.newPhone()
        d.launch(LoginActivity::class.java)
        d.view<android.widget.CheckBox>("rbAgreement").isChecked = true
        d.type("etPhone", phone).click("tvGetCode")
        d.waitUntil(what = "SMS code") { TestServer.server.log.any { it.startsWith("SMS code for $phone:") } }
        d.type("etCode", TestServer.smsCode(phone)).click("btnLogin").waitFor(SetPasswordActivity::class.java)
        d.type("etNewPassword", "abc123").type("etConfirmPassword", "abc123").click("btnConfirm").waitFor(MainActivity::class.java)
        val prefs = d.app.getSharedPreferences("hms_push", Context.MODE_PRIVATE)
        val user = server.users.values.single { it.phone == phone }
        // The token saved in the hms_push preferences must equal the one the server received.
        d.waitUntil(what = "token reported") { user.pushToken.isNotEmpty() && prefs.getString("push_token", null) == user.pushToken }
        assertEquals("huawei", user.pushChannel)
        // A new token from the push SDK is saved and reported too.
        Robolectric.buildService(HmsPushService::class.java).create().get().onNewToken("fresh-token", null)
        d.waitUntil(what = "new token reported") { user.pushToken == "fresh-token" }
        d.click("tabMine").click("menuSettings").waitFor(SettingsActivity::class.java)
        d.click("btn_logout"); dialogShown(); d.clickInDialog("btn_action")
        d.waitFor(LoginActivity::class.java)
        // After logout the saved push token must be removed from the preferences.
        d.waitUntil(what = "token deleted") { prefs.getString("push_token", null) == null }
    }
}
