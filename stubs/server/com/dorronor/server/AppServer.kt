/*
 * Small working replacement for the app's server, on loopback at the address that the app's
 * server_url setting names; the tests and the start command run it in-process. It keeps accounts,
 * WeChat bindings and the SMS codes it "sends" in memory. Every answer is JSON with "code" (0 for
 * success) and, on a refusal, "msg".
 */
package com.dorronor.server

import com.sun.net.httpserver.HttpServer

import org.json.JSONException
import org.json.JSONObject

import java.net.InetSocketAddress
import java.net.URI
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap

object AppServer {
    private val mainlandMobile = Regex("1\\d{10}")
    private val oneTapToken = Regex("jverify:(?:\\+86)?(1\\d{10})")
    private val random = SecureRandom()
    private var server: HttpServer? = null

    /** The codes sent by SMS, by full number: "+" area code and phone. */
    val smsCodes = ConcurrentHashMap<String, String>()

    /** The phone numbers that have an account. */
    val accounts: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** WeChat unionid to the phone number of the account that it is bound to. */
    val weChatBindings = ConcurrentHashMap<String, String>()

    @Synchronized
    fun start(url: String) {
        if (server != null) {
            return
        }
        val address = URI(url)
        server = HttpServer.create(InetSocketAddress(address.host, address.port), 0).apply {
            createContext(address.path) { exchange ->
                val answer = try {
                    val request = JSONObject(exchange.requestBody.bufferedReader().use { it.readText() })
                    answer(exchange.requestURI.path.removePrefix(address.path), request)
                } catch (e: JSONException) {
                    refuse("请求格式不正确")
                }
                val bytes = answer.toString().toByteArray()
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
            start()
        }
    }

    fun bindWeChat(unionid: String, phone: String) {
        accounts.add(phone)
        weChatBindings[unionid] = phone
    }

    private fun answer(path: String, request: JSONObject): JSONObject = when (path) {
        "sms/send" -> sendCode(request.getString("areaCode"), request.getString("phone"))
        "login/auth" -> loginByToken(request.getString("token"))
        "login/wechat" -> success().put("bound", weChatBindings.containsKey(request.getString("unionid")))
        else -> refuse("没有这个接口")
    }

    private fun sendCode(areaCode: String, phone: String): JSONObject {
        if (areaCode != "86" || !mainlandMobile.matches(phone)) {
            return refuse("手机号码格式不正确")
        }
        smsCodes["+$areaCode$phone"] = String.format("%06d", random.nextInt(1_000_000))
        return success()
    }

    private fun loginByToken(token: String): JSONObject {
        val phone = oneTapToken.matchEntire(token)?.groupValues?.get(1) ?: return refuse("认证失败")
        accounts.add(phone)
        return success().put("phone", phone)
    }

    private fun success() = JSONObject().put("code", 0)

    private fun refuse(message: String) = JSONObject().put("code", 1).put("msg", message)
}
