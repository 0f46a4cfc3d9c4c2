/*
 * Lets a user who arrives with a WeChat token attach a phone number and password to that account,
 * then logs them in. onCreate reads the token from the launching intent and closes the screen if
 * it is missing, then wires up the back, password-visibility and bind buttons. bindPhone checks
 * the input locally, disables the button, and posts the phone and password as JSON with the token
 * as a bearer header. The callback either shows the server's error, or saves the returned token
 * and user through PrefsManager and opens HomeActivity.
 */
package com.dalritia

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dalritia.databinding.ActivityBindPhoneBinding
import com.dalritia.network.ApiHelper
import com.dalritia.network.LoadingCallback
import com.dalritia.network.RetrofitClient
import com.dalritia.utils.Config
import com.dalritia.utils.NetworkMonitor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class BindPhoneActivity : AppCompatActivity() {

    private lateinit var binding: ActivityBindPhoneBinding
    private lateinit var prefs: PrefsManager
    /**
     * Empty means the activity was started without a token; onCreate then finishes before
     * inflating the layout, so binding is never set and no click handler can run.
     */
    private var wechatToken = ""
    /**
     * Tracks which input type etPassword has; it starts false, matching the masked state the
     * toggle restores.
     */
    private var isPasswordVisible = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefs = PrefsManager(this)
        wechatToken = intent.getStringExtra("wechat_token") ?: ""

        if (wechatToken.isEmpty()) {
            Toast.makeText(this, "登录参数错误", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        binding = ActivityBindPhoneBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnBack.setOnClickListener { finish() }

        binding.ivTogglePassword.setOnClickListener {
            isPasswordVisible = !isPasswordVisible
            if (isPasswordVisible) {
                binding.etPassword.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                binding.ivTogglePassword.setImageResource(R.drawable.ic_visibility_off)
            } else {
                binding.etPassword.inputType = InputType.TYPE_CLASS_TEXT or
                        InputType.TYPE_TEXT_VARIATION_PASSWORD
                binding.ivTogglePassword.setImageResource(R.drawable.ic_visibility)
            }
            // Puts the cursor after the last character once the input type has been swapped, so
            // typing continues at the end.
            binding.etPassword.setSelection(binding.etPassword.text.length)
        }

        binding.btnBind.setOnClickListener {
            bindPhone()
        }
    }

    private fun bindPhone() {
        val phone = binding.etPhone.text.toString().trim()
        val password = binding.etPassword.text.toString().trim()

        // Checks run in order and stop at the first failure, so only one toast shows; with no
        // network, for example, the phone and password are never examined.
        if (!NetworkMonitor.isNetworkAvailable(this)) {
            showToast(getString(R.string.network_check))
            return
        }
        if (phone.length != Config.PHONE_LENGTH) {
            showToast(getString(R.string.phone_invalid))
            return
        }
        if (password.length < Config.PASSWORD_MIN_LENGTH) {
            showToast(getString(R.string.password_min_length))
            return
        }
        if (!binding.cbAgree.isChecked) {
            showToast(getString(R.string.agree_terms_required))
            return
        }

        // Disabling the button here stops a second tap from sending a duplicate bind while the
        // first one is pending.
        binding.btnBind.isEnabled = false
        binding.btnBind.text = getString(R.string.please_wait)

        val json = JSONObject().apply {
            put("phone", phone)
            put("password", password)
        }
        val body = json.toString()
            .toRequestBody("application/json; charset=utf-8".toMediaType())

        // The WeChat token is the credential for this call and goes in the Authorization header;
        // the phone and password travel in the JSON body.
        val request = RetrofitClient.apiService.bindPhone("Bearer $wechatToken", body)
        // The loading overlay is off; the button's please-wait text set above stands in for it,
        // and onLoadingEnd restores the label.
        ApiHelper.executeRequestWithLoading(request, showLoading = false, callback = object : LoadingCallback<String> {
            override fun onLoadingStart() { }
            override fun onLoadingEnd() {
                runOnUiThread {
                    binding.btnBind.isEnabled = true
                    binding.btnBind.text = "绑定并登录"
                }
            }
            override fun onSuccess(responseStr: String) {
                val data = try {
                    JSONObject(responseStr)
                } catch (e: Exception) {
                    runOnUiThread { showToast("响应数据格式错误") }
                    return
                }
                // A response with an error key counts as a failure even if it also carries a
                // token.
                if (data.has("error")) {
                    runOnUiThread {
                        binding.btnBind.isEnabled = true
                        binding.btnBind.text = "绑定并登录"
                        showToast(data.getString("error"))
                    }
                    return
                }
                // optString and optJSONObject return the default or null instead of throwing, so a
                // missing token or user falls to the else branch.
                val token = data.optString("token", "")
                val user = data.optJSONObject("user")
                if (token.isNotEmpty() && user != null) {
                    prefs.token = token
                    // User fields missing from the response fall back to id 0, the phone typed in,
                    // a default nickname and a balance of 0.
                    prefs.saveUser(
                        user.optLong("id", 0),
                        user.optString("phone", phone),
                        user.optString("nickname", "微信用户"),
                        user.optInt("balance", 0),
                        password
                    )
                    showToast("绑定成功，已登录")
                    goToHome()
                } else {
                    // Shows the server's message if there is one, and otherwise a generic retry
                    // text.
                    val msg = if (data.has("message")) data.getString("message") else "绑定失败，请重试"
                    showToast(msg)
                }
            }
            override fun onError(error: String, errorCode: Int) {
                runOnUiThread {
                    binding.btnBind.isEnabled = true
                    binding.btnBind.text = "绑定并登录"
                    showToast(error)
                }
            }
        })
    }

    private fun goToHome() {
        val intent = Intent(this, HomeActivity::class.java)
        startActivity(intent)
        // finishAffinity also closes the activities below this one in the task, so pressing back
        // from HomeActivity does not return to the login or binding screens.
        finishAffinity()
    }

    /**
     * Posts through runOnUiThread so the network callbacks can call it as well as the main thread.
     */
    private fun showToast(msg: String) {
        runOnUiThread { Toast.makeText(this, msg, Toast.LENGTH_SHORT).show() }
    }
}
