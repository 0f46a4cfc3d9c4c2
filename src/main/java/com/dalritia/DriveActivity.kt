/*
 * Runs a remote-drive screen for one car: it reads the car's id, key and name from the launching
 * intent, shows a video stream in a WebView, and turns joystick, pedal and speed-button input into
 * control messages. The joystick and pedals write the shared currentSteering and currentThrottle
 * fields, then call sendControlCommand, which scales them by the selected gear and publishes JSON
 * to "<carKey>/control" over MQTT. A ten-minute CountDownTimer updates the on-screen clock and
 * closes the activity when it ends. onDestroy cancels the timer and the pending flash, disconnects
 * MQTT and destroys the WebView.
 */
package com.dalritia

import android.content.res.Configuration
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dalritia.databinding.ActivityDriveBinding
import com.dalritia.utils.Config
import org.eclipse.paho.android.service.MqttAndroidClient
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage
import java.util.Locale

class DriveActivity : AppCompatActivity() {

    private lateinit var binding: ActivityDriveBinding
    private lateinit var prefs: PrefsManager
    private lateinit var api: ApiClient
    private var mqttClient: MqttAndroidClient? = null

    private var carId: Int = 0
    private var carKey: String = ""
    private var carName: String = ""
    /**
     * Selects the speedFactor in sendControlCommand: gear 1 gives 0.3, gear 2 gives 0.6 and gear 3
     * gives 1.0; any other value falls back to 0.5.
     */
    private var currentSpeed: Int = 1   // 1=低速 2=中速 3=高速
    private var currentSteering = 0f     // -1.0 ~ 1.0
    /**
     * The joystick and both pedals write this field, so the last input wins. Releasing a pedal
     * resets it to 0 even while the joystick is held.
     */
    private var currentThrottle = 0f    // -1.0 ~ 1.0（负数为倒车）

    /**
     * Bound to the main looper so the hide runnable runs on the UI thread, where it may touch
     * views.
     */
    private val cmdFlashHandler = Handler(Looper.getMainLooper())
    private var cmdFlashRunnable: Runnable? = null
    private var countDownTimer: CountDownTimer? = null
    private var remainingSeconds: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Any exception here shows a toast and finishes the activity, and the remaining steps are
        // skipped. For example, a failure before connectMqtt leaves mqttClient null, so
        // sendControlCommand returns early.
        try {
            Log.d("DriveActivity", "onCreate: 开始初始化")
            
            prefs = PrefsManager(this)
            api = ApiClient(prefs)
            Log.d("DriveActivity", "onCreate: PrefsManager 和 ApiClient 初始化成功")

            binding = ActivityDriveBinding.inflate(layoutInflater)
            setContentView(binding.root)
            Log.d("DriveActivity", "onCreate: ViewBinding 初始化成功")

            // 获取车辆参数
            carId = intent.getIntExtra("car_id", 0)
            carKey = intent.getStringExtra("car_key") ?: "car_01"
            // For example, carId 3 with no name extra gives "3号车".
            carName = intent.getStringExtra("car_name") ?: "${carId}号车"
            Log.d("DriveActivity", "onCreate: 参数获取成功 - carId=$carId, carKey=$carKey, carName=$carName")
            
            binding.tvCarName.text = carName

            setupVideoStream()
            Log.d("DriveActivity", "onCreate: 视频流初始化成功")
            
            setupJoystick()
            Log.d("DriveActivity", "onCreate: 摇杆初始化成功")
            
            setupPedals()
            Log.d("DriveActivity", "onCreate: 踏板初始化成功")
            
            setupSpeedButtons()
            Log.d("DriveActivity", "onCreate: 速度档位初始化成功")

            binding.btnBack.setOnClickListener { finish() }

            connectMqtt()
            Log.d("DriveActivity", "onCreate: MQTT连接请求已发送")
            
            startCountdown()
            Log.d("DriveActivity", "onCreate: 倒计时已启动")
            
            Log.d("DriveActivity", "onCreate: 全部初始化完成")

        } catch (e: Exception) {
            Log.e("DriveActivity", "onCreate: 初始化失败 - ${e.message}", e)
            e.printStackTrace()
            Toast.makeText(this, "初始化失败: ${e.message}", Toast.LENGTH_LONG).show()
            finish()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // 屏幕旋转时不重建Activity
        Log.d("DriveActivity", "onConfigurationChanged: 屏幕旋转，但不重建Activity")
    }

    private fun setupVideoStream() {
        try {
            // Without a car_id extra, carId stays 0 and the URL ends in /stream/0.
            val videoUrl = "${Config.DEFAULT_SERVER_URL}/api/video/stream/$carId"
            Log.d("DriveActivity", "setupVideoStream: 准备加载视频流 - $videoUrl")
            
            binding.videoWebview.settings.javaScriptEnabled = true
            binding.videoWebview.settings.domStorageEnabled = true
            binding.videoWebview.settings.cacheMode = WebSettings.LOAD_NO_CACHE
            // Lets media start without a tap on the WebView.
            binding.videoWebview.settings.mediaPlaybackRequiresUserGesture = false
            // A plain WebViewClient keeps redirects and links inside this WebView instead of
            // handing them to a browser.
            binding.videoWebview.webViewClient = WebViewClient()
            binding.videoWebview.loadUrl(videoUrl)
            Log.d("DriveActivity", "setupVideoStream: 视频流加载成功 - $videoUrl")
        } catch (e: Exception) {
            Log.e("DriveActivity", "setupVideoStream: 视频流加载失败 - ${e.message}", e)
        }
    }

    private fun setupJoystick() {
        // y is negated, so pushing up sends forward throttle. For example, y = -0.8 gives throttle
        // 0.8 and the "前进" flash. The ±0.2 band only suppresses the flash; the command is sent for
        // every move.
        binding.joystickSteering.onJoystickListener = { x, y ->
            currentSteering = x
            currentThrottle = -y  // 上推为负（前进），下推为正（后退），取反后：上推正值→前进
            sendControlCommand()
            // 更新指令闪现（仅显示最常见动作）
            val cmd = when {
                y < -0.2 -> "前进"
                y > 0.2  -> "后退"
                else -> ""
            }
            if (cmd.isNotEmpty()) showCommandFlash(cmd)
        }
    }

    private fun setupPedals() {
        // 油门
        binding.btnGas.setOnTouchListener { view, event ->
            when (event.action) {
                // Returning true on DOWN claims the gesture, so the matching UP or CANCEL reaches
                // this listener.
                MotionEvent.ACTION_DOWN -> {
                    currentThrottle = 1.0f
                    sendControlCommand()
                    showCommandFlash("油门")
                    true
                }
                // CANCEL is handled too, so the throttle returns to 0 when a parent takes over the
                // touch.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    currentThrottle = 0f
                    sendControlCommand()
                    true
                }
                else -> false
            }
        }
        // 刹车
        binding.btnBrake.setOnTouchListener { view, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Sets full negative throttle, which sendControlCommand scales the same way as
                    // joystick reverse. In gear 1 it is sent as -30.
                    currentThrottle = -1.0f
                    sendControlCommand()
                    showCommandFlash("刹车")
                    true
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    currentThrottle = 0f
                    sendControlCommand()
                    true
                }
                else -> false
            }
        }
    }

    private fun setupSpeedButtons() {
        // Maps each button to its gear number. The loop below gives each one a click handler that
        // stores the gear and restyles all three buttons.
        val speedMap = mapOf(
            binding.btnSpeedLow to 1,
            binding.btnSpeedMid to 2,
            binding.btnSpeedHigh to 3
        )
        speedMap.forEach { (btn, speed) ->
            btn.setOnClickListener {
                currentSpeed = speed
                updateSpeedButtonStyle()
                Toast.makeText(this, "速度：${btn.text}", Toast.LENGTH_SHORT).show()
            }
        }
        // Styles the buttons once at startup so the default gear 1 shows as selected.
        updateSpeedButtonStyle()
    }

    private fun updateSpeedButtonStyle() {
        val colorMap = mapOf(
            1 to R.color.speed_low,
            2 to R.color.speed_mid,
            3 to R.color.speed_high
        )
        // Only the selected gear's button gets its own colour; the other two use text_hint.
        // colorMap holds keys 1 to 3, so each lookup finds a value whenever its branch runs.
        binding.btnSpeedLow.setBackgroundColor(
            getColor(if (currentSpeed == 1) colorMap[1]!! else R.color.text_hint))
        binding.btnSpeedMid.setBackgroundColor(
            getColor(if (currentSpeed == 2) colorMap[2]!! else R.color.text_hint))
        binding.btnSpeedHigh.setBackgroundColor(
            getColor(if (currentSpeed == 3) colorMap[3]!! else R.color.text_hint))
    }

    private fun connectMqtt() {
        try {
            // 连接设置中的 MQTT 服务器，控制指令经此发布
            val client = MqttAndroidClient(this, "tcp://${prefs.mqttIp}:${prefs.mqttPort}", "drive_${System.currentTimeMillis()}")
            // connect is asynchronous and no callback is attached. The client is stored right
            // away, so commands sent before the connection completes are dropped by the
            // isConnected check.
            client.connect(MqttConnectOptions().apply { isCleanSession = true; keepAliveInterval = 30 })
            mqttClient = client
        } catch (e: Exception) {
            android.util.Log.e("DriveActivity", "MQTT 连接异常: ${e.message}", e)
        }
    }

    private fun sendControlCommand() {
        // Nothing is queued: input made while disconnected is lost. The next input sends whatever
        // values are current at that moment.
        if (mqttClient?.isConnected != true) return
        try {
            // 根据档位限制转向和油门幅度
            val speedFactor = when (currentSpeed) {
                1 -> 0.3f   // 低速
                2 -> 0.6f   // 中速
                3 -> 1.0f   // 高速
                else -> 0.5f
            }
            // Results lie between -100 and 100, and toInt truncates toward zero. For example,
            // steering 0.5 in gear 2 gives 0.5 × 0.6 × 100 = 30, while -0.33 in gear 1 gives -9.9,
            // sent as -9.
            val steering = (currentSteering * speedFactor * 100).toInt()
            val throttle = (currentThrottle * speedFactor * 100).toInt()

            val payload = """{"steering":$steering,"throttle":$throttle}"""
            mqttClient?.publish("${carKey}/control", MqttMessage(payload.toByteArray()))
            android.util.Log.d("DriveActivity", "发送控制: $payload")
        } catch (e: Exception) {
            android.util.Log.e("DriveActivity", "发送控制失败: ${e.message}")
        }
    }

    private fun showCommandFlash(cmd: String) {
        if (cmd.isEmpty()) return
        binding.tvCmdFlash.text = cmd
        binding.tvCmdFlash.visibility = View.VISIBLE
        // Cancels the previous hide, so rapid commands keep the label visible until 500 ms after
        // the last one.
        cmdFlashRunnable?.let { cmdFlashHandler.removeCallbacks(it) }
        cmdFlashRunnable = Runnable { binding.tvCmdFlash.visibility = View.GONE }
        cmdFlashHandler.postDelayed(cmdFlashRunnable!!, 500)
    }

    private fun startCountdown() {
        try {
            remainingSeconds = 600  // 10分钟

            // 600 × 1000L = 600000 ms in total, with a tick every 1000 ms.
            countDownTimer = object : CountDownTimer((remainingSeconds * 1000L), 1000L) {
                override fun onTick(millisUntilFinished: Long) {
                    try {
                        // Integer division truncates, so 59900 ms remaining shows as 59 seconds,
                        // or "00:59". The first tick shows about "10:00".
                        remainingSeconds = (millisUntilFinished / 1000).toInt()
                        val min = remainingSeconds / 60
                        val sec = remainingSeconds % 60
                        binding.tvCountdown.text = String.format(Locale.getDefault(), "%02d:%02d", min, sec)
                        // 最后1分钟变红
                        if (remainingSeconds <= 60) {
                            binding.tvCountdown.setTextColor(getColor(R.color.brake_pressed))
                        }
                    } catch (e: Exception) {
                        Log.e("DriveActivity", "倒计时更新失败: ${e.message}", e)
                    }
                }
                override fun onFinish() {
                    try {
                        binding.tvCountdown.text = "00:00"
                        Toast.makeText(this@DriveActivity, "时间到！", Toast.LENGTH_LONG).show()
                        // finish leads to onDestroy, which cancels the timer and closes MQTT and
                        // the WebView.
                        finish()  // 时间到自动退出
                    } catch (e: Exception) {
                        Log.e("DriveActivity", "倒计时结束处理失败: ${e.message}", e)
                    }
                }
            }.start()

            Log.d("DriveActivity", "startCountdown: 倒计时已启动")
        } catch (e: Exception) {
            Log.e("DriveActivity", "startCountdown: 启动失败 - ${e.message}", e)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        
        try {
            // Cancelling stops onFinish from running finish() on an activity that is already being
            // destroyed.
            countDownTimer?.cancel()
            cmdFlashRunnable?.let { cmdFlashHandler.removeCallbacks(it) }

            try {
                // This has its own try block, so a disconnect error does not skip destroying the
                // WebView below.
                mqttClient?.disconnect()
            } catch (e: Exception) {
                Log.e("DriveActivity", "MQTT 断开失败: ${e.message}")
            }

            try {
                binding.videoWebview.destroy()
            } catch (e: Exception) {
                Log.e("DriveActivity", "WebView 销毁失败: ${e.message}")
            }
            
            Log.d("DriveActivity", "onDestroy: 清理完成")
        } catch (e: Exception) {
            Log.e("DriveActivity", "onDestroy: 清理过程中出错 - ${e.message}", e)
        }
    }
}
