/*
 * Runs the profile, settings, password change, credit and form screens against TestApp's backend,
 * checking both what each screen shows and what reaches the backend. Helpers read users, submitted
 * forms and toasts, and every backend read takes the backend lock. driver() creates a user with
 * one finished drive so the history screens have data. Submission tests compare the backend's form
 * lists before and after, refusal tests confirm that nothing new was sent, and one test points
 * RetrofitClient at a local HTTP server that always answers 500.
 */
package com.dalritia

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalritia.network.RetrofitClient
import com.dalritia.stubs.StandInBackend
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class ProfileFormsTest {

    private val backend get() = TestApp.backend

    /**
     * Looks the user up by the phone stored in PrefsManager, under the backend lock.
     */
    private fun user(prefs: PrefsManager) = synchronized(backend) { backend.users.first { it.phone == prefs.phone } }

    /**
     * Copies the submitted forms of one kind under the lock, or gives an empty list if none were
     * sent; the copy does not change as the backend adds more.
     */
    private fun forms(kind: String) = synchronized(backend) { backend.forms[kind].orEmpty().toList() }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun type(activity: Activity, id: Int, value: String) = activity.findViewById<EditText>(id).setText(value)

    /**
     * Polls until the latest toast carries exactly this message.
     */
    private fun toast(message: String) = TestApp.waitUntil { ShadowToast.getTextOfLatestToast() == message }

    /** A new user with one finished drive on car 1. */
    private fun driver(): PrefsManager {
        val prefs = TestApp.newUser()
        synchronized(backend) {
            val now = System.currentTimeMillis()
            // The id is 5000 plus the list size, e.g. 5003 after three drives; the drive started
            // ten minutes ago, ended five minutes ago and cost 25.
            backend.drives += StandInBackend.Drive(5000 + backend.drives.size, user(prefs).id, 1, now - 600_000, now - 300_000, 25)
        }
        return prefs
    }

    @Test
    fun profileShowsFiguresAndRecordsAndEditsTheNickname() {
        val prefs = driver()
        val activity = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        // Count and total come from that single drive: 1 drive and 25 credits.
        TestApp.waitUntil { text(activity, R.id.tv_drive_count) == "1 次" }
        assertEquals("25", text(activity, R.id.tv_total_credits))
        val records = activity.findViewById<ViewGroup>(R.id.record_list)
        TestApp.waitUntil { records.childCount == 1 }
        // The record names car 1 by its display name.
        assertEquals("闪电一号", records.getChildAt(0).findViewById<TextView>(R.id.tv_record_car).text.toString())

        activity.findViewById<View>(R.id.tv_nickname).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // The dialog's first EditText, found by searching its view tree, receives the new
        // nickname.
        dialog.window!!.decorView.editTexts().first().setText("赛道新星")
        // After TestApp.press on the dialog, the new name must reach the screen, the backend user
        // and PrefsManager.
        TestApp.press(dialog)
        TestApp.waitUntil { text(activity, R.id.tv_nickname) == "赛道新星" }
        assertEquals("赛道新星", user(prefs).nickname)
        assertEquals("赛道新星", prefs.nickname)
    }

    @Test
    fun settingsOpenChangePasswordAndLogOutToLogin() {
        val prefs = TestApp.signIn()
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        assertEquals("v1.0.0", text(activity, R.id.tvVersion))
        assertTrue(text(activity, R.id.tvCacheSize).endsWith("MB"))
        activity.findViewById<View>(R.id.itemAbout).performClick()
        val about = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text
        // The about dialog's message begins with a version line matching the v1.0.0 shown in the
        // list.
        assertTrue(about.startsWith("版本1.0.0\n"))
        activity.findViewById<View>(R.id.itemChangePassword).performClick()
        assertEquals(ChangePasswordActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        activity.findViewById<View>(R.id.itemLogout).performClick()
        // Confirming the logout dialog opens Login and leaves an empty token.
        TestApp.press(ShadowDialog.getLatestDialog())
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(prefs.token.isEmpty())
    }

    @Test
    fun smsCodeChangesThePasswordAndTheDialogLogsOut() {
        val prefs = TestApp.newUser()
        val account = user(prefs)
        val activity = Robolectric.buildActivity(ChangePasswordActivity::class.java).setup().get()
        // The phone is masked to its first three and last four digits, so 13800000000 would show
        // as 138****0000.
        assertEquals(prefs.phone.take(3) + "****" + prefs.phone.takeLast(4), text(activity, R.id.tvPhone))
        activity.findViewById<View>(R.id.btnGetCode).performClick()
        toast("验证码已发送")
        // Once a code is sent, the button shows a 60-second countdown.
        assertEquals("60秒后重发", text(activity, R.id.btnGetCode))
        // The issued code is read from the backend's table for this phone; getValue throws if none
        // was issued.
        val code = synchronized(backend) { backend.smsCodes.getValue(prefs.phone) }
        type(activity, R.id.editVerifyCode, code)
        type(activity, R.id.editNewPassword, "newpass1")
        type(activity, R.id.editConfirmPassword, "newpass1")
        activity.findViewById<View>(R.id.btnSave).performClick()
        TestApp.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        TestApp.press(ShadowDialog.getLatestDialog())
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        // account is the backend's user object fetched before the change, so its password field
        // shows the update.
        assertEquals("newpass1", account.password)
        // Saving also clears the token, read here through a new PrefsManager.
        assertTrue(PrefsManager(activity).token.isEmpty())
    }

    @Test
    fun creditRecordsShowAndFilterByTab() {
        val prefs = TestApp.newUser(balance = 70)
        // The ledger holds a recharge of 100 from a minute ago and a consumption of 30 now,
        // against a balance of 70.
        synchronized(backend) {
            val id = user(prefs).id
            backend.ledger += StandInBackend.Entry(id, "recharge", 100, "兑换码 TEST", System.currentTimeMillis() - 60_000)
            backend.ledger += StandInBackend.Entry(id, "consume", 30, "驾驶 闪电一号", System.currentTimeMillis())
        }
        val activity = Robolectric.buildActivity(BatteryActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        TestApp.waitUntil { list.adapter!!.itemCount == 2 }
        assertEquals("70", text(activity, R.id.tvBalance))
        // The consume tab narrows the list to the single consumption entry.
        activity.findViewById<View>(R.id.tabConsume).performClick()
        TestApp.waitUntil { list.adapter!!.itemCount == 1 }
        // RecyclerView attaches row views only during layout, so the list is measured and laid out
        // before its first child is read.
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        // Consumption amounts are shown with a minus sign.
        assertEquals("-30", list.getChildAt(0).findViewById<TextView>(R.id.tvAmount).text.toString())
        activity.findViewById<View>(R.id.btnRecharge).performClick()
        assertEquals(RechargeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun creditCodeRaisesTheBalanceOnceAndPackagesStayUnpaid() {
        val prefs = TestApp.newUser(balance = 20)
        val activity = Robolectric.buildActivity(RechargeActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.package50).performClick()
        // Picking a package and confirming its dialog only shows a toast; the backend balance
        // stays at 20.
        TestApp.press(ShadowDialog.getLatestDialog())
        assertEquals("在线支付功能开发中，请使用积分码兑换", ShadowToast.getTextOfLatestToast())
        assertEquals(20, user(prefs).balance)

        type(activity, R.id.editCreditCode, "WELCOME50")
        activity.findViewById<View>(R.id.btnRedeem).performClick()
        // Redeeming the code adds 50, so 20 becomes 70 on screen, in PrefsManager and in the
        // backend.
        TestApp.waitUntil { text(activity, R.id.tvBalance) == "70" }
        assertEquals(70, prefs.balance)
        assertEquals(70, user(prefs).balance)
        type(activity, R.id.editCreditCode, "WELCOME50")
        activity.findViewById<View>(R.id.btnRedeem).performClick()
        // A second use of the same code is refused and the balance stays at 70.
        toast("兑换码已被使用")
        assertEquals(70, user(prefs).balance)
    }

    @Test
    fun creditCodeAnsweredWithAServerErrorIsSentOnce() {
        val hits = AtomicInteger()
        // Port 0 lets the system choose a free port; every request is counted and answered with
        // status 500, and -1 means no response body.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { hits.incrementAndGet(); it.sendResponseHeaders(500, -1); it.close() }
            start()
        }
        try {
            TestApp.newUser()
            // From here on, requests through RetrofitClient go to this local server.
            RetrofitClient.updateBaseUrl("http://127.0.0.1:${server.address.port}")
            val activity = Robolectric.buildActivity(RechargeActivity::class.java).setup().get()
            type(activity, R.id.editCreditCode, "WELCOME50")
            activity.findViewById<View>(R.id.btnRedeem).performClick()
            toast("服务器错误")
            // A single hit shows that the 500 answer is not sent again.
            assertEquals(1, hits.get())
        } finally {
            // stop(0) shuts the server down without waiting for open exchanges.
            server.stop(0)
        }
    }

    @Test
    fun reservationIsSubmittedWithPickedDateAndTime() {
        TestApp.signIn()
        val before = forms("reservations").size
        val activity = Robolectric.buildActivity(ReservationActivity::class.java).setup().get()
        // Waits until the car spinner holds all five cars.
        TestApp.waitUntil { activity.findViewById<Spinner>(R.id.spinnerCar).adapter?.count == 5 }
        activity.findViewById<View>(R.id.editDate).performClick()
        // Each picker dialog is confirmed through TestApp.press without changing its preset value.
        TestApp.press(ShadowDialog.getLatestDialog())
        activity.findViewById<View>(R.id.editTime).performClick()
        TestApp.press(ShadowDialog.getLatestDialog())
        type(activity, R.id.editDuration, "30")
        activity.findViewById<View>(R.id.btnSubmit).performClick()
        toast("预约成功")
        assertTrue(activity.isFinishing)
        // Only forms added after the test began are examined, and exactly one is expected.
        val sent = forms("reservations").drop(before).single()
        assertEquals(30, sent.getInt("duration_minutes"))
        // The spinner is left on its default entry, which sends car 1.
        assertEquals(1, sent.getInt("car_id"))
        // The time is sent as year-month-day hour:minute, with the seconds fixed at 00.
        assertTrue(sent.getString("reservation_time").matches(Regex("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:00")))
    }

    @Test
    fun appealIsSubmittedWithTheChosenRecord() {
        val prefs = driver()
        val activity = Robolectric.buildActivity(AppealActivity::class.java).setup().get()
        val records = activity.findViewById<Spinner>(R.id.spinnerRecord)
        // With one drive on record the spinner holds two entries, and index 1 is chosen.
        TestApp.waitUntil { records.adapter?.count == 2 }
        records.setSelection(1)
        activity.findViewById<RadioButton>(R.id.radioDevice).isChecked = true
        type(activity, R.id.editDescription, "车辆在驾驶中突然失去响应")
        activity.findViewById<View>(R.id.btnSubmit).performClick()
        toast("申诉已提交，我们会尽快处理")
        val sent = forms("appeals").last()
        assertEquals("device", sent.getString("appeal_type"))
        assertEquals(user(prefs).id, sent.getInt("user_id"))
        // The sent record id is positive, as the added drive's id is.
        assertTrue(sent.getInt("record_id") > 0)
    }

    @Test
    fun feedbackIsSubmittedAndTheFormCleared() {
        TestApp.signIn()
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        activity.findViewById<RadioButton>(R.id.radioSuggestion).isChecked = true
        type(activity, R.id.editTitle, "希望增加夜间场")
        type(activity, R.id.editDescription, "晚上下班后也想开车")
        type(activity, R.id.editContactInfo, "wx:racer")
        activity.findViewById<View>(R.id.btnSubmit).performClick()
        toast("提交成功，我们会尽快处理")
        assertEquals("suggestion", forms("feedback").last().getString("feedback_type"))
        assertEquals("", text(activity, R.id.editTitle))
        // The radio group reports -1, Android's value for no checked button, once the form is
        // cleared.
        assertEquals(-1, activity.findViewById<android.widget.RadioGroup>(R.id.radioGroupFeedbackType).checkedRadioButtonId)
    }

    @Test
    fun businessApplicationIsSubmittedAndTheFormCleared() {
        TestApp.signIn()
        val activity = Robolectric.buildActivity(BusinessCooperationActivity::class.java).setup().get()
        type(activity, R.id.editCompanyName, "乐途科技")
        type(activity, R.id.editContactName, "王经理")
        type(activity, R.id.editContactPhone, "13512345678")
        type(activity, R.id.editContactEmail, "wang@example.com")
        activity.findViewById<View>(R.id.btnSubmit).performClick()
        toast("申请已提交，我们会尽快与您联系")
        val sent = forms("business").last()
        assertEquals("乐途科技", sent.getString("company_name"))
        // The cooperation type, which the test never sets, is sent as vehicle.
        assertEquals("vehicle", sent.getString("cooperation_type"))
        assertEquals("", text(activity, R.id.editCompanyName))
    }

    @Test
    fun formsRefuseBadInputWithoutSending() {
        TestApp.signIn()
        // Submitted forms of all four kinds are counted before and compared after, so any send
        // would show up.
        val sentBefore = listOf("feedback", "appeals", "business", "reservations").sumOf { forms(it).size }
        // Clicks submit and expects the given toast at once, without waiting, so each check runs
        // within the click.
        fun refuses(activity: Activity, message: String) {
            activity.findViewById<View>(R.id.btnSubmit).performClick()
            assertEquals(message, ShadowToast.getTextOfLatestToast())
        }
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        refuses(feedback, "请选择反馈类型")
        feedback.findViewById<RadioButton>(R.id.radioBug).isChecked = true
        refuses(feedback, "请输入反馈标题")
        type(feedback, R.id.editTitle, "闪退")
        refuses(feedback, "请输入详细描述")

        val appeal = Robolectric.buildActivity(AppealActivity::class.java).setup().get()
        refuses(appeal, "请选择申诉类型")
        appeal.findViewById<RadioButton>(R.id.radioBilling).isChecked = true
        refuses(appeal, "请输入申诉说明")
        type(appeal, R.id.editDescription, "扣费不对")
        // A description of four characters is below the ten-character minimum.
        refuses(appeal, "申诉说明至少10个字符")

        val business = Robolectric.buildActivity(BusinessCooperationActivity::class.java).setup().get()
        refuses(business, "请输入公司名称")
        type(business, R.id.editCompanyName, "乐途科技")
        type(business, R.id.editContactName, "王经理")
        // Ten digits are one short of a phone number.
        type(business, R.id.editContactPhone, "1351234567")
        refuses(business, "请输入正确的手机号码")
        type(business, R.id.editContactPhone, "13512345678")
        type(business, R.id.editContactEmail, "wang@")
        // An address with nothing after the @ is refused.
        refuses(business, "请输入正确的邮箱地址")

        val reservation = Robolectric.buildActivity(ReservationActivity::class.java).setup().get()
        TestApp.waitUntil { reservation.findViewById<Spinner>(R.id.spinnerCar).adapter?.count == 5 }
        refuses(reservation, "请选择预约日期")
        reservation.findViewById<View>(R.id.editDate).performClick()
        TestApp.press(ShadowDialog.getLatestDialog())
        reservation.findViewById<View>(R.id.editTime).performClick()
        TestApp.press(ShadowDialog.getLatestDialog())
        type(reservation, R.id.editDuration, "5")
        // Five minutes is below the ten-minute minimum.
        refuses(reservation, "预约时长至少10分钟")

        TestApp.waitUntil { true }
        assertEquals(sentBefore, listOf("feedback", "appeals", "business", "reservations").sumOf { forms(it).size })
    }

    @Test
    fun passwordMismatchAndOverlongNicknameAreRefused() {
        val prefs = TestApp.newUser()
        val change = Robolectric.buildActivity(ChangePasswordActivity::class.java).setup().get()
        type(change, R.id.editVerifyCode, "123456")
        type(change, R.id.editNewPassword, "newpass1")
        type(change, R.id.editConfirmPassword, "newpass2")
        change.findViewById<View>(R.id.btnSave).performClick()
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast())
        // The mismatch is caught before sending, so the seeded password 123456 is unchanged.
        assertEquals("123456", user(prefs).password)
        // A code the server refuses gives the save button back for another try.
        type(change, R.id.editConfirmPassword, "newpass1")
        change.findViewById<View>(R.id.btnSave).performClick()
        toast("验证码错误")
        assertTrue(change.findViewById<View>(R.id.btnSave).isEnabled)
        // The button's label goes back to the save_changes string.
        assertEquals(change.getString(R.string.save_changes), text(change, R.id.btnSave))
        assertEquals("123456", user(prefs).password)

        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        profile.findViewById<View>(R.id.tv_nickname).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // Twenty-one characters is one over the 1 to 20 limit.
        dialog.window!!.decorView.editTexts().first().setText("一".repeat(21))
        TestApp.press(dialog)
        assertEquals("昵称长度应为1-20个字符", ShadowToast.getTextOfLatestToast())
        assertEquals(prefs.nickname, user(prefs).nickname)
        // The refusal does not start any screen.
        assertNull(shadowOf(profile).nextStartedActivity)
    }

    /**
     * Collects every EditText in the tree depth-first, in child order; other leaf views add
     * nothing.
     */
    private fun View.editTexts(): List<EditText> =
        if (this is EditText) listOf(this)
        else if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).editTexts() }
        else emptyList()
}
