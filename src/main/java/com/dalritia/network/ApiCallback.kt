/*
 * Receives one request's result: the body, or a message and status code.
 */
package com.dalritia.network

/**
 * 简化的API调用回调接口
 */
interface ApiCallback<T> {
    fun onSuccess(data: T)
    fun onError(message: String, code: Int = -1)
}
