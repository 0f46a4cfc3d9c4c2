/*
 * Runs the drive and spectator screens against an MQTT broker, with a peer client playing the car.
 * The peer subscribes to the car's control topic, collects each command payload as text and
 * publishes heartbeats. drive() signs in, sets up MQTT through TestApp, subscribes the peer and
 * builds DriveActivity for a car key. Tests wait until the screen's private client reports
 * connected before touching controls, then decode the last JSON command for its integer steering
 * and throttle.
 */
package com.dalritia

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.dalritia.view.VirtualJoystick
import org.eclipse.paho.android.service.MqttAndroidClient
import org.eclipse.paho.client.mqttv3.MqttClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class MqttTest {

    /**
     * Peer client standing on the car's side of the broker: it reads control commands and
     * publishes heartbeats.
     */
    private val peer: MqttClient = TestApp.mqttPeer()
    /**
     * Synchronized because MQTT callbacks append from the client's thread while the test reads
     * from its own.
     */
    private val received: MutableList<String> = Collections.synchronizedList(mutableListOf())
    private var screen: ActivityController<*>? = null

    /**
     * Destroys whichever screen the test built, idles the main looper so its teardown runs, then
     * disconnects and closes the peer.
     */
    @After
    fun tearDown() {
        screen?.destroy()
        shadowOf(Looper.getMainLooper()).idle()
        peer.disconnect()
        peer.close()
    }

    private fun drive(carKey: String = "car_01"): DriveActivity {
        TestApp.mqtt(TestApp.signIn())
        // Commands for a car arrive on the topic made of its key followed by /control.
        peer.subscribe("$carKey/control") { _, message -> received += String(message.payload) }
        val intent = Intent(Intent.ACTION_MAIN).setClassName("com.dalritia", DriveActivity::class.java.name)
            .putExtra("car_id", 1).putExtra("car_key", carKey).putExtra("car_name", "闪电一号")
        val controller = Robolectric.buildActivity(DriveActivity::class.java, intent).setup()
        screen = controller
        return controller.get()
    }

    private fun connected(activity: DriveActivity): Boolean {
        // Reads the activity's private mqttClient by reflection; a missing client counts as not
        // connected.
        val field = DriveActivity::class.java.getDeclaredField("mqttClient").apply { isAccessible = true }
        return (field.get(activity) as MqttAndroidClient?)?.isConnected == true
    }

    private fun touch(view: View, action: Int, x: Float = 0f, y: Float = 0f) {
        val now = SystemClock.uptimeMillis()
        // A single event at the given point whose down and event times are both now, with no
        // modifier keys.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
    }

    private fun lastCommand(): Pair<Int, Int> {
        val json = org.json.JSONObject(received.last())
        return json.getInt("steering") to json.getInt("throttle")
    }

    @Test
    fun spectatorShowsTheCarsHeartbeat() {
        TestApp.mqtt(TestApp.signIn())
        // Home's spectate button picks the first car in use.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.btn_spectate).performClick()
        TestApp.waitUntil { shadowOf(home).peekNextStartedActivity() != null }
        val intent = shadowOf(home).nextStartedActivity
        val controller = Robolectric.buildActivity(SpectatorActivity::class.java, intent).setup()
        screen = controller
        val activity = controller.get()
        assertEquals("疾风二号", activity.findViewById<TextView>(R.id.tv_car_name).text.toString())
        val battery = activity.findViewById<TextView>(R.id.tv_battery)
        // The car publishes its heartbeat retained, so it reaches the screen whenever it subscribes.
        peer.publish("car/car_02/heartbeat", "v=7.4|p=75".toByteArray(), 0, true)
        // Voltage and percentage are read from the v and p fields of the payload, so 7.4 becomes
        // 7.4V and 75 becomes 75%.
        TestApp.waitUntil(10_000) { battery.text.toString() == "75%" }
        assertEquals("7.4V", activity.findViewById<TextView>(R.id.tv_voltage).text.toString())
        assertEquals("车辆在线", activity.findViewById<TextView>(R.id.tv_car_status).text.toString())
        // An empty retained payload clears the broker's retained heartbeat, so later subscribers
        // do not receive it.
        peer.publish("car/car_02/heartbeat", ByteArray(0), 0, true)
    }

    @Test
    fun joystickAndGasPublishScaledSteeringAndThrottle() {
        val activity = drive()
        TestApp.waitUntil(10_000) { connected(activity) }
        activity.findViewById<Button>(R.id.btn_speed_mid).performClick()
        val joystick = activity.findViewById<VirtualJoystick>(R.id.joystick_steering)
        // Full right on the stick, then gas: mid gear scales both by 0.6.
        touch(joystick, MotionEvent.ACTION_DOWN, joystick.width.toFloat(), joystick.height / 2f)
        touch(activity.findViewById(R.id.btn_gas), MotionEvent.ACTION_DOWN)
        // Waits for at least the two commands caused by the two touches before reading the last
        // one.
        TestApp.waitUntil { received.size >= 2 }
        val (steering, throttle) = lastCommand()
        // Full scale is 100, so mid gear gives 0.6 × 100 = 60; steering also accepts 59 for a
        // touch placed on the stick's edge.
        assertTrue("steering $steering", steering in 59..60)
        assertEquals(60, throttle)
        assertEquals("油门", activity.findViewById<TextView>(R.id.tv_cmd_flash).text.toString())
    }

    @Test
    fun eachGearScalesTheThrottle() {
        val activity = drive()
        TestApp.waitUntil(10_000) { connected(activity) }
        val brake = activity.findViewById<View>(R.id.btn_brake)
        // Brake sends full reverse scaled by gear: 0.3, 0.6 and 1.0 of -100 give -30, -60 and
        // -100, and releasing it sends throttle 0.
        for ((button, expected) in listOf(R.id.btn_speed_low to -30, R.id.btn_speed_mid to -60, R.id.btn_speed_high to -100)) {
            activity.findViewById<Button>(button).performClick()
            val before = received.size
            touch(brake, MotionEvent.ACTION_DOWN)
            TestApp.waitUntil { received.size > before }
            assertEquals(expected, lastCommand().second)
            touch(brake, MotionEvent.ACTION_UP)
            TestApp.waitUntil { received.size > before + 1 }
            assertEquals(0, lastCommand().second)
        }
    }

    @Test
    fun commandsAreDroppedWhileNotConnectedAndTheCountdownClosesTheScreen() {
        val activity = drive()
        // Before the link is up, a pedal press is not queued for later.
        touch(activity.findViewById(R.id.btn_gas), MotionEvent.ACTION_DOWN)
        TestApp.waitUntil(10_000) { connected(activity) }
        // A short wait gives any command sent on connecting time to arrive before the list is
        // checked.
        Thread.sleep(300)
        assertTrue(received.isEmpty())
        // After 500 seconds the countdown still runs and reads 01:, and 120 seconds more end it,
        // so the time limit falls between those two points.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(500))
        assertFalse(activity.isFinishing)
        assertTrue(activity.findViewById<TextView>(R.id.tv_countdown).text.startsWith("01:"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120))
        assertTrue(activity.isFinishing)
    }
}
