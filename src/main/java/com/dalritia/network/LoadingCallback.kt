/*
 * Like ApiCallback, with hooks fired before and after the network call.
 */
package com.dalritia.network

/**
 * 带加载状态的回调接口
 */
interface LoadingCallback<T> {
    fun onLoadingStart()
    fun onLoadingEnd()
    fun onSuccess(data: T)
    fun onError(message: String, code: Int = -1)
}
