/*
 * Shows a non-cancelable dialog that steps through six connection stages on a fixed timer and then
 * closes itself. The stage texts and the signal, latency, battery and voltage figures come from a
 * fixed list and from Random; nothing here opens a network connection. The companion's show sets
 * the car fields and a dismiss listener before showing the dialog. onCreate inflates the views and
 * schedules every stage on one main-thread Handler. Any dismissal clears that Handler and calls
 * the caller's callback.
 */
package com.dalritia

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.dalritia.databinding.DialogConnectingBinding
import java.util.Random

/**
 * 4G连接状态对话框 - 连接动画
 * 显示连接过程的各个阶段，模拟真实的4G网络连接
 */
class ConnectingDialog(context: Context) : Dialog(context) {

    /**
     * Assigned in onCreate; every step method reads it, so steps must only run after inflation
     * succeeds.
     */
    private lateinit var binding: DialogConnectingBinding
    /**
     * Tied to the main looper so posted steps update views on the UI thread; dismiss clears every
     * callback it holds.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val random = Random()
    
    /**
     * Index into steps, set from 0 to 5 by step1 to step6.
     */
    private var currentStep = 0
    private val steps = listOf(
        "正在连接4G网络...",
        "正在验证车辆信息...",
        "正在建立MQTT连接...",
        "正在订阅车辆主题...",
        "正在同步车辆状态...",
        "连接成功！"
    )
    
    /**
     * Filled in by show before onCreate runs; of these, only carName is read, in step2.
     */
    private var carId = 0
    private var carName = ""
    private var carKey = ""
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        try {
            android.util.Log.d("ConnectingDialog", "onCreate: 开始初始化")
            
            // 必须在setContentView之前调用
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            android.util.Log.d("ConnectingDialog", "onCreate: 设置无标题成功")
            
            binding = DialogConnectingBinding.inflate(layoutInflater)
            setContentView(binding.root)
            android.util.Log.d("ConnectingDialog", "onCreate: ViewBinding 初始化成功")
            
            // 设置对话框属性
            window?.apply {
                // Width is 85% of the screen width, truncated; for example, 1080 px gives 918 px.
                setLayout(
                    (context.resources.displayMetrics.widthPixels * 0.85).toInt(),
                    WindowManager.LayoutParams.WRAP_CONTENT
                )
                setBackgroundDrawableResource(android.R.color.transparent)
            }
            
            // Back presses and outside touches cannot close the dialog, so only the timed dismiss
            // or the failure path below ends it.
            setCancelable(false)
            
            // 开始连接动画
            startConnectionSimulation()
            
            android.util.Log.d("ConnectingDialog", "onCreate: 连接模拟已启动")
        } catch (e: Exception) {
            android.util.Log.e("ConnectingDialog", "onCreate: 初始化失败 - ${e.message}", e)
            e.printStackTrace()
            android.widget.Toast.makeText(context, "对话框初始化失败: ${e.message}", android.widget.Toast.LENGTH_SHORT).show()
            // This dismissal still fires the onConnected listener set in show.
            dismiss()
        }
    }
    
    /**
     * 开始连接模拟
     */
    private fun startConnectionSimulation() {
        // 重置步骤
        currentStep = 0
        // Shows the first label at once, before the 800 ms step, at 1 * 100 / 6 = 16%.
        updateStep()
        
        // 步骤1: 正在连接4G网络 (800ms)
        handler.postDelayed({ 
            // All six steps are posted together with delays counted from this call, 800 ms apart,
            // rather than each step scheduling the next.
            step1()
        }, 800)
        
        // 步骤2: 正在验证车辆信息 (1600ms)
        handler.postDelayed({ 
            step2()
        }, 1600)
        
        // 步骤3: 正在建立MQTT连接 (2400ms)
        handler.postDelayed({ 
            step3()
        }, 2400)
        
        // 步骤4: 正在订阅车辆主题 (3200ms)
        handler.postDelayed({ 
            step4()
        }, 3200)
        
        // 步骤5: 正在同步车辆状态 (4000ms)
        handler.postDelayed({ 
            step5()
        }, 4000)
        
        // 步骤6: 连接成功 (4800ms)
        handler.postDelayed({ 
            step6()
        }, 4800)
    }
    
    /**
     * 更新当前步骤
     */
    private fun updateStep() {
        // Step N shows label N - 1 of the list, so step6 shows the success label at 100%.
        if (currentStep < steps.size) {
            binding.tvStepText.text = steps[currentStep]
            // Integer division: index 0 gives 16, index 2 gives 50, and index 5 gives 600 / 6 =
            // 100.
            binding.progressBar.progress = (currentStep + 1) * 100 / steps.size
        }
    }
    
    /**
     * 步骤1: 正在连接4G网络
     */
    private fun step1() {
        currentStep = 0
        updateStep()
        
        // 显示信号强度
        val signalStrength = random.nextInt(30) + 70
        // nextInt(30) + 70 yields 70 to 99.
        binding.tvSignalStrength.text = "信号强度: ${signalStrength}dBm"
        binding.tvSignalStrength.visibility = View.VISIBLE
    }
    
    /**
     * 步骤2: 正在验证车辆信息
     */
    private fun step2() {
        currentStep = 1
        updateStep()
        
        // 显示车辆信息
        binding.tvCarInfo.text = "车辆: $carName"
        binding.tvCarInfo.visibility = View.VISIBLE
    }
    
    /**
     * 步骤3: 正在建立MQTT连接
     */
    private fun step3() {
        currentStep = 2
        updateStep()
        
        // 显示延迟
        val latency = random.nextInt(50) + 20
        // nextInt(50) + 20 yields 20 to 69 ms.
        binding.tvLatency.text = "网络延迟: ${latency}ms"
        binding.tvLatency.visibility = View.VISIBLE
    }
    
    /**
     * 步骤4: 正在订阅车辆主题
     */
    private fun step4() {
        currentStep = 3
        updateStep()
        
        // 显示MQTT状态
        binding.tvMqttInfo.text = "MQTT: 已连接"
        binding.tvMqttInfo.visibility = View.VISIBLE
    }
    
    /**
     * 步骤5: 正在同步车辆状态
     */
    private fun step5() {
        currentStep = 4
        updateStep()
        
        // 显示车辆状态
        val battery = random.nextInt(60) + 20
        // Battery is 20 to 79; voltage is 6.5 to 8.4 in 0.1 steps, for example nextInt result 7
        // gives 7.2.
        val voltage = (random.nextInt(20) / 10.0 + 6.5)
        binding.tvBatteryVoltage.text = "电量: ${battery}% | 电压: ${String.format("%.1f", voltage)}V"
        binding.tvBatteryVoltage.visibility = View.VISIBLE
    }
    
    /**
     * 步骤6: 连接成功
     */
    private fun step6() {
        currentStep = 5
        updateStep()
        
        // 显示成功消息
        binding.tvSuccessMessage.text = "✓ 4G远程遥控已连接"
        binding.tvSuccessMessage.visibility = View.VISIBLE
        binding.tvSuccessMessage.setTextColor(context.getColor(R.color.status_online))
        
        // 自动关闭对话框
        handler.postDelayed({ 
            // Closes 1000 ms after step6, about 5800 ms after the simulation starts.
            dismiss()
        }, 1000)
    }
    
    override fun dismiss() {
        // Drops any pending steps and the auto-close so they do not touch the views after the
        // dialog is gone.
        handler.removeCallbacksAndMessages(null)
        super.dismiss()
    }
    
    companion object {
        /**
         * The fields must be set before dialog.show(). onConnected runs on any dismissal,
         * including the failed-onCreate path, not only after step6.
         */
        fun show(context: Context, carId: Int, carName: String, carKey: String, onConnected: () -> Unit) {
            val dialog = ConnectingDialog(context)
            dialog.carId = carId
            dialog.carName = carName
            dialog.carKey = carKey
            dialog.setOnDismissListener {
                onConnected()
            }
            dialog.show()
        }
    }
}
