package jalsanex.com.TongXunTongJi.zzd.ws.cn

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import jalsanex.com.TongXunTongJi.zzd.ws.cn.service.MessageService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import stubs.server.ReplacementServer

/** The replacement server, started once per test JVM sandbox; ApiConfig points the app at it. */
object TestServer {
    val server: ReplacementServer by lazy {
        ReplacementServer().apply {
            start()
            System.setProperty("api.base.url", baseUrl)
            System.setProperty("api.ws.url", wsUrl)
            System.setProperty("oss.endpoint", baseUrl)
        }
    }
    private var phones = 13800000000L + (System.nanoTime() % 1_000_000L) * 100

    fun newPhone(): String = (++phones).toString()

    private fun realMillis() = java.time.Clock.systemUTC().millis()
    private var lastReal = realMillis()

    /**
     * Robolectric's clock stands still unless moved; the app's debounces and delays read it. This
     * moves it on by the real time passed, running what fell due.
     */
    fun syncClock() {
        val now = realMillis()
        val passed = now - lastReal
        lastReal = now
        if (passed > 0) ShadowLooper.idleMainLooper(passed, java.util.concurrent.TimeUnit.MILLISECONDS)
    }

    /** The last SMS code the server wrote to its log for this phone. */
    fun smsCode(phone: String): String = server.log.last { it.startsWith("SMS code for $phone:") }.substringAfterLast(' ')

    class Account(val id: Int, val phone: String, val token: String)

    private val http = okhttp3.OkHttpClient()

    /** Calls the server's HTTP API as another user would; returns the reply's `data`. */
    fun call(path: String, token: String? = null, vararg form: Pair<String, Any>): com.google.gson.JsonElement {
        syncClock()
        val body = okhttp3.FormBody.Builder().apply { form.forEach { (k, v) -> add(k, v.toString()) } }.build()
        val req = okhttp3.Request.Builder().url(server.baseUrl + path).post(body)
        if (token != null) req.header("Authorization", token)
        val reply = http.newCall(req.build()).execute().use { com.google.gson.JsonParser.parseString(it.body!!.string()).asJsonObject }
        return reply.get("data") ?: com.google.gson.JsonNull.INSTANCE
    }

    /** Registers a user through the API (SMS code, then a password) and logs it in. */
    fun register(phone: String = newPhone(), password: String = "abc123"): Account {
        call("/api/auth/sendSms", null, "phone" to phone, "sms_type" to 1)
        val bind = call("/api/auth/register", null, "phone" to phone, "sms_code" to smsCode(phone)).asJsonObject
        val login = call("/api/auth/registerBindPassword", null, "phone" to phone, "token" to bind.get("bind_token").asString, "password" to password).asJsonObject
        return Account(login.get("user_id").asInt, phone, login.get("token").asString)
    }
}

/**
 * Plays Android's part under Robolectric: starts the activities and services the app asks for, so a
 * test (or the start command) can go through the real screens as a user would.
 */
class AppDriver {
    val app: Application = ApplicationProvider.getApplicationContext()
    private val stack = ArrayList<ActivityController<out Activity>>()
    val activity: Activity get() = stack.last { !it.get().isFinishing }.get()

    init { TestServer.server }

    fun launch(cls: Class<out Activity>, intent: Intent = Intent()): AppDriver {
        start(intent.setClass(app, cls))
        idle()
        return this
    }

    private fun start(intent: Intent) {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<out Activity>
        stack += Robolectric.buildActivity(cls, intent).setup()
        top = stack.last().get()
    }

    private var top: Activity? = null

    /** Runs the main looper and hands on what the app started (activities, MessageService). */
    fun idle() {
        repeat(5) {
            TestServer.syncClock()
            ShadowLooper.idleMainLooper()
            val shadowApp = shadowOf(app)
            shadowApp.nextStartedService?.let { startService(it) }
            val next = shadowApp.nextStartedActivity ?: return@repeat
            if (next.component == null) return@repeat
            if (next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) stack.forEach { if (!it.get().isFinishing) it.get().finish() }
            start(next)
        }
        // A screen shown again after the one above it finished is paused and resumed, as Android would.
        stack.lastOrNull { !it.get().isFinishing }?.let { if (it.get() !== top) { top = it.get(); it.pause().resume() } }
        ShadowLooper.idleMainLooper()
    }

    private var service: MessageService? = null

    private fun startService(intent: Intent) {
        if (intent.component?.className != MessageService::class.java.name || service != null) return
        val controller = Robolectric.buildService(MessageService::class.java, intent).create().startCommand(0, 1)
        service = controller.get()
        val name = ComponentName(app, MessageService::class.java)
        val binder = controller.get().onBind(intent)
        shadowOf(app).setComponentNameAndServiceForBindService(name, binder)
        // Connections bound before the service existed are connected now, as Android would.
        shadowOf(app).boundServiceConnections.forEach { it.onServiceConnected(name, binder) }
    }

    /** Idles until the condition holds (network replies arrive on other threads). */
    fun waitUntil(timeoutMs: Long = 8000, what: String = "condition", cond: () -> Boolean): AppDriver {
        repeat((timeoutMs / 20).toInt()) {
            idle()
            if (runCatching(cond).getOrDefault(false)) return this
            Thread.sleep(20)
        }
        error("timed out waiting for $what on ${activity.javaClass.simpleName} (last toast: ${toast()})")
    }

    /** Lets time pass (the app debounces refreshes that follow each other closely). */
    fun pause(ms: Long) = apply { repeat((ms / 20).toInt()) { idle(); Thread.sleep(20) } }

    fun waitFor(cls: Class<out Activity>) = waitUntil(what = cls.simpleName) { cls.isInstance(activity) }

    fun id(name: String): Int = app.resources.getIdentifier(name, "id", app.packageName).also { require(it != 0) { "no id $name" } }

    fun <T : View> view(name: String): T = activity.findViewById<T>(id(name)) ?: error("no view $name on ${activity.javaClass.simpleName}")

    fun type(name: String, text: String) = apply { view<EditText>(name).setText(text); idle() }

    fun click(name: String) = apply { pace(); view<View>(name).performClick(); idle() }

    /**
     * A person taps at most every few hundred ms; the app drops taps and refreshes that follow too
     * closely on the simulated clock, so each tap first lets that much simulated time pass.
     */
    fun pace() = ShadowLooper.idleMainLooper(700, java.util.concurrent.TimeUnit.MILLISECONDS)

    fun text(name: String): String = view<TextView>(name).text.toString()

    /** All texts shown on the current screen. */
    fun screenTexts(root: View = activity.window.decorView): List<String> =
        if (root is ViewGroup) (0 until root.childCount).flatMap { screenTexts(root.getChildAt(it)) }
        else listOfNotNull((root as? TextView)?.text?.toString()?.takeIf { root.isShown && it.isNotEmpty() })

    /** Clicks a view in the dialog shown last (SkyDialogs and the like). */
    fun clickInDialog(name: String) = apply {
        pace(); org.robolectric.shadows.ShadowDialog.getLatestDialog()!!.findViewById<View>(id(name))!!.performClick(); idle()
    }

    fun toast(): String? = org.robolectric.shadows.ShadowToast.getTextOfLatestToast()

    /** Starts the app and logs in through the login screen with a password; returns on the main screen. */
    fun login(user: TestServer.Account, password: String = "abc123"): AppDriver {
        launch(jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.login.LoginActivity::class.java)
        click("tvSwitchMode").type("etPhone", user.phone).type("etPassword", password)
        view<android.widget.CheckBox>("rbAgreement").isChecked = true
        click("btnLogin")
        return waitFor(jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.main.MainActivity::class.java)
    }

    /** Ends the test's session: dialogs closed, the service destroyed. */
    fun close() {
        org.robolectric.shadows.ShadowDialog.getShownDialogs().forEach { runCatching { it.dismiss() } }
        service?.let { runCatching { it.onDestroy() } }
        // No reply of this test's reaches the next one (a blank-token code 3 there would log it out).
        jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager.client.dispatcher.cancelAll()
        // The service is gone: its connections, MessageServiceHelper's process-wide one too, are told so.
        shadowOf(app).boundServiceConnections.forEach { it.onServiceDisconnected(ComponentName(app, MessageService::class.java)) }
    }

    fun back() = apply { (activity as androidx.activity.ComponentActivity).onBackPressedDispatcher.onBackPressed(); idle() }
}

/** Clicks the view showing [text] in the dialog shown last (option lists built from code). */
fun AppDriver.clickTextInDialog(text: String): AppDriver {
    fun find(v: View): View? = if ((v as? TextView)?.text?.toString() == text) v
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
    pace(); find(org.robolectric.shadows.ShadowDialog.getLatestDialog()!!.window!!.decorView)!!.performClick()
    idle()
    return this
}

/** Plays the system's part for an activity started for a result: hands [data] back to the current screen. */
fun AppDriver.answerStartedForResult(resultCode: Int, data: Intent?, match: (Intent) -> Boolean = { true }): AppDriver {
    val asker = activity
    var started = shadowOf(asker).nextStartedActivityForResult
    while (started != null && !match(started.intent)) started = shadowOf(asker).nextStartedActivityForResult
    shadowOf(asker).receiveResult(started!!.intent, resultCode, data)
    idle()
    return this
}

/** Runs the app's own activity that the current screen started for a result (e.g. a crop screen) and hands its result back. */
fun AppDriver.runStartedForResult(): AppDriver {
    val asker = activity
    val started = shadowOf(asker).nextStartedActivityForResult!!
    @Suppress("UNCHECKED_CAST")
    val cls = Class.forName(started.intent.component!!.className) as Class<out Activity>
    val done = Robolectric.buildActivity(cls, started.intent).setup().get()
    shadowOf(asker).receiveResult(started.intent, shadowOf(done).resultCode, shadowOf(done).resultIntent)
    idle()
    return this
}

/** Clicks a view in the popup window shown last (plus menus and the like). */
fun AppDriver.clickInPopup(name: String) = apply {
    pace(); shadowOf(app).latestPopupWindow!!.contentView.findViewById<View>(id(name))!!.performClick(); idle()
}

/** Clicks (or long-clicks) the list row that shows the text. */
fun AppDriver.clickRow(list: androidx.recyclerview.widget.RecyclerView, text: String, long: Boolean = false) = apply {
    val row = (0 until list.childCount).map { list.getChildAt(it) }.first { text in screenTexts(it) }
    pace(); if (long) row.performLongClick() else row.performClick(); idle()
}

/** Clicks the shown view holding [text] (or its nearest clickable parent, e.g. a list row). */
fun AppDriver.clickText(text: String, root: View = activity.window.decorView): AppDriver {
    fun find(v: View): View? = if (v is ViewGroup) (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
        else v.takeIf { it is TextView && it.isShown && it.text.toString() == text }
    var v: View = find(root) ?: error("no text \"$text\" on ${activity.javaClass.simpleName}: ${screenTexts()}")
    while (!v.isClickable && v.parent is View) v = v.parent as View
    pace(); v.performClick(); idle()
    return this
}

/** Hands the result of the activity that finished for a result back to the one that started it, as Android would. */
fun AppDriver.deliverResult(from: Activity, to: Activity = activity): AppDriver {
    val f = shadowOf(from)
    shadowOf(to).receiveResult(from.intent, f.resultCode, f.resultIntent)
    return resumeTop()
}

/** Resumes the activity now on top, as Android does when the one above it has finished (its onResume reloads). */
fun AppDriver.resumeTop(): AppDriver {
    idle()
    androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity)
    idle()
    return this
}
