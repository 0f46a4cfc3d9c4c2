@file:JvmName("ApiHelperKt")

package com.dalritia.network

import org.json.JSONObject

fun String.parseJson(): JSONObject? {
    return try {
        JSONObject(this)
    } catch (e: Exception) {
        null
    }
}

@JvmName("parseJsonString")
fun parseJson(json: String): JSONObject? = json.parseJson()
