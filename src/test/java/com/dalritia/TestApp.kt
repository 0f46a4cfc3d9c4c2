package com.dalritia

import android.content.ComponentName
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import com.dalritia.network.RetrofitClient
import com.dalritia.stubs.StandInBackend
import org.eclipse.paho.android.service.MqttService
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.util.UUID

/** The host side of the tests: one stand-in backend for the whole run, and the app pointed at it. */
object TestApp {
    init {
        // On a device Retrofit hands its callbacks to the main thread; it decides so from this name.
        System.setProperty("java.vm.name", "Dalvik")
        // A device has its "AndroidKeyStore" provider from the start; Robolectric has none.
        java.security.Security.removeProvider(DeviceKeyStore.name)
        java.security.Security.addProvider(DeviceKeyStore)
    }

    /**
     * The device's keystore, played by the host: an in-memory "AndroidKeyStore" whose AES key
     * generator stores each key under the alias of its KeyGenParameterSpec, as the device does.
     */
    object DeviceKeyStore : java.security.Provider("AndroidKeyStore", "1.0", "device keystore stand-in") {
        private val secretKeys = java.util.concurrent.ConcurrentHashMap<String, java.security.Key>()
        init {
            put("KeyStore.AndroidKeyStore", Store::class.java.name)
            put("KeyGenerator.AES", Generator::class.java.name)
        }

        class Generator : javax.crypto.KeyGeneratorSpi() {
            private var alias = ""
            override fun engineInit(random: java.security.SecureRandom?) {}
            override fun engineInit(keysize: Int, random: java.security.SecureRandom?) {}
            override fun engineInit(params: java.security.spec.AlgorithmParameterSpec, random: java.security.SecureRandom?) {
                // KeyGenParameterSpec of whichever sandbox registered this provider last
                alias = params.javaClass.getMethod("getKeystoreAlias").invoke(params) as String
            }
            override fun engineGenerateKey(): javax.crypto.SecretKey =
                javax.crypto.KeyGenerator.getInstance("AES").generateKey().also { secretKeys[alias] = it }
        }

        class Store : java.security.KeyStoreSpi() {
            override fun engineLoad(stream: java.io.InputStream?, password: CharArray?) {}
            override fun engineGetKey(alias: String, password: CharArray?) = secretKeys[alias]
            override fun engineContainsAlias(alias: String) = secretKeys.containsKey(alias)
            override fun engineIsKeyEntry(alias: String) = secretKeys.containsKey(alias)
            override fun engineDeleteEntry(alias: String) { secretKeys.remove(alias) }
            override fun engineAliases(): java.util.Enumeration<String> = secretKeys.keys()
            override fun engineSize() = secretKeys.size
            override fun engineGetCertificateChain(alias: String): Array<java.security.cert.Certificate>? = null
            override fun engineGetCertificate(alias: String): java.security.cert.Certificate? = null
            override fun engineGetCreationDate(alias: String): java.util.Date? = null
            override fun engineIsCertificateEntry(alias: String) = false
            override fun engineGetCertificateAlias(cert: java.security.cert.Certificate): String? = null
            override fun engineSetKeyEntry(alias: String, key: java.security.Key, password: CharArray?,
                chain: Array<java.security.cert.Certificate>?) { secretKeys[alias] = key }
            override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<java.security.cert.Certificate>?) =
                throw UnsupportedOperationException()
            override fun engineSetCertificateEntry(alias: String, cert: java.security.cert.Certificate) =
                throw UnsupportedOperationException()
            override fun engineStore(stream: java.io.OutputStream, password: CharArray?) = throw UnsupportedOperationException()
        }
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

    /** Debian's mosquitto on 127.0.0.1, one for the whole run, stopped by its PID when the JVM ends. */
    val brokerPort: Int by lazy {
        val port = ServerSocket(0).use { it.localPort }
        val conf = File.createTempFile("mosquitto", ".conf").apply {
            writeText("listener $port 127.0.0.1\nallow_anonymous true\nlog_dest stdout\n")
            deleteOnExit()
        }
        val broker = ProcessBuilder("mosquitto", "-c", conf.path).redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
        Runtime.getRuntime().addShutdownHook(Thread { broker.destroy() })
        val end = System.currentTimeMillis() + 10_000
        while (runCatching { Socket("127.0.0.1", port).close() }.isFailure) {
            check(System.currentTimeMillis() < end) { "mosquitto did not start" }
            Thread.sleep(50)
        }
        port
    }

    /**
     * The device side of MQTT: the app's broker setting points at the test broker, and the test
     * plays the OS that binds Paho's MqttService.
     */
    fun mqtt(prefs: PrefsManager = prefs()): PrefsManager {
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(MqttService::class.java).create().startCommand(0, 1)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MqttService::class.java),
            service.get().onBind(Intent(app, MqttService::class.java)))
        return prefs.apply {
            mqttIp = "127.0.0.1"
            mqttPort = brokerPort
        }
    }

    /** A plain MQTT client on the test broker, as the car or an onlooker would use. */
    fun mqttPeer(): MqttClient =
        MqttClient("tcp://127.0.0.1:$brokerPort", "peer_${System.nanoTime()}", MemoryPersistence()).apply { connect() }

    /** A new account of its own for a test that changes what it holds, signed in. */
    fun newUser(balance: Int = 100): PrefsManager {
        val user = synchronized(backend) {
            val id = backend.users.maxOf { it.id } + 1
            StandInBackend.User(id, "1660000%04d".format(id), "123456", "车手$id", balance).also { backend.users += it }
        }
        return signIn(user.phone)
    }

    /** Presses a dialog's button, as the user would, and lets its handler run. */
    fun press(dialog: android.app.Dialog?, which: Int = android.content.DialogInterface.BUTTON_POSITIVE) {
        val button = (dialog as? android.app.AlertDialog)?.getButton(which)
            ?: (dialog as androidx.appcompat.app.AlertDialog).getButton(which)
        button.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs the main looper until the condition holds, as the device would while answers arrive. */
    fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            assertTrue("timed out waiting", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }
}
