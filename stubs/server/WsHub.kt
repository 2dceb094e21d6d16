// Replacement for the app's backend (HTTP API + WebSocket + OSS-style object store), in memory, for tests and the start command.
// This file: the WebSocket hub at /chat (token check, heartbeat, ack, server -> client pushes).
package stubs.server

import com.google.gson.JsonParser
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import java.util.concurrent.CopyOnWriteArrayList

class WsHub(private val server: ReplacementServer) {
    class Conn(val uid: Int, val token: String, val device: String, val ws: WebSocket)

    private val conns = CopyOnWriteArrayList<Conn>()

    /** A listener for one upgrade request; [uid] is null when the token was bad. */
    fun listener(uid: Int?, token: String, device: String): WebSocketListener = object : WebSocketListener() {
        var conn: Conn? = null

        override fun onOpen(webSocket: WebSocket, response: Response) {
            if (uid == null) {
                server.note("ws: rejected bad token")
                webSocket.send("""{"event":"user_token_error","content":null}""")
                webSocket.close(1008, "user_token_error")
                return
            }
            conn = Conn(uid, token, device, webSocket).also { conns += it }
            server.note("ws: user $uid connected")
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            val obj = runCatching { JsonParser.parseString(text).asJsonObject }.getOrNull() ?: return
            when (obj.get("event")?.asString) {
                "heartbeat" -> webSocket.send("""{"event":"heartbeat","content":null}""")
                "ack" -> server.note("ws: user $uid acked message ${obj.get("content")?.takeIf { it.isJsonObject }?.asJsonObject?.get("msg_id")}")
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null)
            drop()
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = drop()
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = drop()
        private fun drop() { conn?.let { conns.remove(it); server.note("ws: user ${it.uid} disconnected") }; conn = null }
    }

    /** Sends `{"event":event,"content":content}` to every connection of [uid], except the one whose device is [skipDevice]. */
    fun push(uid: Int, event: String, content: Any?, skipDevice: String? = null) {
        val text = gson.toJson(linkedMapOf("event" to event, "content" to content))
        conns.filter { it.uid == uid && (skipDevice.isNullOrEmpty() || it.device != skipDevice) }.forEach { it.ws.send(text) }
    }

    /** Closes the connections opened with [token] (logout) or all of [uid]'s connections (account deleted). */
    fun disconnect(token: String? = null, uid: Int? = null) =
        conns.filter { it.token == token || it.uid == uid }.forEach { conns.remove(it); it.ws.close(1000, "logout") }

    fun closeAll() = conns.forEach { it.ws.close(1001, "shutdown") }.also { conns.clear() }
}
