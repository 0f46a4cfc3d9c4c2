/*
 * Stand-in for the app's backend, which is not part of this project. A small HTTP server on
 * 127.0.0.1 that serves the calls the app makes (see README), keeps all state in memory and
 * computes every answer from that state and the request. Two outside services inside it are plain
 * stand-ins too: WeChat sign-in (any code gives a temporary token that still needs a phone bound)
 * and the SMS gateway (a code is printed to this server's output and kept in smsCodes).
 * Run on its own: StandInBackend.main([port]).
 */
package com.dalritia.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlin.math.roundToInt

/**
 * Keeps accounts, sessions, cars, queue, drives, credits, events and submitted forms in mutable
 * collections, and answers over a JDK HttpServer that is bound when the object is built, so url
 * already has its port when seed builds the banner links. Each request is routed, and state
 * changed, inside synchronized(this), so other threads that read or change the public collections
 * must lock on the same instance. An HttpError becomes its status code with a JSON error body, and
 * any other exception, such as a malformed JSON body, becomes 400. Time-limited rentals end only
 * when a drive status or stop request, for any user, calls activeDrive. Call start() before
 * sending requests.
 */
class StandInBackend(port: Int = 0) {

    class User(val id: Int, var phone: String, var password: String, var nickname: String, var balance: Int)
    class Entry(val userId: Int, val type: String, val amount: Int, val description: String, val at: Long)
    class Car(val id: Int, val name: String, var status: String, val battery: Int)
    class Queued(val id: Int, val carId: Int, val userId: Int)
    class Drive(val id: Int, val userId: Int, val carId: Int, val start: Long, var end: Long? = null,
                var credits: Int = 0, val limitSec: Long? = null)
    class Participant(val nickname: String, val status: String, val rank: Int, val score: Int, val durationSec: Int)
    class Event(val id: Int, val name: String, val type: String, val status: String, val start: Long, val end: Long,
                val prize: String, val description: String, val participants: List<Participant>)
    class Pack(val key: String, val label: String, val credits: Int, val durationSec: Int)
    class HttpError(val code: Int, message: String) : Exception(message)

    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    val users = mutableListOf<User>()
    val tokens = mutableMapOf<String, Int>()
    private val wechatTokens = mutableSetOf<String>()
    val ledger = mutableListOf<Entry>()
    val cars = mutableListOf<Car>()
    val queue = mutableListOf<Queued>()
    val drives = mutableListOf<Drive>()
    val creditCodes = mutableMapOf<String, Int>()
    private val usedCodes = mutableSetOf<String>()
    val smsCodes = mutableMapOf<String, String>()
    val events = mutableListOf<Event>()
    val packs = mutableListOf<Pack>()
    val banners = mutableListOf<String>()
    var announcement: Pair<String, String>? = null
    /** Submitted forms by kind: feedback, appeals, reservations, business. */
    val forms = mutableMapOf<String, MutableList<JSONObject>>()
    private var nextId = 100

    init {
        seed()
        server.createContext("/") { exchange -> handle(exchange) }
    }

    fun start(): StandInBackend = apply { server.start() }

    fun stop() = server.stop(0)

    /** Seed data, all in one place. */
    private fun seed() {
        val now = System.currentTimeMillis()
        val min = 60_000L
        val day = 24 * 60 * min
        users += User(1, "13800000000", "123456", "乐玩车手", 100)
        users += User(2, "13900000001", "123456", "漂移王", 300)
        users += User(3, "13900000002", "123456", "飞驰的蜗牛", 50)
        users += User(4, "13900000003", "123456", "小雨", 5)
        ledger += Entry(1, "recharge", 100, "注册赠送", now - 3 * day)
        cars += Car(1, "闪电一号", "idle", 90)
        cars += Car(2, "疾风二号", "in_use", 75)
        cars += Car(3, "雷霆三号", "idle", 60)
        cars += Car(4, "越野四号", "offline", 0)
        cars += Car(5, "巡航五号", "maintenance", 20)
        // Finished drives for the rankings, and the drive that keeps car 2 in use.
        drives += Drive(1, 2, 1, now - 2 * 60 * min, now - 60 * min, 300)
        drives += Drive(2, 3, 3, now - 3 * 60 * min, now - 150 * min, 150)
        drives += Drive(3, 1, 1, now - 5 * 60 * min, now - 280 * min, 100)
        drives += Drive(4, 4, 3, now - 3 * day, now - 3 * day + 40 * min, 200)
        drives += Drive(5, 3, 1, now - 20 * day, now - 20 * day + 90 * min, 450)
        drives += Drive(6, 2, 2, now - 10 * min)
        creditCodes["DALRITIA100"] = 100
        creditCodes["WELCOME50"] = 50
        packs += Pack("min10", "10分钟体验", 50, 600)
        packs += Pack("min30", "30分钟畅玩", 120, 1800)
        packs += Pack("min60", "60分钟尽兴", 200, 3600)
        events += Event(1, "周末竞速赛", "race", "finished", now - 7 * day, now - 6 * day, "冠军奖励500灵点",
            "绕桩竞速，用时最短者胜。", listOf(
                Participant("漂移王", "completed", 1, 980, 95),
                Participant("飞驰的蜗牛", "completed", 2, 920, 103),
                Participant("乐玩车手", "completed", 3, 870, 118),
                Participant("小雨", "registered", 0, 0, 0)))
        events += Event(2, "积分挑战赛", "score", "ongoing", now - day, now + 6 * day, "前三名获得限定徽章",
            "活动期间累计驾驶时长排名。", listOf(Participant("漂移王", "registered", 0, 0, 0)))
        events += Event(3, "障碍挑战赛", "obstacle", "open", now + day, now + 8 * day, "完赛即送50灵点",
            "穿越障碍赛道。", emptyList())
        events += Event(4, "新年越野赛", "race", "upcoming", now + 20 * day, now + 21 * day, "奖品待定",
            "敬请期待。", emptyList())
        banners += "$url/banners/1.png"
        banners += "$url/banners/2.png"
        banners += "$url/banners/3.png"
        announcement = "平台公告" to "新车“雷霆三号”已上线，欢迎体验！"
    }

    // ─── HTTP ──────────────────────────────────────────────────────────

    private fun handle(exchange: HttpExchange) {
        val (code, body) = try {
            synchronized(this) { 200 to route(exchange) }
        } catch (e: HttpError) {
            e.code to if (e.code == 401) JSONObject().put("error", e.message)
            else JSONObject().put("success", false).put("error", e.message).put("message", e.message)
        } catch (e: Exception) {
            400 to JSONObject().put("success", false).put("error", "请求无效").put("message", "请求无效")
        }
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(ex: HttpExchange): Any {
        val method = ex.requestMethod
        val path = ex.requestURI.path.trimEnd('/')
        val query = (ex.requestURI.rawQuery ?: "").split("&").filter { it.contains("=") }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val body = if (text.isBlank()) JSONObject() else JSONObject(text)
        val auth = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim() ?: ""
        fun user() = users.firstOrNull { it.id == tokens[auth] } ?: throw HttpError(401, "未登录或登录已过期")
        val carPath = Regex("/api/cars/(\\d+)/queue").matchEntire(path)
        val eventPath = Regex("/api/events/(\\d+)").matchEntire(path)
        return when {
            method == "POST" && path == "/api/auth/register" -> register(body)
            method == "POST" && path == "/api/auth/login" -> login(body)
            method == "POST" && path == "/api/auth/wechat/login" -> wechatLogin(body)
            method == "POST" && path == "/api/auth/wechat/bind-phone" -> bindPhone(auth, body)
            method == "POST" && path == "/api/auth/sms/send" -> sendSms(body)
            method == "POST" && path == "/api/auth/password/change" -> changePassword(body)
            method == "GET" && path == "/api/auth/profile" -> profile(user())
            method == "PUT" && path == "/api/user/profile" -> updateProfile(user(), body)
            method == "GET" && path == "/api/cars" -> { user(); ok().put("data", JSONArray(cars.map { carJson(it) })) }
            method == "GET" && path == "/api/car-status" -> { user(); JSONArray(cars.map { carStatus(it) }) }
            method == "POST" && carPath != null -> joinQueue(user(), carPath.groupValues[1].toInt())
            method == "POST" && path == "/api/records/stop" -> stopDrive(user(), carId(body.get("car_id")))
            method == "GET" && path == "/api/records/status" -> driveStatus(user(), carId(query["car_id"]))
            method == "GET" && path == "/api/records/my" -> myRecords(user())
            method == "POST" && path == "/api/credit/redeem" -> redeem(user(), body.optString("code").trim())
            method == "GET" && path == "/api/credit/battery/records" -> batteryRecords(user(), query["type"] ?: "all")
            method == "GET" && path == "/api/rental/packages" ->
                ok().put("data", JSONArray(packs.map {
                    JSONObject().put("key", it.key).put("label", it.label).put("credits", it.credits)
                        .put("duration_sec", it.durationSec)
                }))
            method == "POST" && path == "/api/rental/start" -> startRental(user(), body)
            method == "GET" && path == "/api/banners" -> JSONArray(banners.map { JSONObject().put("image_url", it) })
            method == "GET" && path == "/api/announcements" -> ok().apply {
                announcement?.let { put("data", JSONObject().put("title", it.first).put("content", it.second)) }
            }
            method == "GET" && path == "/api/events" -> ok().put("data", JSONArray(events.map { eventJson(it) }))
            method == "GET" && eventPath != null -> eventDetail(eventPath.groupValues[1].toInt())
            method == "GET" && path == "/api/leaderboard" -> leaderboard(user(), query)
            method == "GET" && path == "/api/leaderboard/activities" -> {
                user()
                ok().put("data", JSONArray(events.filter { it.status == "open" || it.status == "ongoing" }
                    .map { JSONObject().put("id", it.id).put("name", it.name) }))
            }
            method == "POST" && path == "/api/feedback" -> submit("feedback", user(), body,
                listOf("feedback_type", "title", "description"),
                "feedback_type" to setOf("bug", "suggestion", "question", "complaint", "other"))
            method == "POST" && path == "/api/appeals" -> submit("appeals", user(), body,
                listOf("appeal_type", "description"),
                "appeal_type" to setOf("billing", "device", "service", "other"))
            method == "POST" && path == "/api/reservations" -> reserve(user(), body)
            method == "POST" && path == "/api/business" -> submit("business", user(), body,
                listOf("company_name", "contact_name", "contact_phone", "cooperation_type"),
                "cooperation_type" to setOf("vehicle", "sponsor", "agent", "other"))
            else -> throw HttpError(404, "接口不存在")
        }
    }

    private fun ok() = JSONObject().put("success", true)

    private fun refuse(message: String): Nothing = throw HttpError(400, message)

    private fun carId(value: Any?): Int = value?.toString()?.toIntOrNull() ?: refuse("车辆编号无效")

    private fun time(at: Long) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date(at))

    // ─── Accounts ──────────────────────────────────────────────────────

    private fun session(user: User): JSONObject {
        val token = UUID.randomUUID().toString()
        tokens[token] = user.id
        return JSONObject().put("success", true).put("token", token).put("user", JSONObject()
            .put("id", user.id).put("phone", user.phone).put("nickname", user.nickname).put("balance", user.balance))
    }

    private fun credentials(body: JSONObject): Pair<String, String> {
        val phone = body.optString("phone").trim()
        val password = body.optString("password")
        if (!Regex("1\\d{10}").matches(phone)) refuse("手机号格式不正确")
        if (password.length < 6) refuse("密码至少6位")
        return phone to password
    }

    private fun newUser(phone: String, password: String, nickname: String): User {
        val user = User(nextId++, phone, password, nickname, 0)
        users += user
        return user
    }

    private fun register(body: JSONObject): JSONObject {
        val (phone, password) = credentials(body)
        if (users.any { it.phone == phone }) refuse("该手机号已注册")
        val nickname = body.optString("nickname").trim().ifEmpty { "车手" + phone.takeLast(4) }
        return session(newUser(phone, password, nickname))
    }

    private fun login(body: JSONObject): JSONObject {
        val phone = body.optString("phone").trim()
        val user = users.firstOrNull { it.phone == phone } ?: refuse("账号不存在")
        if (user.password != body.optString("password")) refuse("手机号或密码错误")
        return session(user)
    }

    /** WeChat sign-in stand-in: every code signs in, and the phone still has to be bound. */
    private fun wechatLogin(body: JSONObject): JSONObject {
        if (body.optString("code").isEmpty()) refuse("缺少授权码")
        val token = "wx_" + UUID.randomUUID()
        wechatTokens += token
        return ok().put("need_bind_phone", true).put("token", token)
    }

    private fun bindPhone(auth: String, body: JSONObject): JSONObject {
        if (auth !in wechatTokens) throw HttpError(401, "微信授权已失效")
        val (phone, password) = credentials(body)
        val existing = users.firstOrNull { it.phone == phone }
        if (existing != null && existing.password != password) refuse("该手机号已注册，密码不正确")
        wechatTokens -= auth
        return session(existing ?: newUser(phone, password, "微信用户"))
    }

    /** SMS gateway stand-in: the code is printed here instead of being texted. */
    private fun sendSms(body: JSONObject): JSONObject {
        val phone = body.optString("phone").trim()
        if (users.none { it.phone == phone }) refuse("该手机号未注册")
        val code = (100000..999999).random().toString()
        smsCodes[phone] = code
        println("[SMS stand-in] ${body.optString("type")} code for $phone: $code")
        return ok().put("message", "验证码已发送")
    }

    private fun changePassword(body: JSONObject): JSONObject {
        val phone = body.optString("phone").trim()
        val user = users.firstOrNull { it.phone == phone } ?: refuse("该手机号未注册")
        if (smsCodes[phone] == null || smsCodes[phone] != body.optString("verify_code")) refuse("验证码错误")
        val password = body.optString("new_password")
        if (password.length < 6) refuse("密码至少6位")
        smsCodes.remove(phone)
        user.password = password
        return ok().put("message", "密码修改成功")
    }

    private fun profile(user: User): JSONObject {
        val mine = drives.filter { it.userId == user.id && it.end != null }
        return JSONObject().put("id", user.id).put("phone", user.phone).put("nickname", user.nickname)
            .put("balance", user.balance).put("total_time", mine.sumOf { (it.end!! - it.start) / 1000 })
            .put("drive_count", mine.size).put("total_credits", mine.sumOf { it.credits })
    }

    private fun updateProfile(user: User, body: JSONObject): JSONObject {
        val nickname = body.optString("nickname").trim()
        if (nickname.isEmpty() || nickname.length > 20) refuse("昵称长度应为1到20个字符")
        user.nickname = nickname
        return ok().put("message", "修改成功")
    }

    // ─── Cars, queue, drive ────────────────────────────────────────────

    private fun carJson(car: Car) = JSONObject().put("id", car.id).put("name", car.name).put("status", car.status)
        .put("queue_count", queue.count { it.carId == car.id }).put("image_url", "").put("battery", car.battery)
        .put("online_count", cars.count { it.status != "offline" && it.status != "maintenance" })
        .put("in_use_count", cars.count { it.status == "in_use" || it.status == "rented" })

    private fun carStatus(car: Car) = JSONObject().put("car_key", "car_%02d".format(car.id))
        .put("status", car.status).put("queue_count", queue.count { it.carId == car.id })

    private fun car(id: Int) = cars.firstOrNull { it.id == id } ?: refuse("车辆不存在")

    private fun joinQueue(user: User, carId: Int): JSONObject {
        val car = car(carId)
        if (user.balance < 10) refuse("灵点不足10，请先充值")
        if (car.status == "offline" || car.status == "maintenance") refuse("车辆暂不可用")
        if (queue.any { it.carId == carId && it.userId == user.id }) refuse("您已在该车辆的排队中")
        if (car.status == "idle" && queue.none { it.carId == carId }) {
            val drive = Drive(nextId++, user.id, carId, System.currentTimeMillis())
            drives += drive
            car.status = "in_use"
            return ok().put("record_id", drive.id).put("car_name", car.name).put("message", "开始驾驶")
        }
        val entry = Queued(nextId++, carId, user.id)
        queue += entry
        val position = queue.count { it.carId == carId }
        return ok().put("queue_id", entry.id).put("position", position).put("message", "已加入排队，当前第${position}位")
    }

    /** Ends a rental whose time is up, or any drive on request, and frees its car. */
    private fun finish(drive: Drive, at: Long) {
        val limit = drive.limitSec
        drive.end = if (limit != null) minOf(at, drive.start + limit * 1000) else at
        if (limit == null) {
            // A drive costs one credit for each started 12 seconds, as the app's countdown counts.
            val seconds = (drive.end!! - drive.start) / 1000
            val user = users.first { it.id == drive.userId }
            drive.credits = minOf(user.balance, ((seconds + 11) / 12).toInt())
            user.balance -= drive.credits
            if (drive.credits > 0) ledger += Entry(user.id, "consume", drive.credits, "驾驶 ${car(drive.carId).name}", at)
        }
        car(drive.carId).status = "idle"
    }

    private fun activeDrive(user: User, carId: Int): Drive? {
        val now = System.currentTimeMillis()
        drives.filter { it.end == null && it.limitSec != null && now >= it.start + it.limitSec * 1000 }
            .forEach { finish(it, now) }
        return drives.firstOrNull { it.userId == user.id && it.carId == carId && it.end == null }
    }

    private fun stopDrive(user: User, carId: Int): JSONObject {
        activeDrive(user, carId)?.let { finish(it, System.currentTimeMillis()) }
        return ok().put("data", JSONObject().put("balance", user.balance))
    }

    private fun driveStatus(user: User, carId: Int): JSONObject {
        val drive = activeDrive(user, carId)
        val data = JSONObject().put("is_driving", drive != null).put("balance", user.balance)
        if (drive == null) data.put("reason", "驾驶已结束")
        return ok().put("data", data)
    }

    private fun myRecords(user: User): JSONObject {
        val list = drives.filter { it.userId == user.id && it.end != null }.sortedByDescending { it.start }.map {
            JSONObject().put("id", it.id).put("car_name", car(it.carId).name).put("duration_sec", (it.end!! - it.start) / 1000)
                .put("credits_used", it.credits).put("start_time", time(it.start)).put("created_at", time(it.start))
        }
        return ok().put("data", JSONObject().put("list", JSONArray(list)))
    }

    // ─── Credits and rental ────────────────────────────────────────────

    private fun redeem(user: User, code: String): JSONObject {
        val credits = creditCodes[code] ?: refuse("兑换码无效")
        if (code in usedCodes) refuse("兑换码已被使用")
        usedCodes += code
        user.balance += credits
        ledger += Entry(user.id, "recharge", credits, "兑换码 $code", System.currentTimeMillis())
        return ok().put("credits_earned", credits).put("new_balance", user.balance).put("message", "兑换成功")
    }

    private fun batteryRecords(user: User, type: String): JSONObject {
        val records = ledger.filter { it.userId == user.id && (type == "all" || it.type == type) }
            .sortedByDescending { it.at }.map {
                JSONObject().put("type", it.type).put("amount", it.amount).put("description", it.description)
                    .put("created_at", time(it.at))
            }
        return ok().put("data", JSONObject().put("balance", user.balance).put("records", JSONArray(records)))
    }

    private fun startRental(user: User, body: JSONObject): JSONObject {
        val pack = packs.firstOrNull { it.key == body.optString("package_key") } ?: refuse("套餐不存在")
        val car = car(carId(body.opt("car_id")))
        if (car.status != "idle" || queue.any { it.carId == car.id }) refuse("该车辆当前不可租赁")
        if (user.balance < pack.credits) refuse("灵点不足，需要${pack.credits}灵点")
        val now = System.currentTimeMillis()
        user.balance -= pack.credits
        ledger += Entry(user.id, "consume", pack.credits, "租赁 ${car.name}（${pack.label}）", now)
        drives += Drive(nextId++, user.id, car.id, now, credits = pack.credits, limitSec = pack.durationSec.toLong())
        car.status = "rented"
        return ok().put("message", "租赁成功").put("data", JSONObject().put("car_name", car.name))
    }

    // ─── Events and rankings ───────────────────────────────────────────

    private fun eventJson(event: Event) = JSONObject().put("id", event.id).put("name", event.name)
        .put("type", event.type).put("status", event.status).put("participant_count", event.participants.size)
        .put("prize_description", event.prize)

    private fun eventDetail(id: Int): JSONObject {
        val event = events.firstOrNull { it.id == id } ?: throw HttpError(404, "活动不存在")
        val participants = event.participants.map {
            JSONObject().put("nickname", it.nickname).put("status", it.status).put("rank_position", it.rank)
                .put("score", it.score).put("duration_sec", it.durationSec)
        }
        return ok().put("data", eventJson(event).put("start_time", time(event.start)).put("end_time", time(event.end))
            .put("description", event.description).put("participants", JSONArray(participants)))
    }

    private fun level(hours: Double) = when {
        hours < 1 -> "青铜"
        hours < 5 -> "白银"
        hours < 20 -> "黄金"
        else -> "钻石"
    }

    private fun leaderboard(user: User, query: Map<String, String>): JSONObject {
        val now = System.currentTimeMillis()
        val day = 24 * 3600_000L
        val (from, to) = when (query["timeType"] ?: "week") {
            "day" -> now - day to now
            "week" -> now - 7 * day to now
            "month" -> now - 30 * day to now
            "year" -> now - 365 * day to now
            "activity" -> {
                val event = events.firstOrNull { it.id.toString() == query["activityId"] } ?: refuse("活动不存在")
                event.start to event.end
            }
            else -> refuse("榜单类型无效")
        }
        val ranked = drives.filter { it.end != null && it.start in from..to }.groupBy { it.userId }
            .map { (userId, list) -> Triple(userId, list.sumOf { it.end!! - it.start } / 3600_000.0, list.size) }
            .sortedByDescending { it.second }
        val limit = query["limit"]?.toIntOrNull() ?: 50
        val rankings = ranked.take(limit).mapIndexed { i, (userId, hours, count) ->
            JSONObject().put("rank", i + 1).put("nickname", users.first { it.id == userId }.nickname)
                .put("level_name", level(hours)).put("drive_hours", (hours * 10).roundToInt() / 10.0).put("drive_count", count)
        }
        val mine = ranked.indexOfFirst { it.first == user.id }
        val myRank = JSONObject()
        if (mine >= 0) myRank.put("rank", mine + 1).put("drive_hours", (ranked[mine].second * 10).roundToInt() / 10.0)
        return ok().put("data", JSONObject().put("rankings", JSONArray(rankings)).put("my_rank", myRank))
    }

    // ─── Forms ─────────────────────────────────────────────────────────

    private fun submit(kind: String, user: User, body: JSONObject, required: List<String>,
                       choice: Pair<String, Set<String>>?): JSONObject {
        required.firstOrNull { body.optString(it).isBlank() }?.let { refuse("缺少字段 $it") }
        if (choice != null && body.optString(choice.first) !in choice.second) refuse("${choice.first} 取值无效")
        forms.getOrPut(kind) { mutableListOf() } += JSONObject(body.toString()).put("user_id", user.id)
        return ok().put("message", "提交成功，我们会尽快处理")
    }

    private fun reserve(user: User, body: JSONObject): JSONObject {
        car(carId(body.opt("car_id")))
        val at = body.optString("reservation_time")
        if (!Regex("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}").matches(at)) refuse("预约时间格式无效")
        if (body.optInt("duration_minutes") < 10) refuse("预约时长至少10分钟")
        return submit("reservations", user, body, listOf("reservation_time"), null)
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val backend = StandInBackend(args.firstOrNull()?.toInt() ?: 3000).start()
            println("Stand-in backend on ${backend.url}")
        }
    }
}
