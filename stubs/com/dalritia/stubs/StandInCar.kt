/*
 * Stand-in for the cars, which are devices and are not rebuilt here. Connects to the MQTT broker,
 * publishes a heartbeat `v=<volts>|p=<percent>` on car/<carKey>/heartbeat for each given car every
 * two seconds (the battery drains slowly), and prints every control message it receives, both the
 * drive screen's `<carKey>/control` and the remote-control screen's `car/<id>/control`.
 * Run on its own: StandInCar.main([host, port, carKey...]).
 */
package com.dalritia.stubs

import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import java.util.Timer
import kotlin.concurrent.fixedRateTimer

class StandInCar(host: String, port: Int, private val carKeys: List<String>) {

    private val client = MqttClient("tcp://$host:$port", "standin_car_${System.nanoTime()}", MemoryPersistence())
    private val battery = carKeys.associateWith { 90 }.toMutableMap()
    private var timer: Timer? = null

    fun start(): StandInCar = apply {
        client.connect(MqttConnectOptions().apply { isCleanSession = true })
        for (filter in listOf("+/control", "car/+/control")) {
            client.subscribe(filter) { topic, message -> println("[car stand-in] $topic ${String(message.payload)}") }
        }
        timer = fixedRateTimer("standin-car", daemon = true, period = 2000) { beat() }
    }

    private fun beat() {
        for (key in carKeys) {
            val percent = battery.getValue(key)
            val volts = 6.0 + percent / 100.0 * 2.4
            client.publish("car/$key/heartbeat", "v=%.1f|p=%d".format(volts, percent).toByteArray(), 0, false)
            battery[key] = maxOf(5, percent - 1)
        }
    }

    fun stop() {
        timer?.cancel()
        client.disconnect()
        client.close()
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val keys = args.drop(2).ifEmpty { (1..5).map { "car_%02d".format(it) } }
            StandInCar(args.getOrElse(0) { "127.0.0.1" }, args.getOrElse(1) { "1883" }.toInt(), keys).start()
            println("Car stand-in publishing heartbeats for $keys")
        }
    }
}
