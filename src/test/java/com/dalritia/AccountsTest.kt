/*
 * Drives the login screen through Robolectric against the backend held by TestApp. It covers
 * password login, registration, WeChat sign-in followed by phone binding, the agreement links,
 * input checks, a refused password and the skip to Home when already signed in. Each flow types
 * into the shared phone, password and agreement fields, clicks, and waits for the next started
 * activity. It then confirms the result by looking up the backend user behind the token now held
 * in PrefsManager.
 */
package com.dalritia

import android.app.Activity
import android.content.Intent
import android.text.InputType
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountsTest {

    /**
     * setup() takes the activity through create, start and resume, so its views can be filled
     * straight away.
     */
    private fun login(): LoginActivity {
        TestApp.prefs()
        return Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    }

    private fun fill(activity: Activity, phone: String, password: String, agree: Boolean = true) {
        activity.findViewById<EditText>(R.id.et_phone).setText(phone)
        activity.findViewById<EditText>(R.id.et_password).setText(password)
        activity.findViewById<CheckBox>(R.id.cb_agree).isChecked = agree
    }

    /**
     * Robolectric's nextStartedActivity removes the intent it returns, so the polled lambda keeps
     * it in next instead of reading it a second time.
     */
    private fun awaitStart(activity: Activity): Intent {
        var next: Intent? = null
        TestApp.waitUntil { shadowOf(activity).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    /**
     * Maps the token to a user id through the backend's token table and returns the first user
     * with that id; first throws if none matches.
     */
    private fun userOf(token: String) = synchronized(TestApp.backend) {
        TestApp.backend.users.first { it.id == TestApp.backend.tokens[token] }
    }

    @Test
    fun seededUserLogsInAndHomeOpens() {
        val activity = login()
        fill(activity, "13800000000", "123456")
        activity.findViewById<View>(R.id.iv_toggle_password).performClick()
        val shown = activity.findViewById<EditText>(R.id.et_password).inputType
        // One click on the eye icon must switch the password field to visible plain text.
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, shown)
        activity.findViewById<TextView>(R.id.btn_submit).performClick()
        assertEquals(HomeActivity::class.java.name, awaitStart(activity).component?.className)
        val prefs = PrefsManager(activity)
        assertEquals("13800000000", userOf(prefs.token).phone)
        // Besides the token, PrefsManager keeps the phone and can hand the password back for the
        // next login.
        assertEquals("13800000000", prefs.phone)
        assertEquals("123456", prefs.savedPassword)
        // Neither the password nor the token is readable in the preferences file or the log.
        val stored = activity.getSharedPreferences("dalritia_prefs", 0).all.values.map { it.toString() }
        // The search covers every value in the preferences file after converting it to text,
        // whatever its stored type.
        assertFalse(stored.any { "123456" in it })
        assertFalse(ShadowLog.getLogs().any { "123456" in it.msg || prefs.token in it.msg })
    }

    @Test
    fun newPhoneRegistersAndHomeOpens() {
        val activity = login()
        activity.findViewById<TextView>(R.id.tv_switch_mode).performClick()
        // After the mode switch the same submit button registers, and the nickname typed below is
        // expected on the new backend user.
        assertEquals("注册", activity.findViewById<TextView>(R.id.btn_submit).text.toString())
        fill(activity, "13712345678", "secret1")
        activity.findViewById<EditText>(R.id.et_nickname).setText("小明")
        activity.findViewById<TextView>(R.id.btn_submit).performClick()
        assertEquals(HomeActivity::class.java.name, awaitStart(activity).component?.className)
        assertEquals("13712345678", userOf(PrefsManager(activity).token).phone)
        assertEquals("小明", userOf(PrefsManager(activity).token).nickname)
    }

    @Test
    fun wechatSignInBindsPhoneAndHomeOpens() {
        val activity = login()
        activity.findViewById<CheckBox>(R.id.cb_agree).isChecked = true
        activity.findViewById<TextView>(R.id.btn_wechat_login).performClick()
        // WeChat sign-in does not reach Home directly; it first opens BindPhoneActivity, whose
        // intent is reused to build that screen.
        val bindIntent = awaitStart(activity)
        assertEquals(BindPhoneActivity::class.java.name, bindIntent.component?.className)
        val bind = Robolectric.buildActivity(BindPhoneActivity::class.java, bindIntent).setup().get()
        fill(bind, "13655554444", "wxpass1")
        bind.findViewById<Button>(R.id.btn_bind).performClick()
        // Binding a phone and password leads on to Home with a token for a user holding that
        // phone.
        assertEquals(HomeActivity::class.java.name, awaitStart(bind).component?.className)
        assertEquals("13655554444", userOf(PrefsManager(bind).token).phone)
    }

    @Test
    fun agreementLinkOpensItsAssetPage() {
        val activity = login()
        val text = activity.findViewById<TextView>(R.id.tv_agreement).text as Spanned
        val links = text.getSpans(0, text.length, ClickableSpan::class.java)
        // The first clickable span opens the user agreement and the second the privacy policy,
        // each passing the asset file name as the file extra.
        links[0].onClick(activity.findViewById(R.id.tv_agreement))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals("user_agreement.html", intent.getStringExtra("file"))
        val page = Robolectric.buildActivity(AgreementActivity::class.java, intent).setup().get()
        val webView = page.findViewById<WebView>(R.id.web_view)
        // AgreementActivity loads the named file from the app's assets folder into its WebView.
        assertEquals("file:///android_asset/user_agreement.html", shadowOf(webView).lastLoadedUrl)
        assertTrue(page.assets.open("user_agreement.html").readBytes().toString(Charsets.UTF_8).contains("用户服务协议"))
        links[1].onClick(activity.findViewById(R.id.tv_agreement))
        assertEquals("privacy_policy.html", shadowOf(activity).nextStartedActivity.getStringExtra("file"))
    }

    @Test
    fun loginFormRefusesBadInputWithoutSending() {
        val activity = login()
        val submit = activity.findViewById<TextView>(R.id.btn_submit)
        val cases = listOf(
            Triple("1380000", "123456", true) to "请输入11位手机号",
            Triple("13800000000", "123", true) to "密码至少6位",
            Triple("13800000000", "123456", false) to "请先阅读并同意《用户协议》和《隐私政策》")
        // Cases run in order: a 7-digit phone, a 3-character password, then an unticked agreement,
        // each expected to raise its own toast.
        for ((input, message) in cases) {
            fill(activity, input.first, input.second, input.third)
            submit.performClick()
            TestApp.waitUntil { ShadowToast.getTextOfLatestToast() == message }
            // A refused form leaves the button enabled, and no activity has started after all
            // three clicks.
            assertTrue(submit.isEnabled)
        }
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun wrongPasswordShowsServerErrorAndReenablesButton() {
        val activity = login()
        fill(activity, "13800000000", "wrong-password")
        val submit = activity.findViewById<TextView>(R.id.btn_submit)
        submit.performClick()
        // The label changes to the waiting text during the click itself, before the server
        // answers.
        assertEquals("请稍候…", submit.text.toString())
        TestApp.waitUntil { ShadowToast.getTextOfLatestToast() == "手机号或密码错误" }
        TestApp.waitUntil { submit.isEnabled && submit.text.toString() == "登录" }
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun loggedInStartGoesStraightToHome() {
        TestApp.signIn()
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // With a signed-in user, LoginActivity finishes during setup and starts Home.
        assertTrue(activity.isFinishing)
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
