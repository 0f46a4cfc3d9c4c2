package com.dalritia.utils

/**
 * 应用配置常量
 * 集中管理所有可配置参数，避免硬编码
 */
object Config {
    
    // ==================== 默认服务器配置 ====================
    
    /** 默认MQTT服务器地址 */
    const val DEFAULT_MQTT_IP = "203.0.113.10"
    
    /** 默认MQTT端口 */
    const val DEFAULT_MQTT_PORT = 1883
    
    /** 默认后端服务器地址 */
    const val DEFAULT_SERVER_URL = "http://203.0.113.10:3000"
    
    // ==================== MQTT心跳配置 ====================
    
    /** MQTT心跳发送间隔（毫秒） */
    const val MQTT_HEARTBEAT_INTERVAL_MS = 3000L
    
    /** MQTT心跳超时时间（毫秒） */
    const val MQTT_HEARTBEAT_TIMEOUT_MS = 30000L
    
    // ==================== 驾驶会话配置 ====================
    
    /** 驾驶会话计时器更新间隔（毫秒） */
    const val DRIVE_TIMER_INTERVAL_MS = 1000L
    
    /** 心跳同步间隔（毫秒） */
    const val DRIVE_SYNC_INTERVAL_MS = 10000L
    
    /** 心跳同步初始延迟（毫秒） */
    const val DRIVE_SYNC_INITIAL_DELAY_MS = 5000L
    
    /** 驾驶结束动画淡入时长（毫秒） */
    const val DRIVE_END_FADE_IN_DURATION_MS = 400L
    
    // ==================== 警告动画配置 ====================
    
    /** 警告浮窗显示时长（毫秒） */
    const val WARNING_POPUP_DURATION_MS = 3000L
    
    /** 警告浮窗淡入动画时长（毫秒） */
    const val WARNING_FADE_IN_DURATION_MS = 300L
    
    /** 警告浮窗淡出动画时长（毫秒） */
    const val WARNING_FADE_OUT_DURATION_MS = 500L
    
    // ==================== 车控板指令配置 ====================
    
    /** 指令按钮闪烁时长（毫秒） */
    const val CMD_FLASH_DURATION_MS = 350L
    
    /** 油门死区阈值 */
    const val THROTTLE_DEADZONE = 0.1f
    
    /** 方向死区阈值 */
    const val STEERING_DEADZONE = 0.15f
    
    /** 震动反馈持续时长（毫秒） */
    const val VIBRATION_DURATION_MS = 30L
    
    // ==================== 电池状态配置 ====================
    
    /** 电池低电量阈值（%） */
    const val BATTERY_LOW_THRESHOLD = 15
    
    /** 电池中等电量阈值（%） */
    const val BATTERY_MEDIUM_THRESHOLD = 30
    
    /** 电池高电量阈值（%） */
    const val BATTERY_HIGH_THRESHOLD = 60
    
    // ==================== 网络配置 ====================
    
    /** 网络请求超时时间（毫秒） */
    const val NETWORK_TIMEOUT_MS = 10000L
    
    /** 网络请求重试次数 */
    const val NETWORK_RETRY_COUNT = 3
    
    // ==================== UI配置 ====================
    
    /** 默认分页大小 */
    const val DEFAULT_PAGE_SIZE = 20
    
    /** 最大显示记录数 */
    const val MAX_RECORDS_DISPLAY = 10
    
    // ==================== 用户界面配置 ====================
    
    /** 验证码倒计时时长（秒） */
    const val VERIFY_CODE_COUNTDOWN_SEC = 60
    
    /** 验证码倒计时更新间隔（毫秒） */
    const val VERIFY_CODE_TICK_INTERVAL_MS = 1000L
    
    /** 手机号长度 */
    const val PHONE_LENGTH = 11
    
    /** 最小密码长度 */
    const val PASSWORD_MIN_LENGTH = 6
    
    // ==================== 警告阈值配置 ====================
    
    /** 警告阈值：30秒（秒） */
    const val WARNING_THIRTY_SECONDS_SEC = 30
    
    /** 警告阈值：1分钟（秒） */
    const val WARNING_ONE_MINUTE_SEC = 60
    
    /** 每秒消耗积分 */
    const val CREDITS_PER_SECOND = 12
}
