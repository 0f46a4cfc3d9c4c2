/*
 * Builds one OkHttp client with timeouts, retry and header logging, then a Retrofit-backed
 * DalritiaApi exposed as apiService. updateBaseUrl rebuilds Retrofit and apiService on that same
 * client. Callers should read apiService at call time, because a kept reference still targets the
 * old URL.
 */
package com.dalritia.network

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

import com.dalritia.utils.Config

/**
 * Retrofit 客户端单例
 * 配置 OkHttp 和 Retrofit 实例
 */
object RetrofitClient {
    
    // 基础 URL（可通过设置更新）
    private var baseUrl: String = Config.DEFAULT_SERVER_URL
    
    private val loggingInterceptor = HttpLoggingInterceptor().apply {
        // HEADERS logs request and response lines and headers without bodies, and redactHeader
        // masks the Authorization value.
        level = HttpLoggingInterceptor.Level.HEADERS
        // 日志中不输出请求和响应正文（密码、令牌）及登录令牌头
        redactHeader("Authorization")
    }
    
    // 重试拦截器（最多重试3次）
    private val retryInterceptor = RetryInterceptor(maxRetryCount = Config.NETWORK_RETRY_COUNT)
    
    // 带日志和重试的 OkHttpClient
    private val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(Config.NETWORK_TIMEOUT_MS, TimeUnit.MILLISECONDS)
        .readTimeout(Config.NETWORK_TIMEOUT_MS, TimeUnit.MILLISECONDS)
        .writeTimeout(Config.NETWORK_TIMEOUT_MS, TimeUnit.MILLISECONDS)
        .addInterceptor(retryInterceptor) // 添加重试拦截器
        .addInterceptor(loggingInterceptor)
        .build()
    
    // Retrofit 实例
    private var retrofit: Retrofit = createRetrofit(baseUrl)
    
    // API 服务接口（随基础 URL 重建）
    var apiService: DalritiaApi = retrofit.create(DalritiaApi::class.java)
        private set
    
    /**
     * 创建 Retrofit 实例
     */
    private fun createRetrofit(url: String): Retrofit {
        // Retrofit tries converters in registration order, so Scalars comes first and Call<String>
        // bodies stay raw text instead of going through Gson.
        return Retrofit.Builder()
            .baseUrl(url)
            .client(okHttpClient)
            .addConverterFactory(ScalarsConverterFactory.create()) // 先添加，用于处理String
            .addConverterFactory(GsonConverterFactory.create()) // 再添加，用于处理其他类型
            .build()
    }
    
    /**
     * 更新 API 基础 URL
     */
    @Synchronized
    fun updateBaseUrl(newUrl: String) {
        if (baseUrl != newUrl) {
            // 去掉末尾多余的斜杠后统一补一个
            baseUrl = newUrl.trimEnd('/') + "/"
            // Reusing okHttpClient keeps the retry, logging and timeout settings.
            retrofit = createRetrofit(baseUrl)
            apiService = retrofit.create(DalritiaApi::class.java)
        }
    }
}
