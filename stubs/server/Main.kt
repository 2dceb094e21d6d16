// Replacement for the app's backend (HTTP API + WebSocket + OSS-style object store), in memory, for tests and the start command.
// This file: standalone entry point. Port from system property `server.port` (default 0 = any free port).
package stubs.server

fun main() {
    val server = ReplacementServer()
    server.start(System.getProperty("server.port")?.toIntOrNull() ?: 0)
    println("Replacement server running at ${server.baseUrl} (WebSocket ${server.wsUrl}/chat)")
    Runtime.getRuntime().addShutdownHook(Thread { server.shutdown() })
    Thread.currentThread().join()
}
