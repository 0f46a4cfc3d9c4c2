/*
 * Checks that after TestApp.prefs() LoginActivity stays open and shows its welcome title, with the
 * submit button labelled for login and not registration.
 */
package com.dalritia

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LauncherTest {

    @Test
    fun launcherShowsLoginScreenWhenLoggedOut() {
        TestApp.prefs()
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertFalse(activity.isFinishing)
        assertEquals("欢迎登录", activity.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("登录", activity.findViewById<TextView>(R.id.btn_submit).text.toString())
    }
}
