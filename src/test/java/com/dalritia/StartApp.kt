package com.dalritia

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.dalritia.stubs.StandInCar
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The README's start command: the app under Robolectric, its host. Opens the launcher against the
 * stand-in backend, prints what the screen shows, logs in as the seeded user and prints Home, then
 * brings up the MQTT broker and the car stand-in and prints the spectator screen of a driven car.
 * Not part of the test suite (surefire runs it only when named).
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    private fun show(activity: Activity) {
        val lines = mutableListOf<String>()
        fun walk(view: View) {
            if (view.visibility != View.VISIBLE) return
            if (view is EditText) lines += "[${view.hint}] ${view.text}"
            else if (view is TextView && view.text.isNotBlank()) lines += view.text.toString()
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        println("\n===== ${activity.javaClass.simpleName} =====\n" + lines.joinToString("\n"))
    }

    @Test
    fun start() {
        println("Stand-in backend: ${TestApp.backend.url}")
        TestApp.prefs()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        show(login)
        login.findViewById<EditText>(R.id.et_phone).setText("13800000000")
        login.findViewById<EditText>(R.id.et_password).setText("123456")
        login.findViewById<CheckBox>(R.id.cb_agree).isChecked = true
        login.findViewById<TextView>(R.id.btn_submit).performClick()
        TestApp.waitUntil { login.isFinishing }
        val home = Robolectric.buildActivity(HomeActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        TestApp.waitUntil { home.findViewById<ViewGroup>(R.id.car_list_container).childCount > 0 }
        show(home)

        // The broker and the car stand-in; watch the car that is being driven.
        TestApp.mqtt()
        val car = StandInCar("127.0.0.1", TestApp.brokerPort, TestApp.backend.cars.map { it.id }).start()
        println("MQTT broker: 127.0.0.1:${TestApp.brokerPort}")
        val watch = Intent(Intent.ACTION_MAIN).setClassName("com.dalritia", SpectatorActivity::class.java.name)
            .putExtra("car_id", 2).putExtra("car_key", "car_02").putExtra("car_name", "疾风二号")
        val spectator = Robolectric.buildActivity(SpectatorActivity::class.java, watch).setup()
        TestApp.waitUntil(15_000) { spectator.get().findViewById<TextView>(R.id.tv_battery).text.endsWith("%") &&
            !spectator.get().findViewById<TextView>(R.id.tv_battery).text.contains("--") }
        show(spectator.get())
        spectator.destroy()
        car.stop()
    }
}
