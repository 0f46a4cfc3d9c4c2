/*
 * Runs a Retrofit call asynchronously and turns its outcome into exactly one success or error
 * callback. A 2xx response with a body goes to onSuccess. A 2xx response with no body, a non-2xx
 * status, or a transport failure goes to onError with a user-facing message.
 * executeRequestWithLoading uses the same mapping, adding onLoadingStart before enqueueing and
 * onLoadingEnd before the result. The parseJson helpers return null instead of throwing on
 * malformed JSON.
 */
package com.dalritia.network

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * API请求辅助工具类
 * 提供响应解析、错误处理等功能
 */
object ApiHelper {
    
    /**
     * 执行异步请求并处理响应
     */
    fun <T> executeRequest(
        call: Call<T>,
        token: String? = null,
        callback: ApiCallback<T>
    ) {
        call.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                if (response.isSuccessful) {
                    val data = response.body()
                    if (data != null) {
                        callback.onSuccess(data)
                    } else {
                        // An HTTP success without a body is still reported as an error, and
                        // because no code is passed the callback receives the default -1.
                        callback.onError("响应数据为空")
                    }
                } else {
                    // 统一处理HTTP错误
                    val errorBody = response.errorBody()?.string() ?: ""
                    // Example: a 400 with body {"error":"x"} yields "x"; a 400 with a non-JSON
                    // body makes JSONObject throw and uses the catch text; a 502 falls to else,
                    // giving its code plus the first 100 body characters.
                    val errorMessage = when (response.code()) {
                        400 -> {
                            try {
                                val errorJson = JSONObject(errorBody)
                                // optString returns the fallback when the body parses as JSON but
                                // has no "error" key.
                                errorJson.optString("error", "请求参数错误 (${errorBody.take(100)})")
                            } catch (e: Exception) {
                                "请求参数错误: ${errorBody.take(100)}"
                            }
                        }
                        401 -> "登录已过期，请重新登录"
                        403 -> "权限不足"
                        404 -> "请求的资源不存在"
                        500 -> "服务器错误"
                        else -> "请求失败，错误码：${response.code()} - ${errorBody.take(100)}"
                    }
                    // HTTP errors pass the real status, so callers can branch on it, for example
                    // on 401.
                    callback.onError(errorMessage, response.code())
                }
            }
            
            override fun onFailure(call: Call<T>, t: Throwable) {
                val errorMessage = when (t) {
                    is SocketTimeoutException -> "请求超时，请检查网络连接"
                    is UnknownHostException -> "无法连接到服务器"
                    is ConnectException -> "网络连接失败"
                    else -> "网络错误：${t.message}"
                }
                // Transport failures have no HTTP status, so the code stays at the default -1.
                callback.onError(errorMessage)
            }
        })
    }
    
    /**
     * 带加载状态的请求处理
     */
    fun <T> executeRequestWithLoading(
        call: Call<T>,
        token: String? = null,
        showLoading: Boolean = true,
        callback: LoadingCallback<T>
    ) {
        // With showLoading false, neither loading hook fires on any path.
        if (showLoading) {
            callback.onLoadingStart()
        }
        
        call.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                // Loading ends before onSuccess or onError, so the result handler sees loading
                // already cleared.
                if (showLoading) {
                    callback.onLoadingEnd()
                }
                
                if (response.isSuccessful) {
                    val data = response.body()
                    if (data != null) {
                        callback.onSuccess(data)
                    } else {
                        callback.onError("响应数据为空")
                    }
                } else {
                    // 统一处理HTTP错误
                    val errorBody = response.errorBody()?.string() ?: ""
                    val errorMessage = when (response.code()) {
                        400 -> {
                            // 尝试解析错误信息
                            try {
                                val errorJson = JSONObject(errorBody)
                                errorJson.optString("error", "请求参数错误 (${errorBody.take(100)})")
                            } catch (e: Exception) {
                                "请求参数错误: ${errorBody.take(100)}"
                            }
                        }
                        401 -> "登录已过期，请重新登录"
                        403 -> "权限不足"
                        404 -> "请求的资源不存在"
                        500 -> "服务器错误"
                        else -> "请求失败，错误码：${response.code()} - ${errorBody.take(100)}"
                    }
                    callback.onError(errorMessage, response.code())
                }
            }

            
            override fun onFailure(call: Call<T>, t: Throwable) {
                if (showLoading) {
                    // The failure path also ends loading before building its message.
                    callback.onLoadingEnd()
                }
                
                val errorMessage = when (t) {
                    is SocketTimeoutException -> "请求超时，请检查网络连接"
                    is UnknownHostException -> "无法连接到服务器"
                    is ConnectException -> "网络连接失败"
                    else -> "网络错误：${t.message}"
                }
                callback.onError(errorMessage)
            }
        })
    }
}

/**
 * Any parse error gives null.
 */
fun String.parseJson(): JSONObject? {
    return try {
        JSONObject(this)
    } catch (e: Exception) {
        null
    }
}

/**
 * Both this function and the extension map to a static parseJson(String) on the JVM, so this one
 * is renamed to avoid the clash. Kotlin callers still write parseJson.
 */
@JvmName("parseJsonString")
fun parseJson(json: String): JSONObject? = json.parseJson()
