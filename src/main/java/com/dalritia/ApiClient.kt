/*
 * Wraps a JSON-over-HTTP backend for an Android app. Each public method builds an OkHttp request
 * against the server URL held in PrefsManager, enqueues it asynchronously and reports a Result to
 * a callback. Requests sent through doGet, doPost, doPut or execute share one response path. That
 * path turns non-2xx replies into failures carrying the server's "error" text. On a first 401 it
 * logs in again with the stored phone and password, stores the new token and resends the request
 * once. The array endpoints use their own callbacks and never retry. Callbacks run on OkHttp's
 * dispatcher threads, not the caller's thread.
 */
package com.dalritia

import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

/**
 * One instance holds a single OkHttpClient, so all calls share its connection pool and timeouts.
 * PrefsManager supplies the server URL, credentials and token at call time, so changes to prefs
 * take effect on the next request without rebuilding the client.
 */
class ApiClient(private val prefs: PrefsManager) {

    /**
     * A connect taking over 10 s, or a read gap over 15 s, surfaces as an IOException in
     * onFailure, which every call passes to its callback as a failure.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    /**
     * Media type for every JSON body sent by doPost, doPut and tryRelogin.
     */
    private val JSON = "application/json; charset=utf-8".toMediaType()

    /**
     * Every path passed in starts with '/', so a serverUrl ending in '/' would otherwise produce a
     * double slash before "api".
     */
    private fun baseUrl(): String = prefs.serverUrl.trimEnd('/')

    /**
     * Built fresh per request so it picks up a token that login, register or tryRelogin has just
     * stored; tryRelogin and getBanners send no such header.
     */
    private fun authHeaders(): Headers {
        return Headers.Builder()
            .add("Authorization", "Bearer ${prefs.token}")
            .build()
    }

    // --- Generic helpers (with auto-relogin on 401) ---

    private fun doGet(path: String, callback: (Result<JSONObject>) -> Unit, retryCount: Int = 0) {
        // The path may carry a query string, such as "/api/records?page=2", which is appended to
        // the base URL verbatim.
        val req = Request.Builder()
            .url("${baseUrl()}$path")
            .headers(authHeaders())
            .get()
            .build()
        execute(req, callback, retryCount)
    }

    private fun doPost(path: String, body: JSONObject, callback: (Result<JSONObject>) -> Unit, retryCount: Int = 0) {
        // Callers with nothing to send pass an empty JSONObject, which goes out as "{}".
        val reqBody = body.toString().toRequestBody(JSON)
        val req = Request.Builder()
            .url("${baseUrl()}$path")
            .headers(authHeaders())
            .post(reqBody)
            .build()
        execute(req, callback, retryCount)
    }

    private fun doPut(path: String, body: JSONObject, callback: (Result<JSONObject>) -> Unit, retryCount: Int = 0) {
        val reqBody = body.toString().toRequestBody(JSON)
        val req = Request.Builder()
            .url("${baseUrl()}$path")
            .headers(authHeaders())
            .put(reqBody)
            .build()
        execute(req, callback, retryCount)
    }

    /**
     * retryCount records how many times this request has already been resent after a relogin. Only
     * 0 allows a relogin, so the longest sequence is original, 401, relogin, resend. A second 401
     * then becomes a plain failure.
     */
    private fun execute(req: Request, callback: (Result<JSONObject>) -> Unit, retryCount: Int = 0) {
        client.newCall(req).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Network-level failures such as no connection or a timeout reach the caller
                // directly; no relogin is attempted for them.
                callback(Result.failure(e))
            }

            override fun onResponse(call: Call, response: Response) {
                // Set once the reply is parsed: a failure after that comes from the caller's
                // callback, which has already been answered, and is not reported to it again.
                var answered = false
                try {
                    // A missing or empty body is treated as an empty object, so a success with no
                    // body still yields a JSONObject.
                    val body = response.body?.string().orEmpty().ifEmpty { "{}" }
                    // A body that is not a JSON object, such as an HTML error page or a bare
                    // array, throws here before answered is set. The caller then gets the parse
                    // exception rather than a status-based message.
                    val json = JSONObject(body)
                    answered = true
                    // isSuccessful covers codes 200 to 299.
                    if (response.isSuccessful) {
                        callback(Result.success(json))
                    } else if (response.code == 401 && retryCount < 1) {
                        // Token expired — try auto re-login
                        tryRelogin { success ->
                            if (success) {
                                // Retry the original request with new token
                                val retryReq = Request.Builder()
                                    .url(req.url)
                                    .headers(authHeaders())
                                    .method(req.method, req.body)
                                    .build()
                                // Rebuilding the headers is what swaps in the new token; url,
                                // method and body are copied from the original. The resend carries
                                // retryCount 1, so another 401 falls to the error branch instead
                                // of looping.
                                execute(retryReq, callback, retryCount + 1)
                            } else {
                                // Reached when relogin answers false: credentials are missing, the
                                // network fails, the reply is non-2xx or it lacks a token. The
                                // caller gets this fixed message instead of the original 401 body.
                                callback(Result.failure(Exception("登录已过期，请重新登录")))
                            }
                        }
                    } else {
                        // Covers non-2xx codes other than a first 401. The server's "error" field
                        // is used if present, otherwise a fixed fallback. For example, a 400 with
                        // {"error":"x"} yields a failure whose message is "x".
                        val err = json.optString("error", "请求失败")
                        callback(Result.failure(Exception(err)))
                    }
                } catch (e: Exception) {
                    if (!answered) callback(Result.failure(e))
                }
            }
        })
    }

    /**
     * Answers false at once, without a network call, when the stored phone or password is empty.
     * The login request goes straight to client rather than through execute and carries no auth
     * header, so a 401 here cannot trigger another relogin.
     */
    private fun tryRelogin(callback: (Boolean) -> Unit) {
        val phone = prefs.phone
        val password = prefs.savedPassword
        if (phone.isEmpty() || password.isEmpty()) {
            callback(false)
            return
        }
        val body = JSONObject().apply {
            put("phone", phone)
            put("password", password)
        }
        val reqBody = body.toString().toRequestBody(JSON)
        val req = Request.Builder()
            .url("${baseUrl()}/api/auth/login")
            .post(reqBody)
            .build()
        client.newCall(req).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                android.util.Log.e("ApiClient", "tryRelogin onFailure: ${e.message}")
                callback(false)
            }
            override fun onResponse(call: Call, response: Response) {
                try {
                    val respBody = response.body?.string() ?: "{}"
                    val json = JSONObject(respBody)
                    if (response.isSuccessful) {
                        // getString throws when the reply has no "token"; the catch turns that
                        // into false and leaves the old token in place. The token is written
                        // before callback(true), so the resend's authHeaders reads the new one.
                        prefs.token = json.getString("token")
                        json.optJSONObject("user")?.let { user ->
                            prefs.balance = user.optInt("balance", prefs.balance)
                            prefs.nickname = user.optString("nickname", prefs.nickname)
                        }
                        callback(true)
                    } else {
                        callback(false)
                    }
                } catch (e: Exception) {
                    callback(false)
                }
            }
        })
    }

    // --- Auth ---

    fun register(phone: String, password: String, nickname: String, callback: (Result<JSONObject>) -> Unit) {
        val body = JSONObject().apply {
            put("phone", phone)
            put("password", password)
            put("nickname", nickname)
        }
        // The token is stored before the caller's callback runs, so requests the caller makes
        // inside that callback already carry it. Failure results pass through unchanged.
        doPost("/api/auth/register", body, { result ->
            result.onSuccess { json ->
                prefs.token = json.getString("token")
            }
            callback(result)
        })
    }

    fun login(phone: String, password: String, callback: (Result<JSONObject>) -> Unit) {
        val body = JSONObject().apply {
            put("phone", phone)
            put("password", password)
        }
        // Handles the token as register does. Neither method writes prefs.savedPassword, which
        // tryRelogin depends on.
        doPost("/api/auth/login", body, { result ->
            result.onSuccess { json ->
                prefs.token = json.getString("token")
            }
            callback(result)
        })
    }

    fun getProfile(callback: (Result<JSONObject>) -> Unit) {
        // Goes through doGet, so an expired token is renewed and the request resent once.
        doGet("/api/auth/profile", callback)
    }

    fun updateProfile(nickname: String, callback: (Result<JSONObject>) -> Unit) {
        val body = JSONObject().apply {
            put("nickname", nickname)
        }
        doPut("/api/auth/profile", body, callback)
    }

    /**
     * The new password goes only to the server here; the prefs.savedPassword that tryRelogin sends
     * is not changed by this method.
     */
    fun changePassword(oldPassword: String, newPassword: String, callback: (Result<JSONObject>) -> Unit) {
        val body = JSONObject().apply {
            put("old_password", oldPassword)
            put("new_password", newPassword)
        }
        doPut("/api/auth/password", body, callback)
    }

    // --- Cars ---

    fun getCars(callback: (Result<JSONArray>) -> Unit) {
        // Bypasses execute, so a 401 is reported at once without relogin. A successful reply must
        // be an object whose "data" field is an array, and only that array is returned. Logged
        // bodies are cut to their first 100 characters.
        android.util.Log.d("ApiClient", "getCars: url=${baseUrl()}/api/cars")
        val req = Request.Builder()
            .url("${baseUrl()}/api/cars")
            .headers(authHeaders())
            .get()
            .build()
        client.newCall(req).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                android.util.Log.e("ApiClient", "getCars onFailure: ${e.message}")
                callback(Result.failure(e))
            }
            override fun onResponse(call: Call, response: Response) {
                try {
                    // On success a missing body defaults to "[]", which then fails the JSONObject
                    // parse below and reaches the catch.
                    val body = response.body?.string() ?: "[]"
                    android.util.Log.d("ApiClient", "getCars response: code=${response.code}, body=${body.take(100)}")
                    if (!response.isSuccessful) {
                        if (response.code == 401) {
                            callback(Result.failure(Exception("登录已过期，请重新登录")))
                            return
                        }
                        // Try to parse JSON error, fallback to status message
                        val errorMsg = try {
                            // A non-JSON error body falls back to the HTTP-code message; for
                            // example, a 500 with an HTML page yields a message ending in "(HTTP
                            // 500)".
                            val json = JSONObject(body)
                            json.optString("error", "获取车辆失败 (HTTP ${response.code})")
                        } catch (_: Exception) {
                            "获取车辆失败 (HTTP ${response.code})"
                        }
                        callback(Result.failure(Exception(errorMsg)))
                        return
                    }
                    // A missing or non-array "data" field makes getJSONArray throw, and the catch
                    // reports that as a failure.
                    val arr = JSONObject(body).getJSONArray("data")
                    android.util.Log.d("ApiClient", "getCars success: ${arr.length()} cars")
                    callback(Result.success(arr))
                } catch (e: Exception) {
                    android.util.Log.e("ApiClient", "getCars exception: ${e.message}")
                    callback(Result.failure(e))
                }
            }
        })
    }

    /**
     * Unlike getCars, a successful body here is a bare JSON array with no "data" wrapper, and
     * error messages never read the body.
     */
    fun getCarStatus(callback: (Result<JSONArray>) -> Unit) {
        android.util.Log.d("ApiClient", "getCarStatus: url=${baseUrl()}/api/car-status")
        val req = Request.Builder()
            .url("${baseUrl()}/api/car-status")
            .headers(authHeaders())
            .get()
            .build()
        client.newCall(req).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                android.util.Log.e("ApiClient", "getCarStatus onFailure: ${e.message}")
                callback(Result.failure(e))
            }
            override fun onResponse(call: Call, response: Response) {
                try {
                    val body = response.body?.string() ?: "[]"
                    android.util.Log.d("ApiClient", "getCarStatus response: code=${response.code}, body=${body.take(100)}")
                    if (!response.isSuccessful) {
                        if (response.code == 401) {
                            callback(Result.failure(Exception("登录已过期，请重新登录")))
                            return
                        }
                        callback(Result.failure(Exception("获取车辆状态失败 (HTTP ${response.code})")))
                        return
                    }
                    val arr = JSONArray(body)
                    android.util.Log.d("ApiClient", "getCarStatus success: ${arr.length()} cars")
                    callback(Result.success(arr))
                } catch (e: Exception) {
                    android.util.Log.e("ApiClient", "getCarStatus exception: ${e.message}")
                    callback(Result.failure(e))
                }
            }
        })
    }

    /**
     * There is no special case for 401; any non-2xx reply yields a message with the HTTP code.
     */
    fun getBanners(callback: (Result<JSONArray>) -> Unit) {
        // Banners are fetched without auth headers
        val req = Request.Builder()
            .url("${baseUrl()}/api/banners")
            .get()
            .build()
        client.newCall(req).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                android.util.Log.e("ApiClient", "getBanners onFailure: ${e.message}")
                callback(Result.failure(e))
            }
            override fun onResponse(call: Call, response: Response) {
                try {
                    val body = response.body?.string() ?: "[]"
                    if (!response.isSuccessful) {
                        callback(Result.failure(Exception("获取Banner失败 (HTTP ${response.code})")))
                        return
                    }
                    val arr = JSONArray(body)
                    android.util.Log.d("ApiClient", "getBanners success: ${arr.length()} banners")
                    callback(Result.success(arr))
                } catch (e: Exception) {
                    android.util.Log.e("ApiClient", "getBanners exception: ${e.message}")
                    callback(Result.failure(e))
                }
            }
        })
    }

    fun joinQueue(carId: Int, callback: (Result<JSONObject>) -> Unit) {
        // The car id travels only in the path; the body is an empty object.
        doPost("/api/cars/$carId/queue", JSONObject(), callback)
    }

    fun cancelQueue(queueId: Int, callback: (Result<JSONObject>) -> Unit) {
        // Builds a DELETE itself, since there is no delete helper. Passing it through execute
        // still gives it the relogin-and-resend behaviour.
        val req = Request.Builder()
            .url("${baseUrl()}/api/cars/queue/$queueId")
            .headers(authHeaders())
            .delete()
            .build()
        execute(req, callback)
    }

    fun startDrive(carId: Int, callback: (Result<JSONObject>) -> Unit) {
        // Unlike joinQueue, the car id goes in the body under "car_id"; stopDrive sends it the
        // same way.
        val body = JSONObject().apply { put("car_id", carId) }
        doPost("/api/cars/drive/start", body, callback)
    }

    fun stopDrive(carId: Int, callback: (Result<JSONObject>) -> Unit) {
        val body = JSONObject().apply { put("car_id", carId) }
        doPost("/api/cars/drive/stop", body, callback)
    }

    fun getDriveStatus(callback: (Result<JSONObject>) -> Unit) {
        doGet("/api/cars/drive/status", callback)
    }

    // --- Credit ---

    fun redeemCode(code: String, callback: (Result<JSONObject>) -> Unit) {
        val body = JSONObject().apply { put("code", code) }
        doPost("/api/credit/redeem", body, callback)
    }

    fun getCreditHistory(page: Int = 1, callback: (Result<JSONObject>) -> Unit) {
        // page defaults to 1 and is an Int, so the query string needs no escaping.
        doGet("/api/credit/history?page=$page", callback)
    }

    // --- Records ---

    fun getDriveRecords(page: Int = 1, callback: (Result<JSONObject>) -> Unit) {
        doGet("/api/records?page=$page", callback)
    }

    fun getRanking(period: String, callback: (Result<JSONObject>) -> Unit) {
        // period is inserted into the path exactly as given, with no escaping here.
        doGet("/api/records/ranking/$period", callback)
    }

    // --- Events ---

    fun getEvents(callback: (Result<JSONArray>) -> Unit) {
        // There is no 401 handling here, and the body is parsed as an array before the status
        // check. A non-2xx reply whose body is a JSON object therefore throws, and the caller
        // receives the parse exception. The fixed message appears only when an error body is
        // itself an array.
        val req = Request.Builder()
            .url("${baseUrl()}/api/events")
            .headers(authHeaders())
            .get()
            .build()
        client.newCall(req).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback(Result.failure(e))
            }
            override fun onResponse(call: Call, response: Response) {
                try {
                    val body = response.body?.string() ?: "[]"
                    val arr = JSONArray(body)
                    if (response.isSuccessful) {
                        callback(Result.success(arr))
                    } else {
                        callback(Result.failure(Exception("获取活动失败")))
                    }
                } catch (e: Exception) {
                    callback(Result.failure(e))
                }
            }
        })
    }

    fun joinEvent(eventId: Int, callback: (Result<JSONObject>) -> Unit) {
        // Posts an empty object; the event is named only in the path.
        doPost("/api/events/$eventId/join", JSONObject(), callback)
    }

    fun getEventDetail(eventId: Int, callback: (Result<JSONObject>) -> Unit) {
        doGet("/api/events/$eventId", callback)
    }

    // --- Rental ---

    fun getRentalPackages(callback: (Result<JSONArray>) -> Unit) {
        // This endpoint returns an array, need custom handling
        val req = Request.Builder()
            .url("${baseUrl()}/api/rental/packages")
            .headers(authHeaders())
            .get()
            .build()
        client.newCall(req).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback(Result.failure(e))
            }
            override fun onResponse(call: Call, response: Response) {
                try {
                    val body = response.body?.string() ?: "[]"
                    // As in getEvents, parsing precedes the status check, so a non-array error
                    // body reaches the caller as the parse exception.
                    val arr = JSONArray(body)
                    if (response.isSuccessful) {
                        callback(Result.success(arr))
                    } else {
                        callback(Result.failure(Exception("获取套餐失败")))
                    }
                } catch (e: Exception) {
                    callback(Result.failure(e))
                }
            }
        })
    }

    fun startRental(carId: Int, packageType: String, callback: (Result<JSONObject>) -> Unit) {
        // packageType is sent as given; this method does not check it.
        val body = JSONObject().apply {
            put("car_id", carId)
            put("package_type", packageType)
        }
        doPost("/api/rental/start", body, callback)
    }

    fun stopRental(callback: (Result<JSONObject>) -> Unit) {
        // No car or rental identifier is sent; the body is an empty object.
        doPost("/api/rental/stop", JSONObject(), callback)
    }
}
