/*
 * Drives the login screens end to end under Robolectric against the shared TestServer. Each test
 * launches an activity through the AppDriver, types into views by id, clicks, and waits for the
 * next activity, a toast or an effect on the server. requestCode is the common SMS step: it ticks
 * the agreement box, requests a code, and waits for the server log to record a code for that phone
 * and then for the button's countdown. Tests read the code back with TestServer.smsCode and check
 * UserManager's stored phone and token afterwards.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.login

import android.content.Intent
import android.webkit.WebView
import androidx.test.ext.junit.runners.AndroidJUnit4
import jalsanex.com.TongXunTongJi.zzd.ws.cn.AppDriver
import jalsanex.com.TongXunTongJi.zzd.ws.cn.TestServer
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.UserManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.main.MainActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine.AgreementActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class LoginFlowTest {
    /**
     * JUnit 4 builds a new test instance for each test method, so every test gets its own driver.
     */
    private val d = AppDriver()

    /**
     * The carrier.phone system property is process-wide, so it is cleared after every test, not
     * only after the one-click test that sets it.
     */
    @After fun tearDown() { System.clearProperty("carrier.phone"); d.close() }

    private fun requestCode(phone: String) {
        // Only log lines appended after this point are searched, so a code sent to the same phone
        // by an earlier request cannot end the wait.
        val before = TestServer.server.log.size
        // The box is ticked first; uncheckedAgreementAsksFirst shows that an unticked box stops
        // login with a dialog.
        d.view<android.widget.CheckBox>("rbAgreement").isChecked = true
        d.type("etPhone", phone).click("tvGetCode")
        d.waitUntil(what = "SMS code") { TestServer.server.log.drop(before).any { it.startsWith("SMS code for $phone:") } }
        // The wait ends only when tvGetCode is disabled and its text ends in "s", so the app has
        // accepted the request and started its countdown.
        d.waitUntil(what = "60 s cooldown") { !d.view<android.view.View>("tvGetCode").isEnabled && d.text("tvGetCode").endsWith("s") }
    }

    @Test fun theLauncherIsTheLoginScreen() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(d.app.packageName)
        // single() throws on zero or several matches, so this also proves there is exactly one
        // launcher activity.
        val name = d.app.packageManager.queryIntentActivities(launcher, 0).single().activityInfo.name
        assertEquals(LoginActivity::class.java.name, name)
        d.launch(LoginActivity::class.java, launcher)
        // The id is passed as the assertion message, so a failure names the view that is not
        // shown.
        for (id in listOf("etPhone", "tvGetCode", "btnLogin", "rbAgreement")) assertTrue(id, d.view<android.view.View>(id).isShown)
    }

    @Test fun smsCodeLogsInAndOpensTheMainScreen() {
        val user = TestServer.register()
        d.launch(LoginActivity::class.java)
        requestCode(user.phone)
        d.type("etCode", TestServer.smsCode(user.phone)).click("btnLogin").waitFor(MainActivity::class.java)
        assertEquals(user.phone, UserManager.phone)
        assertTrue(UserManager.token!!.isNotEmpty())
    }

    @Test fun loginIsRefusedWithoutPhoneOrWithAWrongCode() {
        val user = TestServer.register()
        d.launch(LoginActivity::class.java)
        d.view<android.widget.CheckBox>("rbAgreement").isChecked = true
        d.click("btnLogin")
        // This is asserted without waiting, so the empty-phone check must raise its toast on the
        // click itself, before any request.
        assertEquals("请输入手机号", d.toast())
        requestCode(user.phone)
        d.type("etCode", "000000").click("btnLogin")
        // A wrong code is rejected only after a round trip to the server, so this toast is polled
        // for.
        d.waitUntil(what = "error toast") { d.toast() == "验证码错误或已过期" }
        assertTrue(d.activity is LoginActivity)
    }

    @Test fun uncheckedAgreementAsksFirst() {
        d.launch(LoginActivity::class.java)
        // The agreement box is left unticked, so login must open a dialog and stay on
        // LoginActivity.
        d.type("etPhone", "13900000000").type("etCode", "123456").click("btnLogin")
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog()!!.isShowing)
        assertTrue(d.activity is LoginActivity)
    }

    @Test fun passwordLogin() {
        val user = TestServer.register(password = "abc123")
        d.launch(LoginActivity::class.java)
        // tvSwitchMode switches the screen to password login, where etPassword is used instead of
        // an SMS code.
        d.click("tvSwitchMode").type("etPhone", user.phone).type("etPassword", "abc123")
        d.view<android.widget.CheckBox>("rbAgreement").isChecked = true
        d.click("btnLogin").waitFor(MainActivity::class.java)
    }

    @Test fun aNewPhoneSetsAPasswordThenEntersTheApp() {
        val phone = TestServer.newPhone()
        d.launch(LoginActivity::class.java)
        requestCode(phone)
        // A phone with no account goes to SetPasswordActivity after the code, not straight to the
        // main screen.
        d.type("etCode", TestServer.smsCode(phone)).click("btnLogin").waitFor(SetPasswordActivity::class.java)
        d.type("etNewPassword", "123456").type("etConfirmPassword", "123456").click("btnConfirm")
        // The digits-only 123456 is refused with a toast shown on the click; abc123 on the next
        // line mixes letters and digits and is accepted.
        assertEquals("密码至少包含两种字符类型", d.toast())
        d.type("etNewPassword", "abc123").type("etConfirmPassword", "abc123").click("btnConfirm")
        d.waitFor(MainActivity::class.java)
        // The new password is proved on the server: the call throws unless a password login
        // returns a token.
        TestServer.call("/api/auth/passwordLogin", null, "phone" to phone, "password" to "abc123").asJsonObject.get("token").asString
    }

    @Test fun forgottenPasswordIsReset() {
        val user = TestServer.register(password = "abc123")
        d.launch(LoginActivity::class.java)
        d.click("tvForgotPassword").waitFor(ForgotPasswordActivity::class.java)
        d.type("et_phone", user.phone).click("btn_send_code").waitFor(ForgotPasswordVerifyActivity::class.java)
        d.type("et_code", TestServer.smsCode(user.phone)).click("btn_next").waitFor(ResetPasswordActivity::class.java)
        d.type("etNewPassword", "new456").type("etConfirmPassword", "new456").click("btnResetPassword")
        // The reset ends in a dialog whose btn_confirm returns to LoginActivity, where the new
        // password must then work.
        d.waitUntil(what = "re-login dialog") { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.isShowing == true }
        d.clickInDialog("btn_confirm").waitFor(LoginActivity::class.java)
        d.click("tvSwitchMode").type("etPhone", user.phone).type("etPassword", "new456")
        d.view<android.widget.CheckBox>("rbAgreement").isChecked = true
        d.click("btnLogin").waitFor(MainActivity::class.java)
    }

    @Test fun oneClickLoginThroughTheCarrierSdk() {
        val user = TestServer.register()
        // The phone goes into carrier.phone before launch; with it set, btnOneClick must log in as
        // that user.
        System.setProperty("carrier.phone", user.phone)
        d.launch(LoginActivity::class.java)
        d.click("btnOneClick").waitFor(MainActivity::class.java)
        assertEquals(user.phone, UserManager.phone)
    }

    @Test fun oneClickUnavailableFallsBackToSms() {
        d.launch(LoginActivity::class.java)
        // No button is clicked: with carrier.phone unset, launching alone must lead to the
        // one-click failure toast.
        d.waitUntil(what = "fallback toast") { d.toast()?.startsWith("一键登录失败") == true }
        // Both the one-click button and the SMS button must stay enabled after the failure.
        assertTrue(d.view<android.view.View>("btnOneClick").isEnabled)
        assertTrue(d.view<android.view.View>("tvGetCode").isEnabled)
    }

    @Test fun agreementPagesShowTheServersText() {
        d.launch(LoginActivity::class.java)
        // extra_type 1 opens the privacy page; the test polls the WebView's last
        // loadDataWithBaseURL content for the expected text.
        d.launch(AgreementActivity::class.java, Intent().putExtra("extra_type", 1))
        d.waitUntil(what = "privacy text") { shadowOf(d.view<WebView>("webView")).lastLoadDataWithBaseURL?.data?.contains("隐私") == true }
        d.launch(ProtocolWebActivity::class.java, Intent("jalsanex.com.TongXunTongJi.zzd.ws.cn.PROTOCOL_WEB").putExtra("url", "privacy"))
        d.waitUntil(what = "protocol text") { shadowOf(d.view<WebView>("webView")).lastLoadDataWithBaseURL?.data?.contains("隐私") == true }
    }

    @Test fun aValidTokenSkipsLoginAndACodeThreeReturnsToIt() {
        val user = TestServer.register()
        // A stored token and phone must make LoginActivity hand over to MainActivity without any
        // input.
        UserManager.token = user.token
        UserManager.phone = user.phone
        d.launch(LoginActivity::class.java).waitFor(MainActivity::class.java)
        // The token is revoked on the server directly; the next request, from the contacts tab,
        // must send the app back to login with UserManager.token cleared.
        TestServer.call("/api/auth/logout", user.token)
        d.click("tabContacts").waitUntil(what = "back to login") { d.activity is LoginActivity }
        assertEquals(null, UserManager.token)
    }
}
