/*
 * Tracks possible leaks in three string-keyed registries. Destroyed Activities are held through
 * weak references and checked once, five seconds later on the main looper. Timers and Handlers
 * stay listed until callers unregister them. checkAllLeaks logs anything still listed or still
 * reachable, and cleanup empties all three maps.
 */
package com.dalritia.utils

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

/**
 * 内存泄漏检测工具类
 * 用于检测Activity、Timer、Handler等组件的内存泄漏
 */
object MemoryLeakDetector {
    
    private const val TAG = "MemoryLeakDetector"
    /**
     * A destroyed Activity is checked this long after onActivityDestroyed. Garbage collection is
     * not forced, so one not yet collected by then is still reported as leaked.
     */
    private const val CHECK_DELAY_MS = 5000L // 检测延迟
    
    // 存储已销毁但可能泄漏的Activity引用
    private val destroyedActivities = ConcurrentHashMap<String, WeakReference<Activity>>()
    
    // 存储活跃的Timer和Handler
    private val activeTimers = ConcurrentHashMap<String, Any>()
    /**
     * Registering a second Handler under the same id replaces the earlier one in the map, so the
     * earlier one is no longer cancelled by unregisterHandler or cleanup.
     */
    private val activeHandlers = ConcurrentHashMap<String, Handler>()
    
    /**
     * 记录已销毁的Activity并延迟检测泄漏
     */
    fun onActivityDestroyed(activity: Activity, name: String) {
        // Entries are keyed by name, so a later Activity with the same name replaces this weak
        // reference, and the pending check then reads the newer entry.
        destroyedActivities[name] = WeakReference(activity)
        
        // 延迟检测是否泄漏
        Handler(Looper.getMainLooper()).postDelayed({
            checkActivityLeak(name)
        }, CHECK_DELAY_MS)
    }
    
    /**
     * 检查Activity是否泄漏
     */
    private fun checkActivityLeak(name: String) {
        // The entry is absent if cleanup ran during the delay, and then nothing is logged.
        val weakRef = destroyedActivities[name]
        if (weakRef != null) {
            val activity = weakRef.get()
            // Every entry is a destroyed Activity, so one that is still reachable after the delay
            // is a leak: it is logged and kept. A collected one drops the entry.
            if (activity != null) {
                Log.w(TAG, "⚠️ 检测到Activity泄漏: $name")
                Log.w(TAG, "   - Activity未被GC回收")
                Log.w(TAG, "   - 请检查是否持有Activity引用")
            } else {
                Log.d(TAG, "✅ Activity已正常回收: $name")
                destroyedActivities.remove(name)
            }
        }
    }
    
    /**
     * 注册Timer（用于追踪）
     */
    fun registerTimer(timerId: String, timer: Any) {
        // The timer is stored only as Any, so it is counted and listed by id but never stopped
        // here.
        activeTimers[timerId] = timer
        Log.d(TAG, "📝 注册Timer: $timerId")
    }
    
    /**
     * 注销Timer
     */
    fun unregisterTimer(timerId: String) {
        activeTimers.remove(timerId)
        Log.d(TAG, "✅ 注销Timer: $timerId")
    }
    
    /**
     * 注册Handler
     */
    fun registerHandler(handlerId: String, handler: Handler) {
        activeHandlers[handlerId] = handler
        Log.d(TAG, "📝 注册Handler: $handlerId")
    }
    
    /**
     * 注销Handler
     */
    fun unregisterHandler(handlerId: String) {
        // Removing the entry also cancels every pending callback and message on that Handler. An
        // unknown id cancels nothing, but the log line is still written.
        activeHandlers.remove(handlerId)?.removeCallbacksAndMessages(null)
        Log.d(TAG, "✅ 注销Handler: $handlerId")
    }
    
    /**
     * 检查所有未清理的资源
     */
    fun checkAllLeaks() {
        val leakReport = StringBuilder()
        var hasLeak = false
        
        if (activeTimers.isNotEmpty()) {
            hasLeak = true
            leakReport.append("⚠️ 检测到 ${activeTimers.size} 个未清理的Timer:\n")
            activeTimers.keys.forEach { id ->
                leakReport.append("   - $id\n")
            }
        }
        
        if (activeHandlers.isNotEmpty()) {
            hasLeak = true
            leakReport.append("⚠️ 检测到 ${activeHandlers.size} 个未清理的Handler:\n")
            activeHandlers.keys.forEach { id ->
                leakReport.append("   - $id\n")
            }
        }
        
        // Reachability is tested at call time. Entries whose Activity was already collected are
        // left out of the report but stay in the map.
        val leakedActivities = destroyedActivities.filter { it.value.get() != null }
        if (leakedActivities.isNotEmpty()) {
            hasLeak = true
            leakReport.append("⚠️ 检测到 ${leakedActivities.size} 个泄漏的Activity:\n")
            leakedActivities.keys.forEach { name ->
                leakReport.append("   - $name\n")
            }
        }
        
        if (hasLeak) {
            Log.w(TAG, "===== 内存泄漏检测报告 =====")
            Log.w(TAG, leakReport.toString())
            Log.w(TAG, "==============================")
        } else {
            Log.d(TAG, "✅ 未检测到内存泄漏")
        }
    }
    
    /**
     * 获取内存使用情况
     */
    fun getMemoryReport(): String {
        val runtime = Runtime.getRuntime()
        // Each figure is whole megabytes from integer division, e.g. 52,428,800 bytes used gives
        // 50.
        val usedMemory = (runtime.totalMemory() - runtime.freeMemory()) / 1024 / 1024
        val maxMemory = runtime.maxMemory() / 1024 / 1024
        val freeMemory = runtime.freeMemory() / 1024 / 1024
        
        return buildString {
            appendLine("📊 内存使用报告:")
            appendLine("   - 已使用: ${usedMemory}MB")
            appendLine("   - 空闲: ${freeMemory}MB")
            appendLine("   - 最大: ${maxMemory}MB")
            // The percentage uses the truncated megabyte values, e.g. 50 / 256 * 100 = 19.53,
            // which becomes 19.
            appendLine("   - 使用率: ${(usedMemory.toFloat() / maxMemory * 100).toInt()}%")
            appendLine("   - 活跃Timer: ${activeTimers.size}")
            appendLine("   - 活跃Handler: ${activeHandlers.size}")
        }
    }
    
    /**
     * 清理所有资源
     */
    fun cleanup() {
        Log.d(TAG, "🧹 清理所有资源...")
        
        // 清理Handler
        activeHandlers.forEach { (id, handler) ->
            handler.removeCallbacksAndMessages(null)
            Log.d(TAG, "   - 清理Handler: $id")
        }
        // The map is cleared only after the loop, so every registered Handler is cancelled first.
        activeHandlers.clear()
        
        // 清理Timer
        activeTimers.clear()
        
        // 清理Activity引用
        destroyedActivities.clear()
        
        Log.d(TAG, "✅ 清理完成")
    }
}
