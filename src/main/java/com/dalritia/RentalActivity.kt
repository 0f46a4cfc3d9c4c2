/*
 * Lets the user pick a rental package and an idle car, then starts a rental on the server and
 * hands off to MainActivity. onCreate fires the package and car requests through ApiHelper. Each
 * list inflates one row per JSON entry and stores the row's package key or car id in its view tag,
 * so a click can repaint which row is highlighted. The chosen key and id live in two fields. The
 * rent button checks both before startRental posts them with the stored bearer token. On success
 * the activity opens MainActivity with the car's identifiers and finishes itself.
 */
package com.dalritia

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dalritia.databinding.ActivityRentalBinding
import com.dalritia.network.ApiCallback
import com.dalritia.network.ApiHelper
import com.dalritia.network.LoadingCallback
import com.dalritia.network.RetrofitClient
import com.dalritia.network.parseJson
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * 选择套餐 + 选车
 */
class RentalActivity : AppCompatActivity() {

    private lateinit var binding: ActivityRentalBinding
    private lateinit var prefs: PrefsManager
    /**
     * Empty until a package is chosen. The first package row fills it automatically, so it stays
     * empty only when no package row was added.
     */
    private var selectedPackageKey = ""
    /**
     * 0 means no car is chosen, and the rent button rejects any id of 0 or below. Unlike packages,
     * no car is preselected, so the user must tap one.
     */
    private var selectedCarId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRentalBinding.inflate(layoutInflater)
        setContentView(binding.root)

        prefs = PrefsManager(this)

        binding.btnBack.setOnClickListener { finish() }
        binding.tvBalance.text = "余额: ${prefs.balance} 灵点"

        // The package is checked before the car, so a user who has chosen neither sees only the
        // package toast.
        binding.btnRent.setOnClickListener {
            if (selectedPackageKey.isEmpty()) {
                Toast.makeText(this, "请选择套餐", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (selectedCarId <= 0) {
                Toast.makeText(this, "请选择车辆", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            startRental()
        }

        // Both requests start without waiting on each other, and their callbacks may arrive in
        // either order.
        loadPackages()
        loadCars()
    }

    private fun loadPackages() {
        binding.packageList.removeAllViews()
        binding.tvLoading.visibility = View.VISIBLE
        binding.tvLoading.text = "加载.."

        val call = RetrofitClient.apiService.getRentalPackages()
        ApiHelper.executeRequest(call, callback = object : ApiCallback<String> {
            override fun onSuccess(responseStr: String) {
                // A body that fails to parse, or that lacks a true success flag, ends the callback
                // without touching any view.
                val json = parseJson(responseStr) ?: return
                if (!json.has("success") || !json.getBoolean("success")) return
                val data = json.optJSONArray("data")
                runOnUiThread {
                    binding.tvLoading.visibility = View.GONE
                    if (data != null && data.length() > 0) {
                        for (i in 0 until data.length()) {
                            val pkg = data.getJSONObject(i)
                            // Passing true only for index 0 makes the first package both selected
                            // and highlighted before any tap.
                            addPackageItem(pkg, i == 0)
                        }
                    } else {
                        binding.tvLoading.text = "暂无套餐"
                        binding.tvLoading.visibility = View.VISIBLE
                    }
                }
            }

            override fun onError(error: String, errorCode: Int) {
                runOnUiThread {
                    binding.tvLoading.visibility = View.GONE
                    binding.tvLoading.text = error
                    binding.tvLoading.visibility = View.VISIBLE
                }
            }
        })
    }

    private fun addPackageItem(pkg: JSONObject, isFirst: Boolean) {
        val inflater = LayoutInflater.from(this)
        // The row is inflated without attaching it, so its fields, tag and listener are set before
        // addView appends it.
        val item = inflater.inflate(R.layout.item_package, binding.packageList, false)

        val key = pkg.optString("key", "")
        val label = pkg.optString("label", "")
        val credits = pkg.optInt("credits", 0)
        val durationSec = pkg.optInt("duration_sec", 0)

        // refreshPackageSelection matches rows by this key. Two packages with the same key would
        // therefore highlight together.
        item.tag = key
        item.findViewById<TextView>(R.id.tv_pkg_name).text = label
        item.findViewById<TextView>(R.id.tv_pkg_price).text = "$credits 灵点"
        item.findViewById<TextView>(R.id.tv_pkg_duration).text = formatDuration(durationSec)

        if (isFirst) {
            selectedPackageKey = key
            item.setBackgroundResource(R.drawable.bg_speed_btn_active)
        } else {
            item.setBackgroundResource(R.drawable.bg_speed_btn)
        }

        item.setOnClickListener {
            selectedPackageKey = key
            refreshPackageSelection(key)
        }

        binding.packageList.addView(item)
    }

    /**
     * Repaints every row, giving the active background only to rows whose tag equals the key. The
     * tags are Strings, so == compares their contents.
     */
    private fun refreshPackageSelection(selectedKey: String) {
        for (i in 0 until binding.packageList.childCount) {
            val child = binding.packageList.getChildAt(i)
            child.setBackgroundResource(
                if (child.tag == selectedKey) R.drawable.bg_speed_btn_active else R.drawable.bg_speed_btn
            )
        }
    }

    private fun loadCars() {
        binding.carList.removeAllViews()
        val token = prefs.token
        // Without a token, no request is sent and only the login hint is shown.
        if (token.isEmpty()) {
            binding.tvCarHint.text = "请先登录"
            return
        }

        val call = RetrofitClient.apiService.getCars("Bearer $token")
        ApiHelper.executeRequest(call, "Bearer $token", object : ApiCallback<String> {
            override fun onSuccess(responseStr: String) {
                val json = parseJson(responseStr) ?: return
                if (!json.has("success") || !json.getBoolean("success")) return
                val cars = json.optJSONArray("data")
                runOnUiThread {
                    if (cars != null) {
                        var hasIdle = false
                        for (i in 0 until cars.length()) {
                            val car = cars.getJSONObject(i)
                            // A car with no status defaults to offline. Only cars whose status is
                            // exactly idle get a row.
                            val status = car.optString("status", "offline")
                            if (status == "idle") {
                                hasIdle = true
                                addCarItem(car)
                            }
                        }
                        // The hint is set when the array holds no idle car, including an empty
                        // array. A missing data array leaves the hint unchanged.
                        if (!hasIdle) {
                            binding.tvCarHint.text = "暂无空闲车辆"
                        }
                    }
                }
            }

            override fun onError(error: String, errorCode: Int) {
                runOnUiThread {
                    binding.tvCarHint.text = error
                }
            }
        })
    }

    private fun addCarItem(car: JSONObject) {
        val inflater = LayoutInflater.from(this)
        val item = inflater.inflate(R.layout.item_rental_car, binding.carList, false)

        val carId = car.optInt("id", 0)
        val name = car.optString("name", "遥控车")
        val battery = car.optInt("battery", 0)

        // The tag holds a boxed Int. highlightCar's == on Any? calls equals, so a tag of 5 matches
        // a carId of 5.
        item.tag = carId
        item.findViewById<TextView>(R.id.tv_car_name).text = name
        // A battery of 0, or a missing battery value, shows blank text instead of "0%".
        item.findViewById<TextView>(R.id.tv_car_battery).text = if (battery > 0) "电量 $battery%" else ""

        item.setOnClickListener {
            selectedCarId = carId
            highlightCar(carId)
        }

        binding.carList.addView(item)
    }

    private fun highlightCar(carId: Int) {
        for (i in 0 until binding.carList.childCount) {
            val child = binding.carList.getChildAt(i)
            child.setBackgroundResource(
                if (child.tag == carId) R.drawable.bg_speed_btn_active else R.drawable.bg_speed_btn
            )
        }
    }

    private fun startRental() {
        val token = prefs.token
        if (token.isEmpty()) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show()
            return
        }

        // Disabling the button blocks repeat submissions until onLoadingEnd enables it again and
        // restores its label.
        binding.btnRent.isEnabled = false
        binding.btnRent.text = "处理.."

        val body = JSONObject()
        // The body is a JSON object holding the numeric car id and the package key string chosen
        // above.
        body.put("car_id", selectedCarId)
        body.put("package_key", selectedPackageKey)

        val requestBody = body.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
        val call = RetrofitClient.apiService.startRental("Bearer $token", requestBody)
        ApiHelper.executeRequestWithLoading(call, "Bearer $token", true, object : LoadingCallback<String> {
            override fun onLoadingStart() {}

            override fun onLoadingEnd() {
                runOnUiThread {
                    binding.btnRent.isEnabled = true
                    binding.btnRent.text = "确认租车"
                }
            }

            override fun onSuccess(responseStr: String) {
                val json = parseJson(responseStr) ?: return
                // On a false success flag, the server's message is shown, with a generic failure
                // text as the fallback.
                if (!json.has("success") || !json.getBoolean("success")) {
                    Toast.makeText(this@RentalActivity, json.optString("message", "租车失败"), Toast.LENGTH_SHORT).show()
                    return
                }
                val msg = json.optString("message", "租车成功")
                val data = json.optJSONObject("data")
                // This is null when the response has no data object, and the car_name extra then
                // carries null.
                val carName = data?.optString("car_name", "遥控车")

                Toast.makeText(this@RentalActivity, msg, Toast.LENGTH_LONG).show()
                val intent = Intent(this@RentalActivity, MainActivity::class.java).apply {
                    putExtra("car_id", selectedCarId.toString())
                    // The id is zero-padded to two digits. For example, 7 becomes "car_07" and 12
                    // becomes "car_12", while 123 stays "car_123".
                    putExtra("car_key", "car_%02d".format(selectedCarId))
                    putExtra("car_name", carName)
                    putExtra("is_rental", true)
                }
                startActivity(intent)
                // Finishing removes this screen, so pressing back in MainActivity does not return
                // to package selection.
                finish()
            }

            override fun onError(error: String, errorCode: Int) {
                runOnUiThread {
                    Toast.makeText(this@RentalActivity, error, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Whole hours and leftover minutes are kept, and leftover seconds are dropped. For example,
     * 5400 gives h=1 and m=30, so "1小时30分钟". 7200 gives "2小时", and 45 gives h=0 and m=0, so "0分钟".
     */
    private fun formatDuration(sec: Int): String {
        val h = sec / 3600
        val m = (sec % 3600) / 60
        return when {
            h > 0 && m > 0 -> "${h}小时${m}分钟"
            h > 0 -> "${h}小时"
            else -> "${m}分钟"
        }
    }
}
