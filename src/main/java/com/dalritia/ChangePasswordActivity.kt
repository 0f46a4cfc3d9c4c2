/*
 * Lets a signed-in user change their password after confirming a code sent to their phone.
 * onCreate sets up the views and shows a masked copy of the stored phone. The get-code button asks
 * the server for a code and, once the server confirms, starts a countdown that blocks new
 * requests. The save button checks the input locally, then posts the phone, code and new password.
 * A confirmed change leads to a dialog that logs the user out and opens login in a new task.
 */
package com.dalritia

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.dalritia.network.ApiHelper
import com.dalritia.network.LoadingCallback
import com.dalritia.network.RetrofitClient
import com.dalritia.network.parseJson
import com.dalritia.utils.Config
import com.dalritia.utils.NetworkMonitor

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

class ChangePasswordActivity : AppCompatActivity() {

    private lateinit var prefs: PrefsManager
    private lateinit var tvPhone: TextView
    private lateinit var editVerifyCode: EditText
    private lateinit var editNewPassword: EditText
    private lateinit var editConfirmPassword: EditText
    private lateinit var btnGetCode: Button
    private lateinit var btnSave: Button
    
    /**
     * Kept so onDestroy can cancel a running countdown; it stays null until the server first
     * confirms a code was sent.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Set only after the server reports success, so a failed send leaves the button usable;
     * cleared again in the timer's onFinish.
     */
    private var isCountingDown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        
        prefs = PrefsManager(this)
        tvPhone = findViewById(R.id.tvPhone)
        editVerifyCode = findViewById(R.id.editVerifyCode)
        editNewPassword = findViewById(R.id.editNewPassword)
        editConfirmPassword = findViewById(R.id.editConfirmPassword)
        btnGetCode = findViewById(R.id.btnGetCode)
        btnSave = findViewById(R.id.btnSave)
        
        val phone = prefs.phone
        // At least 7 characters are needed so the first 3 and last 4 do not overlap; shorter
        // numbers leave tvPhone with its layout text. For example, "13812345678" becomes
        // "138****5678".
        if (phone.length >= 7) {
            val masked = phone.substring(0, 3) + "****" + phone.substring(phone.length - 4)
            tvPhone.text = masked
        }
        
        findViewById<ImageView>(R.id.btnBack).setOnClickListener { finish() }
        
        btnGetCode.setOnClickListener {
            // A second guard beside disabling the button, so taps during a countdown send nothing.
            if (!isCountingDown) {
                sendVerifyCode()
            }
        }
        
        btnSave.setOnClickListener { savePassword() }
    }

    private fun sendVerifyCode() {
        if (!NetworkMonitor.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.network_check), Toast.LENGTH_SHORT).show()
            return
        }

        val phone = prefs.phone
        // A number whose length differs from Config.PHONE_LENGTH is rejected before any request is
        // built.
        if (phone.isEmpty() || phone.length != Config.PHONE_LENGTH) {
            Toast.makeText(this, getString(R.string.error_phone_invalid), Toast.LENGTH_SHORT).show()
            return
        }

        val body = JSONObject().apply {
            put("phone", phone)
            put("type", "change_password")
        }

        val requestBody = body.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
        val call = RetrofitClient.apiService.sendVerifyCode(requestBody)

        // showLoading is false and both loading hooks are empty, so the screen does not change
        // while the request runs.
        ApiHelper.executeRequestWithLoading(call, showLoading = false, callback = object : LoadingCallback<String> {
            override fun onLoadingStart() {}
            override fun onLoadingEnd() {}
            override fun onSuccess(responseStr: String) {
                // A response that cannot be parsed, or that lacks a true "success", is dropped
                // silently: no toast and no countdown.
                val json = parseJson(responseStr) ?: return
                if (json.has("success") && json.getBoolean("success")) {
                    Toast.makeText(this@ChangePasswordActivity, 
                        getString(R.string.verification_code_sent), 
                        Toast.LENGTH_SHORT).show()
                    startCountDown()
                }
            }
            override fun onError(error: String, errorCode: Int) {
                runOnUiThread {
                    Toast.makeText(this@ChangePasswordActivity, error, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    private fun startCountDown() {
        isCountingDown = true
        btnGetCode.isEnabled = false
        
        // The total time is the configured seconds times 1000 ms. The label shows
        // millisUntilFinished / 1000, which truncates. With 60 s and 1000 ms ticks, the label
        // starts near 59 rather than 60.
        countDownTimer = object : CountDownTimer(Config.VERIFY_CODE_COUNTDOWN_SEC * 1000L, Config.VERIFY_CODE_TICK_INTERVAL_MS) {
            override fun onTick(millisUntilFinished: Long) {
                val seconds = millisUntilFinished / 1000
                btnGetCode.text = getString(R.string.resend_after_seconds, seconds)
            }
            
            // Restores the button and its original label so the user can request another code.
            override fun onFinish() {
                isCountingDown = false
                btnGetCode.isEnabled = true
                btnGetCode.text = getString(R.string.get_verification_code)
            }
        }.start()
    }

    private fun savePassword() {
        // Only the code is trimmed. Passwords are used exactly as typed, so spaces count toward
        // the minimum length and the match check.
        val verifyCode = editVerifyCode.text.toString().trim()
        val newPassword = editNewPassword.text.toString()
        val confirmPassword = editConfirmPassword.text.toString()
        
        if (verifyCode.isEmpty()) {
            Toast.makeText(this, getString(R.string.enter_verification_code), Toast.LENGTH_SHORT).show()
            return
        }
        // The checks run in order (code present, length, match), and the first one that fails
        // shows its toast and stops.
        if (newPassword.length < Config.PASSWORD_MIN_LENGTH) {
            Toast.makeText(this, getString(R.string.password_min_length), Toast.LENGTH_SHORT).show()
            return
        }
        if (newPassword != confirmPassword) {
            Toast.makeText(this, getString(R.string.password_not_match), Toast.LENGTH_SHORT).show()
            return
        }
        
        changePasswordViaApi(verifyCode, newPassword)
    }

    private fun changePasswordViaApi(verifyCode: String, newPassword: String) {
        // Disabled to block a second submit; onLoadingEnd enables it again and restores the label.
        btnSave.isEnabled = false
        btnSave.text = getString(R.string.saving)

        val phone = prefs.phone
        val body = JSONObject().apply {
            put("phone", phone)
            put("verify_code", verifyCode)
            put("new_password", newPassword)
        }

        val requestBody = body.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
        val call = RetrofitClient.apiService.changePassword(requestBody)

        ApiHelper.executeRequestWithLoading(call, showLoading = true, callback = object : LoadingCallback<String> {
            override fun onLoadingStart() {}
            // Resets the save button when the helper signals the end of loading, on the UI thread.
            override fun onLoadingEnd() {
                runOnUiThread {
                    btnSave.isEnabled = true
                    btnSave.text = getString(R.string.save_changes)
                }
            }
            override fun onSuccess(responseStr: String) {
                // As with sending the code, an unparseable response or a missing or false success
                // only restores the button and shows nothing.
                val json = parseJson(responseStr) ?: return
                if (json.has("success") && json.getBoolean("success")) {
                    runOnUiThread {
                        AlertDialog.Builder(this@ChangePasswordActivity)
                            .setTitle(getString(R.string.password_changed_success))
                            .setMessage(getString(R.string.password_changed_success))
                            .setPositiveButton(getString(R.string.confirm)) { _, _ ->
                                // Log out and redirect to login
                                prefs.logout()
                                // NEW_TASK with CLEAR_TASK empties the back stack, so Back from
                                // login cannot return to screens from the logged-out session.
                                val intent = Intent(this@ChangePasswordActivity, LoginActivity::class.java)
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                startActivity(intent)
                                finish()
                            }
                            .show()
                    }
                }
            }
            override fun onError(error: String, errorCode: Int) {
                runOnUiThread {
                    Toast.makeText(this@ChangePasswordActivity, error, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops further ticks or onFinish from touching the button after the activity
        // is destroyed.
        countDownTimer?.cancel()
    }
}
