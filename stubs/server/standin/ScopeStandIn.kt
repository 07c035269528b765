// Stand-in for the thermal scope, which is not here: on this machine only (127.0.0.1) it announces
// itself over UDP, answers the HTTP API under api/v1/system/ from state it keeps, and serves its
// picture/ and video/ folders over FTP through Apache FtpServer. The video stream (RTSP) is not
// served. Started by the tests that need a device and by the README's start command.
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.apache.ftpserver.FtpServer
import org.apache.ftpserver.FtpServerFactory
import org.apache.ftpserver.listener.ListenerFactory
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory
import org.apache.ftpserver.usermanager.impl.BaseUser
import org.apache.ftpserver.usermanager.impl.WritePermission
import java.io.File
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlin.concurrent.thread

/**
 * Keeps the device's settings in volatile fields, which answer reads and writes for each request,
 * choosing the reply by the last path segment. Each call is logged before it is answered. A set
 * call changes only the fields whose keys its JSON body carries, and an unknown name gets a 404
 * with no body. stop clears the announcing flag and joins the announcer, which sees the flag
 * within one 300 ms sleep, before it stops the HTTP and FTP servers.
 */
class ScopeStandIn(
    val model: String,
    val serial: String,
    val root: File,
    private val httpPort: Int = 8080,
    private val ftpPort: Int = 21,
    private val announcePort: Int = 12345
) {
    private val host = InetAddress.getByName("127.0.0.1")

    // The device's state, as the app's requests leave it.
    @Volatile var brightness = 3
    @Volatile var contrast = 3
    @Volatile var sharpness = 3
    @Volatile var zoom = 0
    @Volatile var pseudoColor = 0
    @Volatile var reticle = 0
    val firmware = "FW-1.2.3"
    val hardware = "HW-4"
    private val callLog = mutableListOf<String>()
    /** Every API call the app made, in order: a copy, taken under the lock the server writes under. */
    val calls: List<String> get() = synchronized(callLog) { callLog.toList() }

    private var http: HttpServer? = null
    private var ftp: FtpServer? = null
    @Volatile private var announcing = false
    private var announcer: Thread? = null

    val pictureDir get() = File(root, "picture")
    val videoDir get() = File(root, "video")

    fun start(): ScopeStandIn {
        pictureDir.mkdirs()
        videoDir.mkdirs()
        http = HttpServer.create(InetSocketAddress(host, httpPort), 0).apply {
            createContext("/api/v1/system/") { answer(it) }
            start()
        }
        ftp = ftpServer().apply { start() }
        announcing = true
        announcer = thread(isDaemon = true, name = "scope-announcer") {
            DatagramSocket(0, host).use { socket ->
                val message = "lordabex device".toByteArray()
                while (announcing) {
                    socket.send(DatagramPacket(message, message.size, host, announcePort))
                    Thread.sleep(300)
                }
            }
        }
        return this
    }

    fun stop() {
        announcing = false
        announcer?.join()
        http?.stop(0)
        ftp?.stop()
    }

    private fun answer(exchange: HttpExchange) {
        val name = exchange.requestURI.path.substringAfterLast('/')
        val text = exchange.requestBody.readBytes().decodeToString()
        // A request without a parameter may carry the JSON null.
        val body = (if (text.isBlank()) null else Json.parseToJsonElement(text) as? JsonObject) ?: JsonObject(emptyMap())
        fun int(key: String) = body[key]?.jsonPrimitive?.int
        synchronized(callLog) { callLog += "$name $text" }
        val reply: String? = when (name) {
            "getImageParam" -> buildJsonObject {
                put("id", 0); put("brightness", brightness); put("contrast", contrast); put("sharpness", sharpness)
            }.toString()
            "setIRImageParam" -> {
                int("brightness")?.let { brightness = it }
                int("contrast")?.let { contrast = it }
                int("sharpness")?.let { sharpness = it }
                ok()
            }
            "getZoom" -> "$zoom"
            "setZoom" -> { int("factor")?.let { zoom = it }; ok() }
            "getPseudoColor" -> "$pseudoColor"
            "setPseudoColor" -> { int("mode")?.let { pseudoColor = it }; ok() }
            "getReticle" -> "$reticle"
            "setReticle" -> { int("type")?.let { reticle = it }; ok() }
            "getDeviceInfo" -> data(mapOf("id" to serial, "model" to model, "name" to model, "sn" to serial))
            "getVersion" -> data(mapOf("firmware" to firmware, "hardware" to hardware, "sdk" to "", "ui" to ""))
            else -> null
        }
        val bytes = (reply ?: "").toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(if (reply == null) 404 else 200, bytes.size.toLong().takeIf { it > 0 } ?: -1)
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun ok() = """{"code":0}"""

    private fun data(fields: Map<String, String>) =
        JsonObject(mapOf("data" to JsonObject(fields.mapValues { JsonPrimitive(it.value) }))).toString()

    private fun ftpServer(): FtpServer {
        val users = PropertiesUserManagerFactory().createUserManager()
        users.save(BaseUser().apply {
            name = "ce"
            password = "FTP_PASSWORD"
            homeDirectory = root.absolutePath
            authorities = listOf(WritePermission())
        })
        val factory = FtpServerFactory()
        factory.userManager = users
        factory.addListener("default", ListenerFactory().apply {
            serverAddress = host.hostAddress
            port = ftpPort
        }.createListener())
        return factory.createServer()
    }
}
