/*
 * Stand-in for the cars, which are devices and are not rebuilt here. Connects to the MQTT broker,
 * publishes a heartbeat `v=<volts>|p=<percent>` for each given car every two seconds (the battery
 * drains slowly) on both topic forms the app's screens listen on, car/<carKey>/heartbeat (Home, the
 * spectator) and car/<id>/heartbeat (the remote-control screen), the key being the backend's
 * car_<id as two digits>; and prints every control message it receives, both the drive screen's
 * `<carKey>/control` and the remote-control screen's `car/<id>/control`.
 * Run on its own: StandInCar.main([host, port, carId...]).
 */
package com.dalritia.stubs

import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import java.util.Timer
import kotlin.concurrent.fixedRateTimer

class StandInCar(host: String, port: Int, private val carIds: List<Int>) {

    private val client = MqttClient("tcp://$host:$port", "standin_car_${System.nanoTime()}", MemoryPersistence())
    private val battery = carIds.associateWith { 90 }.toMutableMap()
    private var timer: Timer? = null

    fun start(): StandInCar = apply {
        client.connect(MqttConnectOptions().apply { isCleanSession = true })
        for (filter in listOf("+/control", "car/+/control")) {
            client.subscribe(filter) { topic, message -> println("[car stand-in] $topic ${String(message.payload)}") }
        }
        timer = fixedRateTimer("standin-car", daemon = true, period = 2000) { beat() }
    }

    private fun beat() {
        for (id in carIds) {
            val percent = battery.getValue(id)
            val volts = 6.0 + percent / 100.0 * 2.4
            for (topicKey in listOf("car_%02d".format(id), id.toString())) {
                client.publish("car/$topicKey/heartbeat", "v=%.1f|p=%d".format(volts, percent).toByteArray(), 0, false)
            }
            battery[id] = maxOf(5, percent - 1)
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
            val ids = args.drop(2).map { it.toInt() }.ifEmpty { (1..5).toList() }
            StandInCar(args.getOrElse(0) { "127.0.0.1" }, args.getOrElse(1) { "1883" }.toInt(), ids).start()
            println("Car stand-in publishing heartbeats for cars $ids")
        }
    }
}
