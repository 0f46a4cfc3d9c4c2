/*
 * Lets a signed-in user book a car: it fetches the car list into a spinner, collects a date, time,
 * duration and optional notes, checks them, and posts them as JSON to the reservation endpoint.
 * onCreate binds every view before it wires the pickers, starts the car request and sets the
 * submit listener, so each lateinit field is set before any listener or callback can read it. Car
 * names and ids sit in two parallel lists whose indices match the spinner positions, and
 * submitting reads the id at the selected position. Both requests send the saved token as a Bearer
 * header and show failures in a toast.
 */
package com.dalritia

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dalritia.network.ApiCallback
import com.dalritia.network.ApiHelper
import com.dalritia.network.LoadingCallback
import com.dalritia.network.RetrofitClient
import com.dalritia.network.parseJson
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class ReservationActivity : AppCompatActivity() {

    private lateinit var prefs: PrefsManager
    private lateinit var spinnerCar: Spinner
    private lateinit var editDate: EditText
    private lateinit var editTime: EditText
    private lateinit var editDuration: EditText
    private lateinit var editNotes: EditText
    private lateinit var btnSubmit: Button
    private lateinit var progressBar: ProgressBar

    /**
     * One Calendar backs both pickers, so each dialog opens at the last value chosen in either,
     * and picking a date keeps the hour and minute already set.
     */
    private val calendar = Calendar.getInstance()
    /**
     * The date and time strings are joined on submit with a trailing :00, giving the yyyy-MM-dd
     * HH:mm:ss shape.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.CHINA)

    /**
     * Parallel lists: carNames[i] is shown at spinner position i and carIds[i] is the id sent for
     * it, so both must be filled and cleared together.
     */
    private val carNames = mutableListOf<String>()
    private val carIds = mutableListOf<Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reservation)

        prefs = PrefsManager(this)
        initViews()
        setupDateTimePickers()
        loadCars()
        setupClickListeners()
    }

    private fun initViews() {
        spinnerCar = findViewById(R.id.spinnerCar)
        editDate = findViewById(R.id.editDate)
        editTime = findViewById(R.id.editTime)
        editDuration = findViewById(R.id.editDuration)
        editNotes = findViewById(R.id.editNotes)
        btnSubmit = findViewById(R.id.btnSubmit)
        progressBar = findViewById(R.id.progressBar)
        findViewById<ImageView>(R.id.btnBack).setOnClickListener { finish() }
    }

    private fun setupDateTimePickers() {
        editDate.setOnClickListener {
            // DatePickerDialog reports a zero-based month, the same convention Calendar.set uses,
            // so the value is stored without adjustment.
            DatePickerDialog(
                this,
                { _, year, month, day ->
                    calendar.set(year, month, day)
                    editDate.setText(dateFormat.format(calendar.time))
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            ).show()
        }

        editTime.setOnClickListener {
            // The final true argument makes the dialog a 24-hour clock, matching the HH pattern
            // used for the text.
            TimePickerDialog(
                this,
                { _, hour, minute ->
                    calendar.set(Calendar.HOUR_OF_DAY, hour)
                    calendar.set(Calendar.MINUTE, minute)
                    editTime.setText(timeFormat.format(calendar.time))
                },
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                true
            ).show()
        }
    }

    private fun loadCars() {
        val token = prefs.token
        val call = RetrofitClient.apiService.getCars("Bearer $token")
        ApiHelper.executeRequest(call, "Bearer $token", object : ApiCallback<String> {
            override fun onSuccess(responseStr: String) {
                // If parseJson yields null or the reply has no data array, the lists and spinner
                // stay as they were and no message is shown.
                val json = responseStr.parseJson() ?: return
                val cars = json.optJSONArray("data") ?: return
                // Clearing first keeps the lists from collecting duplicate entries if this runs
                // again.
                carNames.clear()
                carIds.clear()
                for (i in 0 until cars.length()) {
                    val car = cars.getJSONObject(i)
                    carNames.add(car.getString("name"))
                    carIds.add(car.getInt("id"))
                }
                // With an empty data array both lists end up empty, no adapter is set, and
                // submitReservation then stops at its first check.
                if (carNames.isNotEmpty()) {
                    val adapter = ArrayAdapter(this@ReservationActivity, android.R.layout.simple_spinner_item, carNames)
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    spinnerCar.adapter = adapter
                }
            }

            override fun onError(message: String, code: Int) {
                Toast.makeText(this@ReservationActivity, message, Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun setupClickListeners() {
        btnSubmit.setOnClickListener {
            submitReservation()
        }
    }

    private fun submitReservation() {
        // Guards the lookup below, since with no ids loaded there is no entry to read at the
        // selected position.
        if (carIds.isEmpty()) {
            Toast.makeText(this, "请先加载车辆列表", Toast.LENGTH_SHORT).show()
            return
        }
        val carId = carIds[spinnerCar.selectedItemPosition]
        val date = editDate.text.toString().trim()
        val time = editTime.text.toString().trim()
        val durationStr = editDuration.text.toString().trim()
        val notes = editNotes.text.toString().trim()

        if (date.isEmpty()) {
            Toast.makeText(this, "请选择预约日期", Toast.LENGTH_SHORT).show()
            return
        }
        if (time.isEmpty()) {
            Toast.makeText(this, "请选择预约时间", Toast.LENGTH_SHORT).show()
            return
        }
        if (durationStr.isEmpty()) {
            Toast.makeText(this, "请输入预约时长", Toast.LENGTH_SHORT).show()
            return
        }
        // toIntOrNull turns non-numbers into null, so "abc" and "9" are both rejected here while
        // "10" passes.
        val duration = durationStr.toIntOrNull()
        if (duration == null || duration < 10) {
            Toast.makeText(this, "预约时长至少10分钟", Toast.LENGTH_SHORT).show()
            return
        }

        // With a picked time of 14:05 this yields the date followed by 14:05:00; the seconds are
        // always zero.
        val reservationTime = "$date $time:00"

        val jsonBody = JSONObject().apply {
            put("car_id", carId)
            put("reservation_time", reservationTime)
            put("duration_minutes", duration)
            // Blank notes are left out of the body entirely rather than sent as an empty string.
            if (notes.isNotEmpty()) put("notes", notes)
        }

        val body = jsonBody.toString().toRequestBody("application/json; charset=utf-8".toMediaType())

        val token = prefs.token
        val call = RetrofitClient.apiService.submitReservation("Bearer $token", body)
        // The second parameter is left at its default value
        ApiHelper.executeRequestWithLoading(call, showLoading = true, callback = object : LoadingCallback<String> {
            // Between onLoadingStart and onLoadingEnd the submit button is disabled, so further
            // taps cannot start a second request while one is running.
            override fun onLoadingStart() {
                progressBar.visibility = View.VISIBLE
                btnSubmit.isEnabled = false
            }

            override fun onLoadingEnd() {
                progressBar.visibility = View.GONE
                btnSubmit.isEnabled = true
            }

            override fun onSuccess(responseStr: String) {
                val json = responseStr.parseJson() ?: return
                // A reply that says success false keeps the screen open and shows the reason.
                if (!json.optBoolean("success", true)) {
                    // A reply with no success field counts as success because of the true default;
                    // a failure with no message falls back to the generic text.
                    Toast.makeText(this@ReservationActivity, json.optString("message", "预约失败"), Toast.LENGTH_SHORT).show()
                    return
                }
                Toast.makeText(this@ReservationActivity, "预约成功", Toast.LENGTH_LONG).show()
                // Only a successful reservation closes the screen; every other path leaves the
                // form filled in for another try.
                finish()
            }

            override fun onError(message: String, code: Int) {
                // The code argument is not used; only the message reaches the user.
                Toast.makeText(this@ReservationActivity, message, Toast.LENGTH_SHORT).show()
            }
        })
    }
}
