package com.dalritia

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import com.dalritia.network.RetrofitClient
import com.dalritia.stubs.StandInBackend
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.util.UUID

/** The host side of the tests: one stand-in backend for the whole run, and the app pointed at it. */
object TestApp {
    init {
        // On a device Retrofit hands its callbacks to the main thread; it decides so from this name.
        System.setProperty("java.vm.name", "Dalvik")
    }

    val backend: StandInBackend by lazy { StandInBackend().start() }

    /** The app's own settings, pointed at the stand-in backend, on a device with a mobile data link. */
    fun prefs(): PrefsManager {
        val app = RuntimeEnvironment.getApplication()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        // The launcher hands the setting to Retrofit before any request; screens opened directly
        // in a test stand for an app that was started through it.
        RetrofitClient.updateBaseUrl(backend.url)
        return PrefsManager(app).apply { serverUrl = backend.url }
    }

    /** A signed-in user as the login screen leaves it: token, user and saved password in prefs. */
    fun signIn(phone: String = "13800000000"): PrefsManager {
        val user = synchronized(backend) { backend.users.first { it.phone == phone } }
        val token = UUID.randomUUID().toString()
        synchronized(backend) { backend.tokens[token] = user.id }
        return prefs().apply {
            this.token = token
            saveUser(user.id.toLong(), user.phone, user.nickname, user.balance, user.password)
        }
    }

    /** Runs the main looper until the condition holds, as the device would while answers arrive. */
    fun waitUntil(timeoutMs: Long = 5000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            assertTrue("timed out waiting", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }
}
