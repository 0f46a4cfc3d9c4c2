package com.dalritia

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import com.dalritia.utils.Config
import org.eclipse.paho.android.service.MqttAndroidClient
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage

/**
 * MQTT 连接管理器
 *
 * 心跳协议：
 *   car/<carKey>/heartbeat = v=<voltage>|p=<percent>
 *
 * 控制协议（App 发布）：
 *   car/<carKey>/control
 */
class MqttManager(private val context: Context) {

    companion object {
        const val TAG = "MqttManager"
    }

    private var client: MqttAndroidClient? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    @Volatile
    var isConnected = false
        private set

    private var onConnected: (() -> Unit)? = null
    private var onDisconnected: (() -> Unit)? = null
    private var onHeartbeat: ((Long) -> Unit)? = null
    private var onBatteryUpdate: ((Int, Float) -> Unit)? = null  // percent, voltage
    private var onError: ((String) -> Unit)? = null

    // 当前选中的芯片代号（在切换车型时重新订阅）
    var carKey: String = ""
        set(value) {
            val previousKey = field
            field = value.replace("/", "_")        // 防止代号中出现斜杠
            resubscribeForCar(previousKey)
        }

    // ── 连接 ──────────────────────────────────────────────────────────

    fun connect(
        serverIp: String,
        port: Int = Config.DEFAULT_MQTT_PORT,
        onConnected: () -> Unit,
        onDisconnected: () -> Unit,
        onHeartbeat: (Long) -> Unit,
        onBatteryUpdate: (Int, Float) -> Unit = { _, _ -> },
        onError: (String) -> Unit
    ) {
        if (client != null) { disconnect() }

        this.onConnected = onConnected
        this.onDisconnected = onDisconnected
        this.onHeartbeat = onHeartbeat
        this.onBatteryUpdate = onBatteryUpdate
        this.onError = onError

        val serverUri = "tcp://$serverIp:$port"

        val clientId = "android_${System.currentTimeMillis()}"

        mainHandler.post { Toast.makeText(context, "正在连接 $serverIp:$port...", Toast.LENGTH_SHORT).show() }
        try {
            client = MqttAndroidClient(context, serverUri, clientId)
            client?.setCallback(object : MqttCallbackExtended {
                override fun connectComplete(reconnect: Boolean, serverURI: String) {
                    Log.i(TAG, "连接成功: $serverURI")
                    isConnected = true
                    mainHandler.post { onConnected() }
                    // 连接成功后立即订阅当前选中车型
                    if (carKey.isNotEmpty()) subscribeToHeartbeat()
                }

                override fun connectionLost(cause: Throwable?) {
                    Log.w(TAG, "连接丢失: ${cause?.message}")
                    isConnected = false
                    mainHandler.post { onDisconnected() }
                }

                override fun messageArrived(topic: String, message: MqttMessage) {
                    val payload = String(message.payload)
                    Log.d(TAG, "收到消息 [$topic]: $payload")
                    // 匹配当前车型心跳 或 car/heartbeat
                    if (topic == heartbeatTopic() || topic == "car/heartbeat") {
                        val now = System.currentTimeMillis()
                        // 解析 v=12.6|p=85
                        var pct = -1
                        var volt = 0f
                        payload.split("|").forEach { part ->
                            when {
                                part.startsWith("v=") -> volt = part.substring(2).toFloatOrNull() ?: 0f
                                part.startsWith("p=") -> pct = part.substring(2).toIntOrNull() ?: -1
                            }
                        }
                        mainHandler.post {
                            onHeartbeat(now)
                            if (pct >= 0 || volt > 0f) onBatteryUpdate(pct, volt)
                        }
                    }
                }

                override fun deliveryComplete(token: IMqttDeliveryToken) {}
            })

            val options = MqttConnectOptions().apply {
                isAutomaticReconnect = true
                isCleanSession = true
                connectionTimeout = 10
                keepAliveInterval = 30
            }

            client?.connect(options, null, object : IMqttActionListener {
                override fun onSuccess(asyncActionToken: IMqttToken) {
                    Log.i(TAG, "开始连接 $serverUri ...")
                }

                override fun onFailure(asyncActionToken: IMqttToken, exception: Throwable) {
                    Log.e(TAG, "连接失败: ${exception.message}")
                    mainHandler.post { onError("连接失败: ${exception.message}") }
                }
            })

        } catch (e: Exception) {
            Log.e(TAG, "连接异常", e)
            mainHandler.post { onError("连接异常: ${e.message}") }
        }
    }

    // ── 断开 ──────────────────────────────────────────────────────────

    fun disconnect() {
        try {
            client?.disconnect()
            // 释放服务绑定和广播接收器，否则每次重连都会遗留一份
            client?.unregisterResources()
            client = null
            isConnected = false
            Log.i(TAG, "已断开连接")
        } catch (e: Exception) {
            Log.e(TAG, "断开连接异常", e)
        }
    }

    // ── 发布 ──────────────────────────────────────────────────────────

    fun publish(topic: String, payload: String, qos: Int = 1) {
        try {
            if (client != null && isConnected) {
                client?.publish(topic, payload.toByteArray(), qos, false)
                Log.d(TAG, "发送消息 [$topic]: $payload")
            }
        } catch (e: Exception) {
            Log.e(TAG, "发送消息失败", e)
        }
    }

    // ── 主题辅助 ──────────────────────────────────────────────────────

    /** 当前车型的心跳主题 */
    private fun heartbeatTopic(): String {
        return "car/$carKey/heartbeat"
    }

    /** 当前车型的控制主题 */
    fun controlTopic(): String {
        return "car/$carKey/control"
    }

    // ── 订阅管理 ──────────────────────────────────────────────────────

    /** 切换车型时：取消旧车型心跳订阅，订阅新车型 */
    private fun resubscribeForCar(previousKey: String) {
        if (!isConnected || client == null) return
        try {
            // 取消旧订阅
            client?.unsubscribe("car/$previousKey/heartbeat")
            // 订阅当前车型心跳
            subscribeToHeartbeat()
        } catch (e: Exception) {
            Log.e(TAG, "重新订阅失败", e)
        }
    }

    private fun subscribeToHeartbeat() {
        try {
            val topic = heartbeatTopic()
            client?.subscribe(topic, 1)
            Log.i(TAG, "已订阅 $topic")
        } catch (e: Exception) {
            Log.e(TAG, "订阅心跳主题失败", e)
        }
    }
}
