package com.dalritia.utils

import android.content.Context
import android.widget.Toast

/**
 * Toast 扩展函数
 * 用于简化 Toast 显示
 */

fun Context.showToast(message: String, duration: Int = Toast.LENGTH_SHORT) {
    // duration should be Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
    Toast.makeText(this, message, duration).show()
}
