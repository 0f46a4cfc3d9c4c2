/*
 * Resends requests other than POST and PATCH after an IOException or a 5xx response, waiting 1s,
 * 2s, 4s and so on between attempts. With maxRetryCount n there are at most n+1 attempts. A 2xx or
 * non-5xx response returns at once. On the final attempt, a 5xx response is returned as is and an
 * IOException is rethrown. The wait blocks the thread running the call.
 */
package com.dalritia.network

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * HTTP 重试拦截器
 * 在遇到网络错误或服务器错误时自动重试请求（POST/PATCH 除外）
 */
class RetryInterceptor(private val maxRetryCount: Int = 3) : Interceptor {
    
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        // POST/PATCH 非幂等：服务器可能已处理，重发会重复租车、兑换等，不重试
        if (request.method == "POST" || request.method == "PATCH") return chain.proceed(request)
        var response: Response? = null
        var retryCount = 0
        var lastException: IOException? = null
        
        // Example with 3: attempts run at retryCount 0 to 3, and three failures wait 1s+2s+4s=7s
        // before the fourth attempt.
        while (retryCount <= maxRetryCount) {
            try {
                // 尝试执行请求
                response = chain.proceed(request)
                
                // 如果响应成功（200-299），直接返回
                if (response.isSuccessful) {
                    return response
                }
                
                // 非服务器错误（500-599）不需要重试，直接返回
                if (response.code !in 500..599) {
                    return response
                }
                
                // 最后一次尝试时保留响应，交给调用方处理
                if (retryCount >= maxRetryCount) {
                    return response
                }
                
                // 关闭当前响应
                response.close()
                // OkHttp refuses another proceed while an earlier response is open, hence the
                // close; null means no response is held.
                response = null
            } catch (e: IOException) {
                lastException = e
            }
            
            retryCount++
            if (retryCount <= maxRetryCount) {
                // 等待一段时间后重试（指数退避）
                val delay = calculateBackoffTime(retryCount)
                try {
                    Thread.sleep(delay)
                } catch (ie: InterruptedException) {
                    Thread.currentThread().interrupt()
                    // Wrapping the interruption in IOException makes it fail through
                    // Callback.onFailure like other network errors.
                    throw IOException("重试被中断", ie)
                }
            }
        }
        
        // 如果所有重试都失败了，返回最后一次的响应或抛出异常
        if (response == null) {
            // Reached when the last attempt threw, leaving response null.
            throw lastException ?: IOException("请求失败，已重试${maxRetryCount}")
        }
        
        return response
    }
    
    /**
     * 计算指数退避时间：1s, 2s, 4s, ...
     */
    private fun calculateBackoffTime(retryCount: Int): Long {
        // retryCount 1, 2 and 3 give 1000, 2000 and 4000 ms.
        return (1L shl (retryCount - 1)) * 1000L
    }
}
