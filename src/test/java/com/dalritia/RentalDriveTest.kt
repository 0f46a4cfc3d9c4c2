/*
 * Robolectric tests for renting a car and for MainActivity, the remote-control screen, run against
 * TestApp.backend and a local MQTT broker. A second MQTT client, peer, plays car 3: it publishes
 * heartbeats and stores every payload sent to car/3/control in commands. remoteControl seeds an
 * open drive on car 3, opens the screen and waits for its link. tearDown destroys the screen,
 * closes that drive and marks the car idle again so the next test finds it free. Backend lists and
 * fields are read and written only inside synchronized(backend).
 */
package com.dalritia

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.dalritia.stubs.StandInBackend
import org.eclipse.paho.client.mqttv3.MqttClient
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class RentalDriveTest {

    /**
     * A getter, so every access reads the current TestApp.backend.
     */
    private val backend get() = TestApp.backend
    /**
     * JUnit makes a fresh instance per test, so each test gets its own peer connection, closed in
     * tearDown.
     */
    private val peer: MqttClient = TestApp.mqttPeer()
    /**
     * Paho delivers messages on its own thread while the test thread reads the list, hence the
     * synchronized wrapper.
     */
    private val commands: MutableList<String> = Collections.synchronizedList(mutableListOf())
    /**
     * Null unless the test built a control screen, so tearDown only destroys what exists.
     */
    private var screen: ActivityController<MainActivity>? = null
    private var rental: StandInBackend.Drive? = null

    @After
    fun tearDown() {
        // The screen is destroyed and its posted work drained before the drive is closed, so no
        // tick or sync acts on the drive afterwards.
        screen?.destroy()
        shadowOf(Looper.getMainLooper()).idle()
        synchronized(backend) {
            // A drive the app left open is ended at its own start time. The car goes back to
            // "idle" either way. first throws if the car id is missing.
            rental?.let { if (it.end == null) it.end = it.start; backend.cars.first { c -> c.id == it.carId }.status = "idle" }
        }
        // Paho's close requires a disconnected client, so the order matters.
        peer.disconnect()
        peer.close()
    }

    /** A rented car 3 for the seeded user, and its remote-control screen linked to the broker. */
    private fun remoteControl(balance: Int = 100): MainActivity {
        val prefs = TestApp.mqtt(TestApp.signIn())
        // The balance is written before the screen opens, so its first countdown uses it.
        prefs.balance = balance
        synchronized(backend) {
            // An open 600 s drive starting now. Offsetting the id by the list size (905 when five
            // drives exist) keeps it different from earlier seeded ids.
            rental = StandInBackend.Drive(900 + backend.drives.size, 1, 3, System.currentTimeMillis(), limitSec = 600)
            backend.drives += rental!!
            backend.cars.first { it.id == 3 }.status = "rented"
        }
        // Subscribing before the screen starts means no command it publishes is missed.
        peer.subscribe("car/3/control") { _, message -> commands += String(message.payload) }
        val intent = Intent(Intent.ACTION_MAIN).setClassName("com.dalritia", MainActivity::class.java.name)
            .putExtra("car_id", "3").putExtra("car_name", "雷霆三号")
        screen = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        val activity = screen!!.get()
        // Connecting to the broker can be slow, so this waits up to 10 s for the connected status.
        TestApp.waitUntil(10_000) { text(activity, R.id.car_status_text) == "已连接" }
        // Runs main-looper work posted up to 100 ms after connecting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return activity
    }

    private fun text(activity: MainActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Beats until the screen shows it: a link that has just connected may not have subscribed yet. */
    private fun heartbeat(activity: MainActivity) {
        TestApp.waitUntil {
            // Publishes again on every poll. QoS 0 without retain means a beat sent before the
            // screen subscribed is simply lost.
            peer.publish("car/3/heartbeat", "v=7.8|p=80".toByteArray(), 0, false)
            text(activity, R.id.battery_text) == "80%"
        }
    }

    private fun touch(view: View, action: Int, xFraction: Float, yFraction: Float) {
        val now = SystemClock.uptimeMillis()
        // Coordinates are fractions of the view's size. A 400 px wide view with xFraction 0.52
        // gets x = 208.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.width * xFraction, view.height * yFraction, 0))
    }

    @Test
    fun rentingAnIdleCarOpensItsRemoteControl() {
        val prefs = TestApp.signIn("13900000001")
        // Read before renting, so the 50-point charge can be checked as a difference.
        val balanceBefore = synchronized(backend) { backend.users.first { it.id == 2 }.balance }
        val activity = Robolectric.buildActivity(RentalActivity::class.java).setup().get()
        val cars = activity.findViewById<ViewGroup>(R.id.car_list)
        // Renting needs both a car and the three packages listed.
        TestApp.waitUntil { cars.childCount > 0 && activity.findViewById<ViewGroup>(R.id.package_list).childCount == 3 }
        val car = cars.getChildAt(0)
        car.performClick()
        activity.findViewById<View>(R.id.btn_rent).performClick()
        TestApp.waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component?.className)
        assertEquals(car.tag.toString(), intent.getStringExtra("car_id"))
        synchronized(backend) {
            // The rental the app just made is the newest open 600 s drive of user 2. Storing it
            // lets tearDown free the car.
            rental = backend.drives.last { it.userId == 2 && it.end == null && it.limitSec == 600L }
            assertEquals("rented", backend.cars.first { it.id == rental!!.carId }.status)
            assertEquals(balanceBefore - 50, backend.users.first { it.id == 2 }.balance)
        }
        assertTrue(prefs.token.isNotEmpty())
    }

    @Test
    fun refusedRentalGivesTheButtonBack() {
        // Ten points is below the 50 a rental costs, so the backend refuses.
        TestApp.newUser(balance = 10)
        val activity = Robolectric.buildActivity(RentalActivity::class.java).setup().get()
        val cars = activity.findViewById<ViewGroup>(R.id.car_list)
        TestApp.waitUntil { cars.childCount > 0 && activity.findViewById<ViewGroup>(R.id.package_list).childCount == 3 }
        cars.getChildAt(0).performClick()
        val rent = activity.findViewById<TextView>(R.id.btn_rent)
        rent.performClick()
        TestApp.waitUntil { ShadowToast.getTextOfLatestToast() == "灵点不足，需要50灵点" }
        // After the refusal the button is enabled again with its label restored, and no screen is
        // opened.
        assertTrue(rent.isEnabled)
        assertEquals("确认租车", rent.text.toString())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun heartbeatStartsTheDriveAndPedalsPublishAndBackHomeStops() {
        val activity = remoteControl()
        // The broker's address typed into the settings panel is used and saved.
        activity.findViewById<View>(R.id.btn_settings).performClick()
        activity.findViewById<EditText>(R.id.et_port).setText(TestApp.brokerPort.toString())
        activity.findViewById<View>(R.id.btn_connect).performClick()
        // Two successful connections are logged: the first link and the one rebuilt with the typed
        // port.
        TestApp.waitUntil(10_000) { ShadowLog.getLogsForTag("MqttManager").count { it.msg.startsWith("连接成功") } == 2 }
        assertEquals(TestApp.brokerPort, PrefsManager(activity).mqttPort)
        heartbeat(activity)
        assertEquals("7.8V", text(activity, R.id.battery_voltage))
        assertEquals("车辆在线", text(activity, R.id.car_status_text))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        // With balance 100 the countdown shows 20:00, while balance 5 shows 1:00 in a later test.
        // Both fit 12 s per point, not the drive's 600 s limit.
        assertEquals("剩余 20分00秒", text(activity, R.id.tv_countdown))

        // Gas is pressed near the top of its bar and the wheel at its right edge, so the last
        // command is full-speed right.
        touch(activity.findViewById(R.id.gas_bar), MotionEvent.ACTION_DOWN, 0.5f, 0.1f)
        touch(activity.findViewById(R.id.steering_wheel), MotionEvent.ACTION_DOWN, 1f, 0.5f)
        TestApp.waitUntil { commands.size >= 2 }
        assertEquals("""{"cmd":"right","speed":1}""", commands.last())

        activity.findViewById<View>(R.id.btn_back_home).performClick()
        assertTrue(activity.isFinishing)
        // Back-home finishes the screen at once, while ending the drive on the backend happens
        // asynchronously, hence the wait.
        TestApp.waitUntil { synchronized(backend) { rental!!.end != null } }
    }

    @Test
    fun serverAddressFromTheSettingsPanelTakesEffectAtOnce() {
        val activity = remoteControl()
        val other = StandInBackend().start()
        try {
            // The second backend gets the same token for user 1 and its own open drive, so only
            // the endpoint differs.
            val moved = synchronized(other) {
                other.tokens[PrefsManager(activity).token] = 1
                StandInBackend.Drive(900, 1, 3, System.currentTimeMillis(), limitSec = 600).also { other.drives += it }
            }
            activity.findViewById<View>(R.id.btn_settings).performClick()
            activity.findViewById<EditText>(R.id.et_api_url).setText(other.url)
            activity.findViewById<View>(R.id.btn_connect).performClick()
            activity.findViewById<View>(R.id.btn_back_home).performClick()
            TestApp.waitUntil { synchronized(other) { moved.end != null } }
            // The drive on the first backend stays open, which shows the new address was used at
            // once.
            assertNull(synchronized(backend) { rental!!.end })
        } finally {
            other.stop()
        }
    }

    @Test
    fun reconnectReplacesTheEarlierLinkSoDisconnectEndsAll() {
        val activity = remoteControl()
        activity.findViewById<View>(R.id.btn_settings).performClick()
        activity.findViewById<View>(R.id.btn_connect).performClick()
        // Reconnecting with unchanged settings still yields a second successful connection.
        TestApp.waitUntil(10_000) { ShadowLog.getLogsForTag("MqttManager").count { it.msg.startsWith("连接成功") } == 2 }
        heartbeat(activity)
        activity.findViewById<View>(R.id.btn_disconnect).performClick()
        // If any earlier link were still subscribed, this beat would change the battery to 55%.
        peer.publish("car/3/heartbeat", "v=7.0|p=55".toByteArray(), 0, false)
        // Allows about 1 s for a stray delivery before asserting.
        repeat(50) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
        assertEquals("80%", text(activity, R.id.battery_text))
        assertEquals("未连接", text(activity, R.id.car_status_text))
    }

    @Test
    fun commandTableFollowsPedalsAndSteeringOutsideTheDeadZones() {
        val activity = remoteControl()
        val gas = activity.findViewById<View>(R.id.gas_bar)
        val brake = activity.findViewById<View>(R.id.brake_bar)
        val wheel = activity.findViewById<View>(R.id.steering_wheel)
        fun status() = text(activity, R.id.status_display)
        touch(gas, MotionEvent.ACTION_DOWN, 0.5f, 0.1f)
        assertEquals("前进", status())
        touch(wheel, MotionEvent.ACTION_DOWN, 0.52f, 0.5f)   // 0.04 of full lock: still straight
        assertEquals("前进", status())
        touch(wheel, MotionEvent.ACTION_MOVE, 0f, 0.5f)
        assertEquals("左前", status())
        touch(brake, MotionEvent.ACTION_DOWN, 0.5f, 0.1f)
        // Both pedals pressed yields "stop" whatever the wheel does.
        assertEquals("停车", status())                        // both pedals
        touch(gas, MotionEvent.ACTION_UP, 0.5f, 0.1f)
        assertEquals("左后", status())
        touch(wheel, MotionEvent.ACTION_UP, 0.5f, 0.5f)
        assertEquals("倒车", status())
        touch(brake, MotionEvent.ACTION_DOWN, 0.5f, 0.95f)   // 0.05 of the bar: released
        assertEquals("停车", status())
        // Each of the seven touches publishes one command, repeats included. A turn publishes only
        // "left" whether the car moves forward or back.
        TestApp.waitUntil { commands.size >= 7 }
        assertEquals(listOf("forward", "forward", "left", "stop", "left", "backward", "stop"),
            commands.map { JSONObject(it).getString("cmd") })
    }

    @Test
    fun countdownWarnsAtOneMinuteAndThirtySecondsAndEndsAtZero() {
        val activity = remoteControl(balance = 5)
        heartbeat(activity)
        val prefs = PrefsManager(activity)
        // Balance 5 gives 60 s, which already triggers the one-minute warning.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals("剩余 1分00秒", text(activity, R.id.tv_countdown))
        assertEquals("剩余驾驶时间不足1分钟", text(activity, R.id.warning_message))
        // The balance is changed in prefs while the screen runs, and the next one-second tick
        // picks it up. Two points give 24 s, under the 30 s threshold.
        prefs.balance = 2
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals("剩余驾驶时间不足30秒", text(activity, R.id.warning_message))
        // Zero points ends the drive on the next tick and shows the popup with the out-of-points
        // reason.
        prefs.balance = 0
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.drive_end_popup).visibility)
        assertEquals("积分已用完", text(activity, R.id.drive_end_reason))
    }

    @Test
    fun statusSyncThatSaysTheDriveIsOverEndsIt() {
        val activity = remoteControl()
        heartbeat(activity)
        // Only the backend learns the drive ended. The screen must find out through its periodic
        // status sync.
        synchronized(backend) { rental!!.end = System.currentTimeMillis() }
        // Five seconds of looper time lets the periodic sync fire. The following wait covers the
        // reply arriving off the main thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        TestApp.waitUntil { activity.findViewById<View>(R.id.drive_end_popup).visibility == View.VISIBLE }
        assertEquals("驾驶已结束", text(activity, R.id.drive_end_reason))
    }
}
