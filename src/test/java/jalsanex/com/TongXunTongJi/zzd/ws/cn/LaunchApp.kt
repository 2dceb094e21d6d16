package jalsanex.com.TongXunTongJi.zzd.ws.cn

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as a user would: the replacement server, then the manifest's MAIN/LAUNCHER activity,
 * then the actions in -Dapp.actions, separated by ';':
 *   type:<id>=<text>   ($sms is replaced by the last SMS code the server logged for the typed phone)
 *   click:<id>   check:<id>   wait:<ms>   back   shot:<name>
 *   peer:<text>   (a new user, registered through the server's API, opens a chat with the logged-in user and sends the text)
 *   tap:<text>    (clicks the view showing that text, e.g. a chat list row)
 * Prints the screen's view tree and writes PNG screenshots to target/screenshots/.
 *   mvn -q test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false -Dapp.actions="..."
 * Not run by a plain `mvn test` (its name does not end in Test).
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class LaunchApp {
    @Test
    fun launch() {
        val driver = AppDriver()
        val ctx = driver.app
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.packageName)
        val info = ctx.packageManager.queryIntentActivities(intent, 0).single().activityInfo
        println("server ${TestServer.server.baseUrl}; launching ${info.name}")
        @Suppress("UNCHECKED_CAST")
        driver.launch(Class.forName(info.name) as Class<out Activity>, intent)
        shot(driver.activity, "launch")
        var phone = ""
        for (step in System.getProperty("app.actions", "").split(';').map { it.trim() }.filter { it.isNotEmpty() }) {
            val (verb, arg) = step.split(':', limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            when (verb) {
                "type" -> {
                    val (id, raw) = arg.split('=', limit = 2)
                    val text = raw.replace("\$sms", if (raw.contains("\$sms")) TestServer.smsCode(phone) else "")
                    if (text.all { it.isDigit() } && text.length == 11) phone = text
                    driver.type(id, text)
                }
                "click" -> driver.click(arg)
                "check" -> { driver.view<android.widget.CompoundButton>(arg).isChecked = true; driver.idle() }
                "wait" -> driver.pause(arg.toLong())
                "back" -> driver.back()
                "peer" -> {
                    val peer = TestServer.register()
                    val chat = TestServer.call("/api/talk/create", peer.token, "receiver_id" to jalsanex.com.TongXunTongJi.zzd.ws.cn.data.UserManager.userId)
                    TestServer.call("/api/talk/send", peer.token, "chat_id" to chat.asJsonObject.get("chat_id").asInt, "content" to arg, "msg_type" to 1)
                }
                "tap" -> driver.clickText(arg)
                "shot" -> shot(driver.activity, arg.ifEmpty { "shot" })
                else -> error("unknown action $verb")
            }
            println("> $step  (now on ${driver.activity.javaClass.simpleName})")
        }
        println("screen: ${driver.activity.javaClass.name}")
        dump(driver.activity.window.decorView, "")
        shot(driver.activity, "final")
    }

    private fun shot(a: Activity, name: String) {
        val v = a.window.decorView
        val bmp = Bitmap.createBitmap(v.width.coerceAtLeast(1), v.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        v.draw(Canvas(bmp))
        val f = File("target/screenshots/$name.png").apply { parentFile.mkdirs() }
        f.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot ${f.absolutePath} (${v.width}x${v.height})")
    }

    private fun dump(v: View, indent: String) {
        val id = if (v.id != View.NO_ID) runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull() else null
        val text = (v as? TextView)?.text?.let { " \"$it\"" } ?: ""
        if (v.visibility == View.VISIBLE) println("$indent${v.javaClass.simpleName}${id?.let { " #$it" } ?: ""}$text")
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), "$indent  ")
    }
}
