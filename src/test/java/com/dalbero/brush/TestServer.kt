package com.dalbero.brush

import com.dalbero.brush.stubserver.StubServer
import java.io.File
import java.io.StringReader

/**
 * The server's stand-in for tests. The app reads the setting brush.server.url once, so every start in a test
 * JVM reuses the first port; a start stops the server before it (kept as a Runnable, which any class loader can run).
 */
object TestServer {
    private const val STOP_KEY = "brush.test.server.stop"

    val sampleData: String by lazy { File("stubs/server/sample-data.json").readText() }

    fun start(json: String = sampleData): StubServer {
        (System.getProperties()[STOP_KEY] as Runnable?)?.run()
        val port = System.getProperty("brush.server.url")?.substringAfterLast(':')?.toInt() ?: 0
        val server = StubServer.start(port, StringReader(json))
        System.setProperty("brush.server.url", server.baseUrl())
        System.getProperties()[STOP_KEY] = Runnable { server.stop() }
        return server
    }
}
