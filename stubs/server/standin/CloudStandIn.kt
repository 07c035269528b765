// Stand-in for the vendor's cloud, which is not here: on this machine only (127.0.0.1) it serves
// app/version/<product>/Android/<language> with the version JSON it is given when it starts, and
// the files it is given under files/. Started by the tests that need it and by the README's start
// command; lordabex.cloud.url points the app at it.
package standin

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress

class CloudStandIn(
    private val product: String,
    private val versionJson: String,
    private val files: Map<String, ByteArray> = emptyMap(),
    val port: Int = 18080
) {
    val url = "http://127.0.0.1:$port"
    private val requestLog = mutableListOf<String>()
    /** The paths the app asked for, in order: a copy, taken under the lock the server writes under. */
    val requests: List<String> get() = synchronized(requestLog) { requestLog.toList() }
    private var http: HttpServer? = null

    fun start(): CloudStandIn {
        http = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0).apply {
            createContext("/") { exchange ->
                val path = exchange.requestURI.path
                synchronized(requestLog) { requestLog += path }
                val body = when {
                    path.matches(Regex("/app/version/$product/Android/[a-z]+")) -> versionJson.toByteArray()
                    path.startsWith("/files/") -> files[path.removePrefix("/files/")]
                    else -> null
                }
                exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong()?.takeIf { it > 0 } ?: -1)
                exchange.responseBody.use { out -> body?.let { out.write(it) } }
            }
            start()
        }
        return this
    }

    fun stop() {
        http?.stop(0)
    }
}
