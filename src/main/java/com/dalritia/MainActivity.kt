/*
 * Drives a remote car over MQTT from an on-screen steering wheel and two pedal bars, and runs a
 * timed, balance-limited drive for the car whose id comes in the intent. onCreate wires the views
 * and connects; every wheel or pedal change goes through determineAndSendCommand, which turns the
 * three latest values into one command and publishes it with the chosen speed level. The first
 * heartbeat from the car starts the drive: a countdown loop, a server status poll and a simulated
 * battery loop, all posted on one main-looper handler. The poll's callback writes the server
 * balance into prefs, which the countdown reads; onDriveEnded stops the countdown and poll and
 * sends "stop", and onDestroy removes all three loops.
 */
package com.dalritia

import android.app.AlertDialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dalritia.databinding.ActivityMainBinding
import com.dalritia.network.ApiCallback
import com.dalritia.network.ApiHelper
import com.dalritia.network.RetrofitClient
import com.dalritia.network.parseJson
import com.dalritia.utils.Config
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding
    /**
     * Internal so driveStatusCallback, which lives outside the class, can write the balance that
     * the countdown reads.
     */
    internal lateinit var prefs: PrefsManager
    /**
     * Null until connectMqtt runs; it is replaced on each connect and cleared by disconnectMqtt,
     * so every use goes through ?. and publishes after a disconnect are dropped.
     */
    private var mqttManager: MqttManager? = null
    /**
     * Bound to the main looper, so every posted Runnable runs on the UI thread and can touch views
     * directly.
     */
    private val handler = Handler(Looper.getMainLooper())

    // Drive state
    private var isDriving = false
    /**
     * Wall-clock milliseconds set by startDriving; onDriveEnded uses it for the drive length in
     * the end popup.
     */
    private var driveStartTime = 0L
    private var driveTimer: Runnable? = null
    private var syncDriveRunnable: Runnable? = null
    /**
     * Both warning flags are reset in startDriving, so each popup shows at most once per drive.
     */
    private var hasShownOneMinWarning = false
    private var hasShownThirtySecWarning = false
    /**
     * Balance snapshot taken at drive start; onDriveEnded subtracts the current balance from it to
     * get credits used.
     */
    internal var initialBalance = 0
    private var carId = ""
    private var carName = ""
    /**
     * Set by the MQTT connect and disconnect callbacks; while false, determineAndSendCommand only
     * shows the offline text and publishes nothing.
     */
    private var carOnline = false
    /**
     * Starts as "stop", so the first moving command of the screen vibrates.
     */
    private var lastSentCmd = "stop"
    /**
     * Never reset in this activity, so only the first heartbeat of the screen starts a drive.
     */
    private var driveStarted = false

    // Simulated device status
    private var simulatedBattery = 0
    private var simulatedVoltage = 0.0
    private var simulatedSignalStrength = 0
    private var simulatedLatency = 0
    private var dataUpdateTimer: Runnable? = null

    // Control state
    private var steeringValue = 0f
    /**
     * Steering within -0.1..0.1 counts as straight ahead.
     */
    private val steeringDeadzone = 0.1f
    private var brakeValue = 0f
    private var gasValue = 0f
    /**
     * A pedal value at or below 0.1 counts as not pressed.
     */
    private val throttleDeadzone = 0.1f
    /**
     * Sent as the "speed" field of every command; only the three speed buttons change it.
     */
    private var speedLevel = 1 // 0=low, 1=medium, 2=high

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        prefs = PrefsManager(this)

        carId = intent.getStringExtra("car_id") ?: ""
        carName = intent.getStringExtra("car_name") ?: "遥控车"

        // Without a car id, there is nothing to control; return is needed because finish() does
        // not end onCreate by itself.
        if (carId.isEmpty()) {
            showToast("车辆信息丢失")
            finish()
            return
        }

        // Order matters: initViews fills the server fields from prefs before connectMqtt reads
        // host and port back out of them.
        initViews()
        setupControls()
        setupSpeedButtons()
        connectMqtt()
    }

    private fun initViews() {
        // Settings button
        binding.btnSettings?.setOnClickListener {
            showSettingsPanel()
        }

        // Help button
        binding.btnHelp?.setOnClickListener {
            showHelpPanel()
        }

        binding.btnHelpClose?.setOnClickListener {
            hideHelpPanel()
        }

        binding.btnSettingsClose?.setOnClickListener {
            hideSettingsPanel()
        }

        // Reconnecting re-reads the fields and saves them in prefs, so edits take effect here.
        binding.btnConnect?.setOnClickListener {
            connectMqtt()
            hideSettingsPanel()
        }

        binding.btnDisconnect?.setOnClickListener {
            disconnectMqtt()
        }

        // Load saved settings
        binding.etApiUrl?.setText(prefs.serverUrl)
        binding.etServerIp?.setText(prefs.mqttIp)
        binding.etPort?.setText(prefs.mqttPort.toString())
    }

    private fun setupControls() {
        // Steering wheel
        binding.steeringWheel.setOnSteeringChanged { value ->
            steeringValue = value
            determineAndSendCommand()
        }

        // Brake bar
        binding.brakeBar.setMode(ThrottleBar.Mode.BRAKE)
        binding.brakeBar.setOnThrottleChanged { value ->
            brakeValue = value
            determineAndSendCommand()
        }
        // Release forces the value to 0, so the command falls back even when the last reported
        // value was above the deadzone.
        binding.brakeBar.setOnThrottleReleased {
            brakeValue = 0f
            determineAndSendCommand()
        }

        // Gas bar
        binding.gasBar.setMode(ThrottleBar.Mode.GAS)
        binding.gasBar.setOnThrottleChanged { value ->
            gasValue = value
            determineAndSendCommand()
        }
        binding.gasBar.setOnThrottleReleased {
            gasValue = 0f
            determineAndSendCommand()
        }

        // Back home button
        binding.btnBackHome?.setOnClickListener {
            val token = prefs.token
            if (token.isNotEmpty()) {
                val json = JSONObject().apply { put("car_id", carId) }
                // Body is {"car_id": carId} sent as UTF-8 JSON.
                val body = json.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
                val call = RetrofitClient.apiService.stopDrive("Bearer $token", body)
                ApiHelper.executeRequest(call, "Bearer $token", stopDriveCallback())
            }
            finish()
        }
    }

    private fun setupSpeedButtons() {
        binding.btnSpeedLow.setOnClickListener {
            speedLevel = 0
            updateSpeedButtons()
        }
        binding.btnSpeedMid.setOnClickListener {
            speedLevel = 1
            updateSpeedButtons()
        }
        binding.btnSpeedHigh.setOnClickListener {
            speedLevel = 2
            updateSpeedButtons()
        }
        // Called once at setup so the default medium level is highlighted.
        updateSpeedButtons()
    }

    /**
     * All three backgrounds are reset before the selected one is highlighted, so exactly one
     * button looks active for levels 0..2.
     */
    private fun updateSpeedButtons() {
        binding.btnSpeedLow.setBackgroundResource(R.drawable.bg_speed_btn)
        binding.btnSpeedMid.setBackgroundResource(R.drawable.bg_speed_btn)
        binding.btnSpeedHigh.setBackgroundResource(R.drawable.bg_speed_btn)
        when (speedLevel) {
            0 -> binding.btnSpeedLow.setBackgroundResource(R.drawable.bg_speed_btn_active)
            1 -> binding.btnSpeedMid.setBackgroundResource(R.drawable.bg_speed_btn_active)
            2 -> binding.btnSpeedHigh.setBackgroundResource(R.drawable.bg_speed_btn_active)
        }
    }

    private fun connectMqtt() {
        val host = binding.etServerIp?.text.toString()
        // An empty or non-numeric port falls back to the default, e.g. "abc" gives
        // Config.DEFAULT_MQTT_PORT.
        val port = binding.etPort?.text.toString().toIntOrNull() ?: Config.DEFAULT_MQTT_PORT

        // An earlier link is closed first, so its connection and callbacks do not outlive it.
        mqttManager?.disconnect()
        // carKey is set before connect so the new manager knows the car from its first message.
        mqttManager = MqttManager(this)
        mqttManager?.carKey = carId
        mqttManager?.connect(host, port,
            onConnected = {
                runOnUiThread {
                    carOnline = true
                    updateConnectionUI(true)
                    binding.connectHint?.visibility = View.GONE
                    binding.carStatusText?.text = "已连接"
                    binding.carDot?.setBackgroundResource(R.drawable.dot_online)
                }
            },
            onDisconnected = {
                runOnUiThread {
                    carOnline = false
                    updateConnectionUI(false)
                    binding.carStatusText?.text = "连接断开"
                    binding.carDot?.setBackgroundResource(R.drawable.dot_offline)
                }
            },
            onHeartbeat = mqttStatusCallback(),
            onBatteryUpdate = { battery, voltage ->
                runOnUiThread {
                    // A negative battery or a non-positive voltage is treated as absent and leaves
                    // the shown text unchanged.
                    if (battery >= 0) {
                        binding.batteryText?.text = "$battery%"
                    }
                    if (voltage > 0) {
                        binding.batteryVoltage?.text = "%.1fV".format(voltage)
                    }
                }
            },
            onError = { error ->
                runOnUiThread { showToast(error) }
            }
        )

        // Settings are saved and the Retrofit base URL updated right after the connect call,
        // whether or not the connection later succeeds.
        prefs.serverUrl = binding.etApiUrl?.text.toString()
        RetrofitClient.updateBaseUrl(prefs.serverUrl)
        prefs.mqttIp = host
        prefs.mqttPort = port
    }

    /**
     * The manager is cleared before the UI update, so commands sent after this are silently
     * dropped.
     */
    private fun disconnectMqtt() {
        mqttManager?.disconnect()
        mqttManager = null
        carOnline = false
        runOnUiThread {
            updateConnectionUI(false)
            binding.carStatusText?.text = "未连接"
            binding.carDot?.setBackgroundResource(R.drawable.dot_offline)
        }
    }

    private fun subscribeToTopics() {
    }

    /**
     * Maps pedals and wheel to one command. Examples: gas 0.5, brake 0, steering -0.3 gives
     * "left"; brake 0.4, steering 0.05 gives "backward"; gas 0.5 and brake 0.5 together give
     * "stop".
     */
    private fun determineAndSendCommand() {
        if (!carOnline) {
            binding.statusDisplay?.text = "未连接"
            return
        }

        val hasGas = gasValue > throttleDeadzone
        val hasBrake = brakeValue > throttleDeadzone
        val steerLeft = steeringValue < -steeringDeadzone
        val steerRight = steeringValue > steeringDeadzone

        var cmd = "stop"
        var statusText = "停车"

        // Pressing both pedals, or neither, falls through to stop.
        if (hasGas && !hasBrake) {
            cmd = when {
                steerLeft -> "left"
                steerRight -> "right"
                else -> "forward"
            }
            statusText = when (cmd) {
                "left" -> "左前"
                "right" -> "右前"
                else -> "前进"
            }
        } else if (hasBrake && !hasGas) {
            // Reversing sends the same "left"/"right" commands as driving forward; only the status
            // text tells them apart.
            cmd = when {
                steerLeft -> "left"
                steerRight -> "right"
                else -> "backward"
            }
            statusText = when (cmd) {
                "left" -> "左后"
                "right" -> "右后"
                else -> "倒车"
            }
        } else {
            cmd = "stop"
            statusText = "停车"
        }

        binding.statusDisplay.text = statusText

        // Vibrates only on a change into a new moving command; repeating the same command or
        // stopping does not buzz.
        if (cmd != "stop" && cmd != lastSentCmd) {
            vibrate()
        }

        updateDirectionArrow(cmd)
        // Publishes on every control event, even when the command is unchanged, so the car keeps
        // receiving the current command while the user moves a control.
        sendMqttCommand(cmd)
        lastSentCmd = cmd
    }

    private fun updateDirectionArrow(cmd: String) {
        binding.directionArrow.text = when (cmd) {
            "forward" -> "↑"
            "backward" -> "↓"
            "left" -> "←"
            "right" -> "→"
            else -> "⏹"
        }
    }

    /**
     * For car "A1", forward at speed 2 this publishes {"cmd":"forward","speed":2} on
     * car/A1/control; the values are inserted into the JSON text as they are.
     */
    private fun sendMqttCommand(cmd: String) {
        val topic = "car/$carId/control"
        val msg = """{"cmd":"$cmd","speed":$speedLevel}"""
        mqttManager?.publish(topic, msg)
    }

    // ========== Drive Management ==========

    /** A heartbeat means the car is online; the first one of this screen starts the drive, once. */
    private fun mqttStatusCallback(): (Long) -> Unit = {
        binding.carStatusText?.text = getString(R.string.status_car_online)
        binding.carDot?.setBackgroundResource(R.drawable.dot_online)
        if (!driveStarted) {
            // The flag is set before startDriving, so any heartbeat that follows skips this block.
            driveStarted = true
            startDriving()
        }
    }

    /** The stop answer arrives after the screen has closed: only the returned balance is kept. */
    private fun stopDriveCallback() = object : ApiCallback<String> {
        override fun onSuccess(data: String) {
            // A reply that does not parse or has no "data" object is ignored.
            val result = parseJson(data)?.optJSONObject("data") ?: return
            // The balance is only written when the reply carries one.
            if (result.has("balance")) prefs.balance = result.optInt("balance")
        }

        // Errors are dropped because the screen has already finished.
        override fun onError(message: String, code: Int) {}
    }

    /**
     * Resets the per-drive state, seeds the simulated readings, then starts the countdown, status
     * poll and simulated-data loops on the shared handler.
     */
    fun startDriving() {
        isDriving = true
        driveStartTime = System.currentTimeMillis()
        initialBalance = prefs.balance
        hasShownOneMinWarning = false
        hasShownThirtySecWarning = false

        initSimulatedData()

        driveTimer = object : Runnable {
            override fun run() {
                updateDriveCountdown()
                // Reposts itself every interval until onDriveEnded or onDestroy removes it.
                handler.postDelayed(this, Config.DRIVE_TIMER_INTERVAL_MS)
            }
        }
        // The first tick comes one interval after the start, not immediately.
        handler.postDelayed(driveTimer!!, Config.DRIVE_TIMER_INTERVAL_MS)

        startSyncDriveStatus()
        startSimulatedDataUpdate()
    }

    private fun startSyncDriveStatus() {
        syncDriveRunnable = object : Runnable {
            override fun run() {
                // Once the drive has ended, the loop returns without reposting and stops.
                if (!isDriving) return
                val token = prefs.token
                // Without a token no request is made, but polling continues so a token stored
                // later is picked up.
                if (token.isEmpty()) {
                    handler.postDelayed(this, Config.DRIVE_SYNC_INTERVAL_MS)
                    return
                }
                val call = RetrofitClient.apiService.getDriveStatus(carId, "Bearer $token")
                // The reply goes to driveStatusCallback; the next poll is scheduled without
                // waiting for it, so slow replies can overlap.
                ApiHelper.executeRequest(call, "Bearer $token", driveStatusCallback(this@MainActivity))
                handler.postDelayed(this, Config.DRIVE_SYNC_INTERVAL_MS)
            }
        }
        // The first poll waits the initial delay, then repeats at the sync interval.
        handler.postDelayed(syncDriveRunnable!!, Config.DRIVE_SYNC_INITIAL_DELAY_MS)
    }

    private fun updateDriveCountdown() {
        if (!isDriving) return

        val elapsedSeconds = (System.currentTimeMillis() - driveStartTime) / 1000
        val currentBalance = prefs.balance
        // Remaining time is balance times 12, e.g. balance 5 gives 60 and shows "剩余 1分00秒";
        // balance 0 or less ends the drive below.
        val remainingSeconds = (currentBalance * 12).toLong()

        if (remainingSeconds > 0) {
            binding.tvCountdown?.visibility = View.VISIBLE
            val mins = remainingSeconds / 60
            val secs = remainingSeconds % 60
            binding.tvCountdown?.text = "剩余 ${mins}分${"%02d".format(secs)}秒"
            // The smaller threshold is checked first so its color wins; above both thresholds the
            // color is left as it was.
            if (remainingSeconds <= Config.WARNING_THIRTY_SECONDS_SEC) {
                binding.tvCountdown?.setTextColor(getColor(R.color.status_offline))
            } else if (remainingSeconds <= Config.WARNING_ONE_MINUTE_SEC) {
                binding.tvCountdown?.setTextColor(getColor(R.color.status_connecting))
            }
        }

        // The two warnings are checked separately, so a balance that falls below both in one tick
        // shows both popups, the second overwriting the first one's text.
        if (remainingSeconds <= Config.WARNING_ONE_MINUTE_SEC && remainingSeconds > 0 && !hasShownOneMinWarning) {
            hasShownOneMinWarning = true
            showWarningPopup("余额不足", "剩余驾驶时间不足1分钟", "请尽快充值或结束驾驶")
        }

        if (remainingSeconds <= Config.WARNING_THIRTY_SECONDS_SEC && remainingSeconds > 0 && !hasShownThirtySecWarning) {
            hasShownThirtySecWarning = true
            showWarningPopup("即将停止", "剩余驾驶时间不足30秒", "驾驶将自动结束")
        }

        if (remainingSeconds <= 0 && isDriving) {
            onDriveEnded("积分已用完")
        }
    }

    private fun showWarningPopup(title: String, message: String, hint: String) {
        runOnUiThread {
            binding.warningTitle?.text = title
            binding.warningMessage?.text = message
            binding.warningHint?.text = hint
            binding.warningPopup?.visibility = View.VISIBLE

            // Each popup schedules its own hide after Config.WARNING_POPUP_DURATION_MS.
            handler.postDelayed({
                binding.warningPopup?.visibility = View.GONE
            }, Config.WARNING_POPUP_DURATION_MS)
        }
    }

    /**
     * The countdown, the server poll and the back-press dialog can all call this; the isDriving
     * guard lets only the first call act.
     */
    internal fun onDriveEnded(reason: String) {
        if (!isDriving) return

        isDriving = false
        driveTimer?.let { handler.removeCallbacks(it) }
        syncDriveRunnable?.let { handler.removeCallbacks(it) }
        // Sent directly, so the stop command does not depend on the carOnline check in
        // determineAndSendCommand.
        sendMqttCommand("stop")

        runOnUiThread {
            binding.driveEndReason?.text = reason
            val totalSeconds = (System.currentTimeMillis() - driveStartTime) / 1000
            val minutes = totalSeconds / 60
            val seconds = totalSeconds % 60
            // E.g. a drive that started at 100 and now reads 88 shows 12 credits used.
            val creditsUsed = initialBalance - prefs.balance
            binding.driveEndStats?.text = "驾驶时长：%d分%d秒，消耗积分：%d".format(minutes, seconds, creditsUsed)
            binding.driveEndPopup?.visibility = View.VISIBLE
            // The settings overlay is made visible together with the end popup.
            binding.settingsOverlay?.visibility = View.VISIBLE
        }
    }

    // ========== UI Updates ==========

    private fun updateConnectionUI(connected: Boolean) {
        // Controls are hidden while disconnected, so a gone control cannot be touched to send
        // commands.
        if (connected) {
            binding.connectHint.visibility = View.GONE
            binding.controlZone.visibility = View.VISIBLE
            binding.statusDisplay.visibility = View.VISIBLE
            binding.directionArrow.visibility = View.VISIBLE
        } else {
            binding.connectHint.visibility = View.VISIBLE
            binding.controlZone.visibility = View.GONE
            binding.statusDisplay.visibility = View.GONE
            binding.directionArrow.visibility = View.GONE
        }
    }

    private fun showSettingsPanel() {
        binding.settingsPanel.visibility = View.VISIBLE
        binding.settingsOverlay.visibility = View.VISIBLE
        // Tapping the overlay closes the panel; the listener is set again on each show.
        binding.settingsOverlay.setOnClickListener {
            hideSettingsPanel()
        }
    }

    private fun hideSettingsPanel() {
        binding.settingsPanel.visibility = View.GONE
        binding.settingsOverlay.visibility = View.GONE
        // Hides the keyboard using the API URL field's window token.
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(binding.etApiUrl?.windowToken, 0)
    }

    private fun showHelpPanel() {
        binding.helpPanel?.visibility = View.VISIBLE
        binding.helpOverlay?.visibility = View.VISIBLE
        binding.helpOverlay?.setOnClickListener {
            hideHelpPanel()
        }
    }

    private fun hideHelpPanel() {
        binding.helpPanel?.visibility = View.GONE
        binding.helpOverlay?.visibility = View.GONE
    }

    // ========== Vibration ==========

    private fun vibrate() {
        // Any failure from the vibrator is printed and ignored, so control handling is not
        // interrupted.
        try {
            val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            // On API 26 and later a one-shot VibrationEffect is used; older versions use the
            // deprecated millisecond call; both vibrate for 50 ms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                @Suppress("DEPRECATION")
                vibrator.vibrate(50)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // ========== Utility ==========

    private fun showToast(msg: String) {
        runOnUiThread {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The simulated-data loop is only removed here; onDriveEnded leaves it to stop itself through
     * isDriving.
     */
    override fun onDestroy() {
        super.onDestroy()
        disconnectMqtt()
        driveTimer?.let { handler.removeCallbacks(it) }
        syncDriveRunnable?.let { handler.removeCallbacks(it) }
        dataUpdateTimer?.let { handler.removeCallbacks(it) }
    }

    override fun onBackPressed() {
        // Back closes the settings panel first, then the help panel, before it may leave the
        // screen.
        if (binding.settingsPanel?.visibility == View.VISIBLE) {
            hideSettingsPanel()
            return
        }
        if (binding.helpPanel?.visibility == View.VISIBLE) {
            hideHelpPanel()
            return
        }
        // During a drive, leaving needs confirmation; confirming ends the drive and sends "stop"
        // before the default back action.
        if (isDriving) {
            AlertDialog.Builder(this)
                .setTitle("确认退出")
                .setMessage("驾驶中退出将自动停止车辆，是否继续？")
                .setPositiveButton("退出") { _, _ ->
                    onDriveEnded("用户手动退出")
                    super.onBackPressed()
                }
                .setNegativeButton("取消", null)
                .show()
        } else {
            super.onBackPressed()
        }
    }

    private fun initSimulatedData() {
        // Starting values: battery 40..90, voltage 6.5..9.0 in 0.1 steps, signal -70..-100,
        // latency 20..70.
        simulatedBattery = (40..90).random()
        simulatedVoltage = 6.5 + (0..25).random() / 10.0
        simulatedSignalStrength = -(70 + (0..30).random())
        simulatedLatency = 20 + (0..50).random()
    }

    private fun startSimulatedDataUpdate() {
        dataUpdateTimer = object : Runnable {
            override fun run() {
                if (!isDriving) return
                // Battery drops 0..2 per tick, never below 5, and voltage follows it linearly,
                // e.g. battery 40 gives 6.0 + 0.4 * 2.5 = 7.0.
                simulatedBattery = (simulatedBattery - (0..2).random()).coerceAtLeast(5)
                simulatedVoltage = 6.0 + (simulatedBattery / 100.0) * 2.5
                // Signal and latency drift randomly each tick, clamped to -100..-60 and 10..100.
                simulatedSignalStrength = (simulatedSignalStrength + (-5..5).random()).coerceIn(-100, -60)
                simulatedLatency = (simulatedLatency + (-10..10).random()).coerceIn(10, 100)
                runOnUiThread { updateSimulatedDataUI() }
                // Ticks every 2000 ms until the drive ends or onDestroy removes it.
                handler.postDelayed(this, 2000)
            }
        }
        dataUpdateTimer?.let { handler.postDelayed(it, 2000) }
    }

    private fun updateSimulatedDataUI() {
        binding.batteryText?.text = "$simulatedBattery%"
        binding.batteryText?.setTextColor(
            when {
                // Thresholds are checked from high to low, so each battery value gets exactly one
                // color.
                simulatedBattery >= Config.BATTERY_MEDIUM_THRESHOLD -> getColor(R.color.status_online)
                simulatedBattery >= Config.BATTERY_LOW_THRESHOLD -> getColor(R.color.status_connecting)
                else -> getColor(R.color.status_offline)
            }
        )
        binding.batteryVoltage?.text = "%.1fV".format(simulatedVoltage)
    }
}

/** The drive status poll keeps the server's balance for the countdown and ends a drive that the server says is over. */
internal fun driveStatusCallback(activity: MainActivity) = object : ApiCallback<String> {
    override fun onSuccess(data: String) {
        val status = parseJson(data)?.optJSONObject("data") ?: return
        if (status.has("balance")) activity.prefs.balance = status.optInt("balance")
        // is_driving defaults to true, so only an explicit false ends the drive; the reason falls
        // back to the drive_ended string.
        if (!status.optBoolean("is_driving", true)) {
            activity.onDriveEnded(status.optString("reason", activity.getString(R.string.drive_ended)))
        }
    }

    // Poll errors are ignored; the next scheduled poll tries again.
    override fun onError(message: String, code: Int) {}
}
