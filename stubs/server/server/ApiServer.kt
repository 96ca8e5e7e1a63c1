// Stands in for the app's API server: a small HTTP server (the JDK's HttpServer, Gson) that answers
// every call of the app's API contract for real. Not part of the app; started by tests in-process or
// from the command line (see main).
package server

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO
import kotlin.math.abs
import kotlin.random.Random

/**
 * [agreements]: protocolType -> URL for api/protocol/list (default: pages this server serves).
 * [version]: the published update (versionId, versionBody, downloadUrl, mustUpdate); null
 * publishes an empty configValue. [configStatus]: the config entry's status (1 = published).
 */
class ApiServer(
    val port: Int = 18080,
    val host: String = "127.0.0.1",
    private val agreements: Map<Int, String>? = null,
    private val version: Map<String, Any>? = null,
    private val configStatus: Int = 1
) {
    /** Feedback received, in order (each the request's JSON body). */
    val feedback = CopyOnWriteArrayList<JsonObject>()

    /** The current SMS code of each phone. */
    val smsCodes = ConcurrentHashMap<String, String>()
    private val gson: Gson = GsonBuilder().serializeNulls().create()
    private var server: HttpServer? = null

    fun start(): ApiServer {
        val s = HttpServer.create(InetSocketAddress(host, port), 0)
        s.createContext("/") { ex ->
            val answer = try {
                route(ex)
            } catch (e: Exception) {
                reply(500, e.toString())
            }
            val bytes = answer.toByteArray()
            val type = if (answer.startsWith("<")) "text/html" else "application/json"
            ex.responseHeaders.add("Content-Type", "$type; charset=utf-8")
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        s.start()
        server = s
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun reply(code: Int, message: String, data: Any? = null): String =
        gson.toJson(mapOf("code" to code, "message" to message, "data" to data))

    private fun route(ex: HttpExchange): String {
        val path = ex.requestURI.path.trimStart('/')
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val json = if (body.isBlank()) JsonObject() else gson.fromJson(body, JsonObject::class.java)
        fun str(key: String) = json.get(key)?.takeIf { !it.isJsonNull }?.asString.orEmpty()
        return when (path) {
            "api/protocol/list" -> reply(200, "ok", (agreements ?: (listOf(1, 2, 7, 8).associateWith {
                "http://$host:$port/agreement/$it"
            })).map { (type, url) -> mapOf("protocolType" to type, "protocolUrl" to url) })
            "api/config/check" ->
                if (str("configKey") != "version_message_info") reply(404, "没有该配置")
                else reply(200, "ok", mapOf("configValue" to (version?.let { gson.toJson(it) } ?: ""),
                    "status" to configStatus))
            "api/feedback" ->
                if (str("content").isBlank()) reply(400, "反馈内容不能为空")
                else {
                    feedback.add(json)
                    reply(200, "感谢您的反馈，我们会尽快处理")
                }
            "api/sms" -> {
                val phone = str("phone")
                if (!Regex("1\\d{10}").matches(phone)) reply(400, "手机号码格式不正确")
                else {
                    val code = "%06d".format(Random.nextInt(1_000_000))
                    smsCodes[phone] = code
                    println("SMS code for $phone: $code")
                    reply(200, "验证码已发送")
                }
            }
            "api/login" -> {
                val phone = str("phone")
                if (smsCodes[phone] != str("code")) reply(400, "验证码错误")
                else {
                    smsCodes.remove(phone)
                    reply(200, "登录成功", mapOf("token" to UUID.randomUUID().toString()))
                }
            }
            "api/keys" -> {
                val appId = ex.requestURI.query.orEmpty().split("&")
                    .firstOrNull { it.startsWith("appId=") }?.substringAfter("=").orEmpty()
                reply(200, "ok", mapOf("appkey" to "appkey-$appId", "ak" to "ak-$appId", "sk" to "sk-$appId"))
            }
            "api/ai/effect" -> {
                val image = ImageIO.read(ByteArrayInputStream(Base64.getMimeDecoder().decode(str("image"))))
                    ?: return reply(400, "无法读取图片")
                val age = json.get("targetAge")?.takeIf { !it.isJsonNull }?.asInt
                val out = ByteArrayOutputStream()
                ImageIO.write(effect(image, str("type"), age), "png", out)
                reply(200, "ok", mapOf("image" to Base64.getEncoder().encodeToString(out.toByteArray())))
            }
            else ->
                if (path.startsWith("agreement/")) "<html><body><h1>${path.substringAfter('/')}</h1></body></html>"
                else reply(404, "no such call: $path")
        }
    }

    /**
     * A plain pixel operation per effect: a target age fades the picture towards grey by age/100;
     * otherwise the type names one (grey, sepia, invert, posterise) or, for any other name or
     * number, picks one of them by its hash.
     */
    private fun effect(src: BufferedImage, type: String, targetAge: Int?): BufferedImage {
        val ops = listOf("grey", "sepia", "invert", "posterise")
        val op = if (targetAge != null) "age" else type.lowercase().takeIf { it in ops }
            ?: ops[abs(type.hashCode()) % ops.size]
        val out = BufferedImage(src.width, src.height, BufferedImage.TYPE_INT_ARGB)
        for (y in 0 until src.height) for (x in 0 until src.width) {
            val p = src.getRGB(x, y)
            val a = p ushr 24
            val r = p shr 16 and 255
            val g = p shr 8 and 255
            val b = p and 255
            val l = (r * 299 + g * 587 + b * 114) / 1000
            val (nr, ng, nb) = when (op) {
                "grey" -> Triple(l, l, l)
                "sepia" -> Triple(
                    minOf(255, (r * 393 + g * 769 + b * 189) / 1000),
                    minOf(255, (r * 349 + g * 686 + b * 168) / 1000),
                    minOf(255, (r * 272 + g * 534 + b * 131) / 1000)
                )
                "invert" -> Triple(255 - r, 255 - g, 255 - b)
                "posterise" -> Triple(r / 64 * 85, g / 64 * 85, b / 64 * 85)
                else -> {
                    val f = targetAge!!.coerceIn(0, 100) / 100.0
                    Triple((r + (l - r) * f).toInt(), (g + (l - g) * f).toInt(), (b + (l - b) * f).toInt())
                }
            }
            out.setRGB(x, y, (a shl 24) or (nr shl 16) or (ng shl 8) or nb)
        }
        return out
    }
}

/**
 * Starts the server until the process ends. Arguments are key=value: port (18080), host
 * (127.0.0.1), version, body, url, must (true/false), status (1), and agreement1, agreement2,
 * agreement7, agreement8 for the agreement URLs.
 */
fun main(args: Array<String>) {
    val options = args.associate { it.substringBefore('=') to it.substringAfter('=', "") }
    val port = options["port"]?.toInt() ?: 18080
    val host = options["host"] ?: "127.0.0.1"
    val agreements = listOf(1, 2, 7, 8).mapNotNull { t -> options["agreement$t"]?.let { t to it } }.toMap()
    val version = options["version"]?.let {
        mapOf(
            "versionId" to it, "versionBody" to (options["body"] ?: "新版本 $it"),
            "downloadUrl" to (options["url"] ?: "http://$host:$port/download/$it.apk"),
            "mustUpdate" to (options["must"] == "true")
        )
    }
    ApiServer(port, host, agreements.ifEmpty { null }, version, options["status"]?.toInt() ?: 1).start()
    println("API server stand-in on http://$host:$port/")
}
