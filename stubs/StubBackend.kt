/*
 * Serves JSON on a loopback JDK HttpServer: handle() strips the route prefix, reads an empty body
 * as an empty object and, while holding a lock on this object, answers 503 for a route in down or
 * passes the route to answer(). The app key, notice, login, the four registration routes and the
 * OTP check need no credentials; every other route needs a user whose apikey and id both match the
 * request's. reset() rebuilds users and data from the file, so user ids restart at 1. Lists go out
 * as indexed objects, and str() reads a missing or null field as an empty string.
 */
package stubs

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import kotlin.random.Random

/**
 * STUB BACKEND: a small stand-in for the app's backend, which can't be had here. It serves, on
 * loopback, every route under /appapi/api/ that the app calls, written from what the app sends and
 * parses. It keeps users, balances and transactions in memory; what it starts from (settings,
 * markets, the notice, one demo user) is read from stubs/backend.json.
 */
class StubBackend(private val dataFile: File = File("stubs/backend.json")) {
    private val gson = Gson()

    /** The settings from the data file; a test may change them. */
    lateinit var data: JsonObject
        private set
    val users = ArrayList<JsonObject>()

    /** Routes that answer 503 instead; only a test's own call puts one here. */
    val down = HashSet<String>()

    init {
        reset()
    }

    /** Back to the data file's state: its settings and its users, nothing else. */
    fun reset() {
        data = gson.fromJson(dataFile.readText(), JsonObject::class.java)
        users.clear()
        down.clear()
        for (user in data.getAsJsonArray("users")) {
            val u = user.asJsonObject
            addUser(u.str("username"), u.str("phone"), u.str("password"), u).addProperty("verified", "1")
        }
    }

    /** Starts on a free loopback port; returns the base URL the app is pointed at. */
    fun start(): String {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        http.createContext("/appapi/api/") { exchange -> handle(exchange) }
        http.start()
        return "http://127.0.0.1:" + http.address.port
    }

    private fun handle(exchange: HttpExchange) {
        val route = exchange.requestURI.path.removePrefix("/appapi/api/")
        val body = exchange.requestBody.bufferedReader().readText()
        val (code, reply) = synchronized(this) {
            if (route in down) 503 to failed("Service unavailable")
            else 200 to answer(route, gson.fromJson(body, JsonObject::class.java) ?: JsonObject())
        }
        val bytes = reply.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun answer(route: String, req: JsonObject): JsonObject {
        when (route) {
            "get-appkey" -> return ok().apply { addProperty("appkey", data.str("appkey")) }
            "get-crash-page-data" -> return ok().apply { add("data", indexed(listOf(data["notice"]))) }
            "user-login" -> {
                val user = users.find { it.str("phone") == req.str("login") }
                if (user == null || user.str("password") != req.str("pass")) {
                    return failed("Invalid phone number or password")
                }
                if (user.str("verified") != "1") return failed("Phone number not verified")
                return ok().apply { add("data", indexed(listOf(idAndKey(user)))) }
            }
            "user-register", "user-create-acc", "user-new-reg", "user-reg-acc" -> return register(req)
            "user-otpverify" -> {
                val user = users.find { it.str("phone") == req.str("phone") }
                if (user == null || user.str("otp") != req.str("otpcode")) return failed("Invalid OTP")
                user.addProperty("verified", "1")
                return ok().apply { add("data", indexed(listOf(idAndKey(user)))) }
            }
        }
        val user = users.find { it.str("apikey") == req.str("apikey") && it.str("id") == req.str("userid") }
            ?: return failed("Invalid api key")
        return when (route) {
            "user-checkaccount" -> ok().apply {
                val account = JsonObject()
                for (key in listOf("id", "username", "phone", "email", "walletbalance", "user_demo")) {
                    account.add(key, user[key])
                }
                account.addProperty("auto_deposit", data.str("auto_deposit"))
                add("data", indexed(listOf(account)).apply { add("appsetting", indexed(listOf(data["appsetting"]))) })
            }
            "user-changepass" -> {
                user.addProperty("password", req.str("pass"))
                ok().apply { addProperty("message", "Password changed") }
            }
            "profile-get-list" -> ok().apply {
                val profile = JsonObject()
                profile.add("username", user["username"])
                profile.add("email", user["email"])
                profile.add("mobile", user["phone"])
                add("data", JsonArray().apply { add(profile) })
            }
            "profile-update" -> {
                user.addProperty("username", req.str("username"))
                user.addProperty("email", req.str("email"))
                ok().apply { addProperty("message", "Profile updated") }
            }
            "market-getgames" -> ok().apply { add("data", data["markets"]) }
            "addpoint-suggestpoints" -> ok().apply {
                add("rates", indexed(data.getAsJsonArray("suggest_points").mapIndexed { i, point ->
                    JsonObject().apply {
                        addProperty("id", (i + 1).toString())
                        add("point", point)
                    }
                }))
            }
            "payment-getofflinemessage" -> ok().apply {
                val message = data.str("offline_message")
                add("data", indexed(if (message == "") listOf() else listOf(JsonObject().apply { addProperty("content", message) })))
            }
            "user-wallet-addpoint" -> addPoint(user, req)
            "user-wallet-getdata" -> ok().apply { add("data", user["transactions"]) }
            else -> failed("Unknown route $route")
        }
    }

    private fun register(req: JsonObject): JsonObject {
        if (users.any { it.str("phone") == req.str("phone") }) return failed("Phone number already registered")
        val user = addUser(req.str("username"), req.str("phone"), req.str("pass"), JsonObject())
        return ok().apply {
            addProperty("verify_otp", data.str("verify_otp"))
            add("otpsent", ok().apply { addProperty("otpcode", user.str("otp")) })
        }
    }

    /** A payment's result: a successful one raises the balance; each is recorded, newest first. */
    private fun addPoint(user: JsonObject, req: JsonObject): JsonObject {
        val amount = req.str("amount").toIntOrNull() ?: return failed("Invalid amount")
        val success = req.str("trxn_status") == "success"
        val now = Date()
        val transaction = JsonObject().apply {
            addProperty("id", (user.getAsJsonArray("transactions").size() + 1).toString())
            addProperty("amount", amount.toString())
            addProperty("trxn_type", "credit")
            addProperty("trxn_status", if (success) "success" else "failed")
            addProperty("trxn_note", "Added by " + req.str("appname"))
            addProperty("txn_ref", req.str("trxn_id"))
            addProperty("bid_date", SimpleDateFormat("dd-MM-yyyy").format(now))
            addProperty("bid_time", SimpleDateFormat("HH:mm:ss").format(now))
        }
        val history = JsonArray().apply {
            add(transaction)
            addAll(user.getAsJsonArray("transactions"))
        }
        user.add("transactions", history)
        if (!success) return failed("Payment failed")
        val balance = user.str("walletbalance").toInt() + amount
        user.addProperty("walletbalance", balance.toString())
        return ok().apply {
            addProperty("message", "Points added")
            addProperty("wallet_balance", balance.toString())
        }
    }

    fun addUser(username: String, phone: String, password: String, from: JsonObject): JsonObject {
        val user = JsonObject().apply {
            addProperty("id", (users.size + 1).toString())
            addProperty("username", username)
            addProperty("phone", phone)
            addProperty("password", password)
            addProperty("email", from.str("email"))
            addProperty("user_demo", from.str("user_demo").ifEmpty { "0" })
            addProperty("walletbalance", from.str("walletbalance").ifEmpty { "0" })
            addProperty("apikey", UUID.randomUUID().toString().replace("-", ""))
            addProperty("otp", Random.nextInt(1000, 10000).toString())
            addProperty("verified", "0")
            add("transactions", JsonArray())
        }
        users.add(user)
        return user
    }

    private fun idAndKey(user: JsonObject) = JsonObject().apply {
        add("id", user["id"])
        add("apikey", user["apikey"])
    }

    /** The app's object form of a list: {"0": first, "1": second, ...}. */
    private fun indexed(items: List<JsonElement>) = JsonObject().apply {
        items.forEachIndexed { i, item -> add(i.toString(), item) }
    }

    private fun ok() = JsonObject().apply { addProperty("status", "success") }

    private fun failed(message: String) = JsonObject().apply {
        addProperty("status", "failed")
        addProperty("message", message)
    }

    private fun JsonObject.str(key: String): String = get(key)?.takeIf { !it.isJsonNull }?.asString ?: ""
}
