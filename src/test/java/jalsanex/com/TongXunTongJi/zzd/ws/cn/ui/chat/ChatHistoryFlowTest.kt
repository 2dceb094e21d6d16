/*
 * Drives the app end to end against the test server to check one chat's file history and media
 * history. Each test has a second account create a chat with the logged-in account and send "hi".
 * The logged-in account then sends a file or an image from the room's plus drawer, answering the
 * started picker with a file URI. The history screens are reached through the chat details screen.
 * Each test previews, saves and deletes the item, then checks the saved copy on disk or in the
 * MediaStore, and checks that the message is gone from the screen and from the Room database on
 * the device.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import androidx.test.ext.junit.runners.AndroidJUnit4
import jalsanex.com.TongXunTongJi.zzd.ws.cn.AppDriver
import jalsanex.com.TongXunTongJi.zzd.ws.cn.TestServer
import jalsanex.com.TongXunTongJi.zzd.ws.cn.TestServer.Account
import jalsanex.com.TongXunTongJi.zzd.ws.cn.answerStartedForResult
import jalsanex.com.TongXunTongJi.zzd.ws.cn.clickText
import jalsanex.com.TongXunTongJi.zzd.ws.cn.clickTextInDialog
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.UserManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.DatabaseManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.io.File

/** A chat's file and media history (chat details -> search history -> files / images and videos). */
@RunWith(AndroidJUnit4::class)
class ChatHistoryFlowTest {
    /**
     * A new driver is made for each test, because JUnit builds a fresh instance per test method,
     * and tearDown closes it after every test.
     */
    private val d = AppDriver()

    @After fun tearDown() = d.close()

    /**
     * The name the tests look for on screen for an account: the prefix plus the last four digits
     * of the phone, so a phone ending in 1234 gives "用户1234".
     */
    private fun name(a: Account) = "用户" + a.phone.takeLast(4)
    /**
     * Casts whatever activity is on top when read, so it is valid only while the chat room is
     * showing, which is after send has waited for SingleChatActivity.
     */
    private val room get() = d.activity as ChatRoomActivity

    /** [me] sends [file] to [b] from the chat room, picked as the system picker would hand it; returns the chat id. */
    private fun send(me: Account, b: Account, plusItem: String, file: File): Int {
        // Account b creates the chat with [me] as receiver. Its "hi" message is what makes the
        // chat appear in me's list, so it can be clicked by b's name.
        val chatId = TestServer.call("/api/talk/create", b.token, "receiver_id" to me.id).asJsonObject.get("chat_id").asInt
        TestServer.call("/api/talk/send", b.token, "chat_id" to chatId, "content" to "hi", "msg_type" to 1)
        // Both media read permissions are granted before login, so the plus drawer's picker path
        // is not held up by a permission request.
        shadowOf(d.app).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_VIDEO)
        d.login(me).waitUntil(what = "chat") { name(b) in d.screenTexts() }.clickText(name(b)).waitFor(SingleChatActivity::class.java)
        d.click("iv_plus").click(plusItem).answerStartedForResult(Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // Only a file-type item (msgType 2) with sendState 0 and a positive id ends the wait, so
        // the history screens are never opened while the message is still pending.
        d.waitUntil(what = "sent") { room.items.any { it.msgType == 2 && it.sendState == 0 && it.id > 0 } }
        return chatId
    }

    /**
     * Falls back to the internal cache when there is no external cache directory. The bytes are
     * written before the URI is handed out, so the app reads a complete file.
     */
    private fun file(name: String, bytes: ByteArray) = File(d.app.externalCacheDir ?: d.app.cacheDir, name).apply { writeBytes(bytes) }

    /** From the chat room: its details -> search history -> [category]. */
    private fun openHistory(category: String) =
        d.click("iv_more").waitFor(ChatDetailActivity::class.java).click("llSearchHistory").waitFor(SearchChatHistoryActivity::class.java).click(category)

    /** The chat's file messages stored on this device (Room refuses queries on the main thread). */
    private fun localFiles(chatId: Int) =
        java.util.concurrent.ForkJoinPool.commonPool().submit<List<*>> { DatabaseManager.getDatabase(d.app).messageDao().getMessagesByType(chatId, 2) }.get()

    @Test fun fileHistoryPreviewsSavesAndDeletes() {
        val me = TestServer.register(); val b = TestServer.register()
        // "tv_plus_file" is the file entry in the plus drawer. The file holds the text that the
        // preview and the saved copy are later compared against.
        val chatId = send(me, b, "tv_plus_file", file("minutes.txt", "meeting minutes".toByteArray()))
        // The receiver (whose copy is the uploaded file's URL) opens the chat, which stores the message on this device.
        UserManager.logout()
        // The receiver's list shows the sender under [me]'s name, as derived by name().
        d.login(b).waitUntil(what = "chat") { name(me) in d.screenTexts() }.clickText(name(me)).waitFor(SingleChatActivity::class.java)
        d.waitUntil(what = "file shown") { room.items.any { it.msgType == 2 } }
        openHistory("ll_category_file").waitFor(ChatHistoryFileActivity::class.java).waitUntil(what = "file listed") { "minutes.txt" in d.screenTexts() }
        // Tapping a file name opens an action dialog. "打开" leads to the document preview, whose
        // text must contain the file's contents.
        d.clickText("minutes.txt").clickTextInDialog("打开").waitFor(DocPreviewActivity::class.java)
        d.waitUntil(what = "document text") { d.screenTexts().any { "meeting minutes" in it } }
        // Back from the preview, the same row is tapped again, this time for the save action.
        d.back().clickText("minutes.txt").clickTextInDialog("保存到本地")
        // The save goes to the public Downloads folder under the original name. The wait compares
        // the whole text, so a partial write keeps it waiting.
        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "minutes.txt")
        d.waitUntil(what = "saved") { saved.exists() && saved.readText() == "meeting minutes" }
        // tv_action switches the list into selection mode. The tap then selects the file, and the
        // delete needs the dialog's confirm.
        d.click("tv_action").clickText("minutes.txt").click("tv_delete").clickInDialog("btn_confirm")
        // The delete must clear both the on-screen list and the local database rows for this chat.
        d.waitUntil(what = "deleted") { "minutes.txt" !in d.screenTexts() && localFiles(chatId).isEmpty() }
    }

    @Test fun mediaHistoryPreviewsSavesAndDeletes() {
        val me = TestServer.register(); val b = TestServer.register()
        // The 64 bytes are simply 0 to 63. Only the file's display name and the save count are
        // asserted later.
        val chatId = send(me, b, "tv_plus_album", file("beach.png", ByteArray(64) { it.toByte() }))
        // Still logged in as [me] in the room left by send, so the history is the sender's own.
        val media = openHistory("ll_category_media").waitFor(ChatHistoryMediaActivity::class.java).activity as ChatHistoryMediaActivity
        // The grid is looked up once and reused by tapImage for the rest of the test.
        val grid = d.view<androidx.recyclerview.widget.RecyclerView>("rv_list")
        // Position 1 is used because position 0 holds the month header. idle() lets the click's
        // posted work finish.
        val tapImage = { grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick(); d.idle() }
        // Exactly two display items are expected: the month header and the single image.
        d.waitUntil(what = "grid") { media.displayItems.size == 2 } // the month header and the image
        tapImage(); d.waitFor(MediaPreviewActivity::class.java).back()
        // Select it and save the sender's copy to the gallery (Robolectric's MediaStore records the insert), then delete it.
        d.click("tv_action"); tapImage()
        // The toast reports saved over total, so "1/1" means the one selected file was saved.
        d.click("btn_save").waitUntil(what = "saved") { d.toast() == "成功保存 1/1 个文件" }
        // The last insert recorded by Robolectric's MediaStore is the saved image, and its
        // DISPLAY_NAME must keep the original file name.
        val insert = shadowOf(media.contentResolver).insertStatements.last()
        assertEquals("beach.png", insert.contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        // Selection mode is entered again because the save left it, and the image is selected anew
        // for the delete.
        d.click("tv_action"); tapImage()
        d.click("btn_delete").clickInDialog("btn_confirm")
        // An empty displayItems list means the month header went away together with its only
        // image.
        d.waitUntil(what = "deleted") { media.displayItems.isEmpty() && localFiles(chatId).isEmpty() }
    }
}
