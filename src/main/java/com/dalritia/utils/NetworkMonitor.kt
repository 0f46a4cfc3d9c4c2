/*
 * Reports whether the active network claims internet capability, and answers false when the
 * connectivity service, the active network or its capabilities are missing.
 */
package com.dalritia.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/**
 * 网络状态检查
 */
object NetworkMonitor {

    /** 设备当前是否有已连接的网络 */
    fun isNetworkAvailable(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val capabilities = cm.getNetworkCapabilities(cm.activeNetwork ?: return false) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
