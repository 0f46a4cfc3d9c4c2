/*
 * Checks that a Home screen holding a stale token, on coming back to the foreground, ends up with
 * a new token and shows the backend's balance in both the view and PrefsManager.
 */
package com.dalritia

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExpiredLoginTest {

    @Test
    fun expiredTokenLogsInAgainAndRepeatsTheBalanceRefresh() {
        val prefs = TestApp.signIn()
        prefs.token = "expired-token"
        prefs.balance = 0
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        // Coming back to Home refreshes the balance through ApiClient.
        controller.pause().resume()
        val balance = controller.get().findViewById<TextView>(R.id.tv_balance)
        // The expected figure is read from the backend user with the signed-in phone, so it does
        // not depend on any seeded value.
        val expected = synchronized(TestApp.backend) { TestApp.backend.users.first { it.phone == prefs.phone }.balance }
        TestApp.waitUntil { balance.text.toString() == "$expected 灵点" }
        assertNotEquals("expired-token", prefs.token)
        assertEquals(expected, prefs.balance)
    }
}
