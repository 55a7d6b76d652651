package server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.security.SecureRandom
import java.security.Signature
import java.security.spec.PKCS8EncodedKeySpec
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

/**
 * Stand-in for the control server that the app's control plane (app.control) talks to: HTTP JSON
 * on loopback with enroll, heartbeat, the public policy and unenroll. Its answers carry policy
 * envelopes it signs with a test key (ECDSA P-256, SHA-256 over the payload text, Base64); the
 * public half of that key is the app's `control_policy_public_key`. A repeated installation id is
 * refused with 409 and an unknown token with 401. Tests set the policy it serves (notices, a forced
 * update) and may have it sign with another key, for another variant or with a past expiry.
 */
class ControlServer @JvmOverloads constructor(port: Int = 0) : AutoCloseable {
    class Notice(val id: Long, val title: String, val body: String, val severity: String = "info")

    @Volatile var signingKey: PrivateKey = TEST_KEY
    /** The variant written into policies; null: the one asked for or enrolled with. */
    @Volatile var variant: String? = null
    @Volatile var validForSeconds = 3600L
    @Volatile var latestVersionCode = 1L
    @Volatile var minimumVersionCode = 1L
    @Volatile var forceUpdate = false
    val notices = CopyOnWriteArrayList<Notice>()
    /** "METHOD /path?query" of every request, in order. */
    val requests = CopyOnWriteArrayList<String>()
    /** The installation reports received by enroll and heartbeat. */
    val reports = CopyOnWriteArrayList<JsonObject>()
    private val tokens = ConcurrentHashMap<String, String>()
    private val installations = ConcurrentHashMap.newKeySet<String>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    init {
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
    }

    val baseUrl: String get() = "http://${server.address.address.hostAddress}:${server.address.port}"

    /** Forgets every token, as after a server-side reset: the next heartbeat gets a 401. */
    fun revokeTokens() = tokens.clear()

    override fun close() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val method = exchange.requestMethod
        val path = exchange.requestURI.path
        requests += "$method ${exchange.requestURI}"
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        try {
            when {
                method == "POST" && path == "/enroll" -> {
                    val report = Json.parseToJsonElement(body).jsonObject
                    if (!installations.add(report.text("installId"))) return send(exchange, 409, "{}")
                    reports += report
                    val issued = ByteArray(36).also { SecureRandom().nextBytes(it) }
                    val newToken = Base64.getUrlEncoder().withoutPadding().encodeToString(issued)
                    tokens[newToken] = report.text("installId")
                    send(exchange, 200, buildJsonObject {
                        put("token", newToken)
                        put("serverTimeEpochSeconds", now())
                        put("control", envelope(report.text("variant")))
                    }.toString())
                }
                method == "POST" && path == "/heartbeat" -> {
                    if (token == null || !tokens.containsKey(token)) return send(exchange, 401, "{}")
                    val report = Json.parseToJsonElement(body).jsonObject
                    reports += report
                    send(exchange, 200, buildJsonObject {
                        put("ok", true)
                        put("serverTimeEpochSeconds", now())
                        put("control", envelope(report.text("variant")))
                    }.toString())
                }
                method == "GET" && path == "/control" -> {
                    val asked = exchange.requestURI.query.orEmpty().split('&')
                        .firstOrNull { it.startsWith("variant=") }?.removePrefix("variant=").orEmpty()
                    send(exchange, 200, buildJsonObject { put("control", envelope(asked)) }.toString())
                }
                method == "POST" && path == "/unenroll" -> {
                    val installation = token?.let { tokens.remove(it) } ?: return send(exchange, 401, "{}")
                    installations.remove(installation)
                    send(exchange, 200, "{}")
                }
                else -> send(exchange, 404, "{}")
            }
        } catch (e: IllegalArgumentException) {
            send(exchange, 400, "{}")
        }
    }

    /** A policy envelope for the variant, signed now with [signingKey]. */
    private fun envelope(askedVariant: String): JsonObject {
        val now = now()
        val payload = buildJsonObject {
            put("schema", 1)
            put("variant", variant ?: askedVariant)
            put("issuedAtEpochSeconds", now)
            put("expiresAtEpochSeconds", now + validForSeconds)
            put("latestVersionCode", latestVersionCode)
            put("latestVersionName", "$latestVersionCode.0")
            put("minimumVersionCode", minimumVersionCode)
            put("forceUpdate", forceUpdate)
            if (forceUpdate) put("updateMessageEn", "Update to continue.")
            putJsonArray("notices") {
                for (notice in notices) addJsonObject {
                    put("id", notice.id)
                    put("target", "all")
                    put("severity", notice.severity)
                    put("titleAr", notice.title)
                    put("bodyAr", notice.body)
                    put("titleEn", notice.title)
                    put("bodyEn", notice.body)
                    put("createdAtEpochSeconds", now)
                }
            }
        }.toString()
        val signature = Signature.getInstance("SHA256withECDSA").run {
            initSign(signingKey)
            update(payload.toByteArray(Charsets.UTF_8))
            sign()
        }
        return buildJsonObject {
            put("schema", 1)
            put("payload", payload)
            put("signature", Base64.getEncoder().encodeToString(signature))
        }
    }

    private fun send(exchange: HttpExchange, status: Int, body: String) {
        val bytes = body.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun JsonObject.text(name: String) =
        this[name]?.jsonPrimitive?.content ?: throw IllegalArgumentException("missing $name")

    private fun now() = System.currentTimeMillis() / 1000

    companion object {
        /** The test signing key; its public half is the app's control_policy_public_key. */
        @JvmField
        val TEST_KEY: PrivateKey = KeyFactory.getInstance("EC").generatePrivate(PKCS8EncodedKeySpec(Base64.getDecoder().decode(
            "MIGHAgEAMBMGByqGSM49AgEGCCqGSM49AwEHBG0wawIBAQQgCGxHTpKu98a7dijj1nQ06Z1JHwpGXny15mWkGVkQWpyhRANCAAQjesbIZe/QCpqI3Jx8YP3I3WFem5a22Q5zMHU+EzEtccvQTnyzE7cLy8MaI8n2vnTABUXYXj7+sIa24J9oUKI6")))

        /** A fresh key of the same kind that the app does not trust. */
        @JvmStatic
        fun otherKey(): PrivateKey = KeyPairGenerator.getInstance("EC").apply { initialize(256) }.generateKeyPair().private
    }
}
