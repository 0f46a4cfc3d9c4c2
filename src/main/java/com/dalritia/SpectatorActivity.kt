package com.dalritia

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dalritia.databinding.ActivitySpectatorBinding
import java.util.Locale

/**
 * 观战：订阅正在驾驶车辆的心跳，显示电量、电压与车辆状态。
 */
class SpectatorActivity : AppCompatActivity() {

    private lateinit var binding: ActivitySpectatorBinding
    private lateinit var prefs: PrefsManager
    private var mqttManager: MqttManager? = null
    private var carId = 0
    private var carName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySpectatorBinding.inflate(layoutInflater)
        setContentView(binding.root)
        prefs = PrefsManager(this)

        carId = intent.getIntExtra("car_id", 0)
        carName = intent.getStringExtra("car_name") ?: "遥控车"
        binding.tvCarName.text = carName
        binding.tvCarStatus.setText(R.string.status_waiting_car)

        binding.btnBack.setOnClickListener { finish() }
        binding.btnJoinQueue.setOnClickListener { joinQueue() }

        mqttManager = MqttManager(this).apply {
            carKey = intent.getStringExtra("car_key") ?: ""
            connect(prefs.mqttIp, prefs.mqttPort,
                onConnected = { },
                onDisconnected = { binding.tvCarStatus.setText(R.string.status_disconnected) },
                onHeartbeat = { binding.tvCarStatus.setText(R.string.status_car_online) },
                onBatteryUpdate = { battery, voltage ->
                    if (battery >= 0) binding.tvBattery.text = "$battery%"
                    if (voltage > 0) binding.tvVoltage.text = "%.1fV".format(voltage)
                },
                onError = { error -> Toast.makeText(this@SpectatorActivity, error, Toast.LENGTH_SHORT).show() }
            )
        }
    }

    /** 与首页相同：车辆空闲则直接开始驾驶，否则加入排队 */
    private fun joinQueue() {
        ApiClient(prefs).joinQueue(carId) { result ->
            runOnUiThread {
                result.onSuccess { data ->
                    if (data.has("record_id")) {
                        startActivity(Intent(this, DriveActivity::class.java).apply {
                            putExtra("car_id", carId)
                            putExtra("car_key", "car_${String.format(Locale.getDefault(), "%02d", carId)}")
                            putExtra("car_name", data.optString("car_name", carName))
                        })
                    } else {
                        Toast.makeText(this, data.optString("message", "已加入排队"), Toast.LENGTH_SHORT).show()
                    }
                }
                result.onFailure { Toast.makeText(this, it.message, Toast.LENGTH_SHORT).show() }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mqttManager?.disconnect()
        mqttManager = null
    }
}
