/*
 * Exercises the Home screen on the shared backend: car cards and their status refresh, banners,
 * the announcement dialog, driving, queueing, the recharge prompt, empty and failed lists, back to
 * exit, and the guide pager. Helpers sign in and wait for cards, find a card by its name, and
 * change a backend car's status for one block only. Tests that change backend state put it back,
 * either in finally or with explicit clean-up at their end. Timed behaviour is driven by idling
 * the main looper for set durations.
 */
package com.dalritia

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    private val backend get() = TestApp.backend

    /**
     * Signs in, optionally overrides the balance stored in PrefsManager without touching the
     * backend, then waits until at least one car card is drawn.
     */
    private fun home(balance: Int? = null): HomeActivity {
        val prefs = TestApp.signIn()
        if (balance != null) prefs.balance = balance
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        TestApp.waitUntil { cards(activity).childCount > 0 }
        return activity
    }

    private fun cards(activity: Activity) = activity.findViewById<ViewGroup>(R.id.car_list_container)

    /**
     * Finds the card by the text of its name view; first throws if no card carries that name.
     */
    private fun card(activity: Activity, name: String): View =
        (0 until cards(activity).childCount).map { cards(activity).getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_car_name).text == name }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * Sets a backend car's status while block runs and puts the earlier status back in finally,
     * even if block throws. Every access takes the backend lock.
     */
    private fun <T> withCar(id: Int, status: String, block: () -> T): T {
        val car = synchronized(backend) { backend.cars.first { it.id == id } }
        val before = car.status
        synchronized(backend) { car.status = status }
        try { return block() } finally { synchronized(backend) { car.status = before } }
    }

    @Test
    fun homeShowsCarsBannersAnnouncementAndRefreshesStatus() {
        val activity = home()
        assertEquals("乐玩车手", activity.findViewById<TextView>(R.id.tv_nickname).text.toString())
        assertEquals(5, cards(activity).childCount)
        val idle = card(activity, "闪电一号")
        assertEquals("在线车辆", text(idle, R.id.tv_car_status))
        assertEquals("驾驶", text(idle, R.id.btn_drive))
        assertEquals("排队", text(card(activity, "疾风二号"), R.id.btn_drive))
        assertEquals("离线", text(card(activity, "越野四号"), R.id.tv_car_status))
        assertFalse(card(activity, "巡航五号").findViewById<Button>(R.id.btn_drive).isEnabled)
        // The detail line counts cars by state, here three online and one driving.
        assertEquals("在线车辆 | 3辆 驾驶中 | 1辆", text(idle, R.id.tv_car_detail))
        TestApp.waitUntil { activity.findViewById<ViewGroup>(R.id.banner_indicators).childCount == 3 }
        TestApp.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val notice = ShadowDialog.getLatestDialog() as AlertDialog
        // The announcement dialog shows the second element of the backend's announcement pair as
        // its message.
        assertEquals(synchronized(backend) { backend.announcement!!.second },
            notice.findViewById<TextView>(android.R.id.message)!!.text.toString())
        withCar(1, "maintenance") {
            // Five seconds of main-looper time is enough for Home to poll statuses again and
            // update the card it already drew.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            TestApp.waitUntil { text(idle, R.id.tv_car_status) == "维护中" }
            assertEquals("不可用", text(idle, R.id.btn_drive))
        }
        // A car that comes online drives from its card, though it was drawn offline.
        withCar(4, "idle") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            val offroad = card(activity, "越野四号")
            TestApp.waitUntil { text(offroad, R.id.btn_drive) == "驾驶" }
            offroad.findViewById<Button>(R.id.btn_drive).performClick()
            assertTrue(ShadowDialog.getLatestDialog() is ConnectingDialog)
        }
    }

    @Test
    fun bannersLoadedAfterAQuickReturnTurnOnePagePerThreeSeconds() {
        TestApp.signIn()
        // The backend answers only once the user is back on Home.
        val screen = synchronized(backend) { Robolectric.buildActivity(HomeActivity::class.java).setup().pause().resume() }
        val pager = screen.get().findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.banner_viewpager)
        TestApp.waitUntil { pager.adapter != null }
        val first = pager.currentItem
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // Three seconds on the main looper move the banner on by exactly one page.
        assertEquals(first + 1, pager.currentItem)
        screen.pause().stop().destroy()
    }

    @Test
    fun idleCarDrivesThroughConnectingDialogOrAsksToRecharge() {
        val activity = home()
        card(activity, "闪电一号").findViewById<Button>(R.id.btn_drive).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is ConnectingDialog && dialog.isShowing)
        // Six seconds let the connecting dialog finish and launch DriveActivity with the car's
        // key.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        val drive = shadowOf(activity).nextStartedActivity
        assertEquals(DriveActivity::class.java.name, drive.component?.className)
        assertEquals("car_01", drive.getStringExtra("car_key"))

        // A stored balance of 5 is too low to drive, so the click asks first and the positive
        // answer opens RechargeActivity.
        val poor = home(balance = 5)
        card(poor, "闪电一号").findViewById<Button>(R.id.btn_drive).performClick()
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(RechargeActivity::class.java.name, shadowOf(poor).nextStartedActivity.component?.className)
    }

    @Test
    fun busyCarQueuesAndAFreedCarStartsDriving() {
        val activity = home()
        card(activity, "疾风二号").findViewById<Button>(R.id.btn_drive).performClick()
        TestApp.waitUntil { ShadowToast.getTextOfLatestToast()?.startsWith("已加入排队") == true }
        // Removes this test's queue entry for car 2 from the backend.
        synchronized(backend) { backend.queue.removeAll { it.carId == 2 } }

        // Car 3 is marked in use only while Home loads, so its card is drawn busy; by the time of
        // the click the backend reports it free again and the drive starts.
        val freed = withCar(3, "in_use") { home() }
        card(freed, "雷霆三号").findViewById<Button>(R.id.btn_drive).performClick()
        TestApp.waitUntil { shadowOf(freed).peekNextStartedActivity() != null }
        assertEquals(DriveActivity::class.java.name, shadowOf(freed).nextStartedActivity.component?.className)
        val drive = synchronized(backend) { backend.drives.last { it.carId == 3 && it.end == null } }
        // The open drive on car 3 is closed with end equal to start, and the car is set back to
        // idle.
        synchronized(backend) { drive.end = drive.start; backend.cars.first { it.id == 3 }.status = "idle" }
    }

    @Test
    fun emptyAndFailedCarListsShowTheirTexts() {
        // The car list is copied and emptied under the lock, then restored in finally.
        val saved = synchronized(backend) { backend.cars.toList().also { backend.cars.clear() } }
        try {
            TestApp.signIn()
            val empty = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
            val loading = empty.findViewById<TextView>(R.id.tv_loading)
            TestApp.waitUntil { loading.text.toString() == "暂无车辆数据" }
        } finally {
            synchronized(backend) { backend.cars.addAll(saved) }
        }
        // An unknown token makes the car list fail to load, and the loading view shows the error
        // after its prefix.
        TestApp.signIn().token = "unknown"
        val failed = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val loading = failed.findViewById<TextView>(R.id.tv_loading)
        TestApp.waitUntil { loading.text.toString() == "加载失败: 登录已过期，请重新登录" }
    }

    @Test
    fun secondBackPressWithinTwoSecondsClosesHome() {
        val activity = home()
        activity.onBackPressedDispatcher.onBackPressed()
        // The first back press only warns with a toast; the second, with no clock advance between
        // them, finishes the activity.
        assertFalse(activity.isFinishing)
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast())
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun guideStepsForwardAndBackAndTheLastStepEndsIt() {
        val prefs = TestApp.prefs()
        val activity = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        val next = activity.findViewById<Button>(R.id.btnNext)
        val previous = activity.findViewById<Button>(R.id.btnPrevious)
        val pager = activity.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.view_pager)
        // The guide starts on page 0 with Previous disabled, and each click moves one page: two
        // Nexts reach page 2, one Previous page 1, and three more Nexts the last page, 4.
        assertFalse(previous.isEnabled)
        next.performClick()
        next.performClick()
        assertEquals(2, pager.currentItem)
        previous.performClick()
        assertEquals(1, pager.currentItem)
        repeat(3) { next.performClick() }
        assertEquals(4, pager.currentItem)
        assertEquals("开始体验", next.text.toString())
        // The flag is false before the last click and true afterwards through a new PrefsManager.
        assertFalse(prefs.hasSeenGuide)
        next.performClick()
        assertTrue(activity.isFinishing)
        assertTrue(PrefsManager(activity).hasSeenGuide)
    }
}
