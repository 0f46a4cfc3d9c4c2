/*
 * Signs a user in or up with a phone number and password, or through a WeChat code exchange, and
 * moves to the home screen once a token and user record are stored. onCreate first points
 * RetrofitClient at the saved server URL and jumps straight to HomeActivity when PrefsManager
 * already reports a login. Otherwise it wires up the form, where isLoginMode picks the labels, the
 * nickname field and the endpoint. submit and wechatLogin both check the network and the agreement
 * box, post a JSON body through ApiHelper, and parse the reply in their callbacks, saving the
 * token and user to prefs on success.
 */
package com.dalritia

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.InputType
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.dalritia.databinding.ActivityLoginBinding
import com.dalritia.network.ApiHelper
import com.dalritia.network.LoadingCallback
import com.dalritia.network.RetrofitClient
import com.dalritia.utils.Config
import com.dalritia.utils.NetworkMonitor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class LoginActivity : AppCompatActivity() {

    private lateinit var binding: ActivityLoginBinding
    private lateinit var prefs: PrefsManager
    /**
     * Chooses login or register for the labels, nickname visibility, request body and endpoint. It
     * starts in login mode and flips on each tap of tvSwitchMode.
     */
    private var isLoginMode = true
    /**
     * Copied in submit just before the request, so the success callback saves the password that
     * was actually sent even if the field is edited meanwhile.
     */
    private var lastPassword = ""
    /**
     * Whether the password field currently shows plain text; it flips on each tap of
     * ivTogglePassword.
     */
    private var isPasswordVisible = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 检查是否已经登录
        prefs = PrefsManager(this)
        // The base URL is set before the login check, so HomeActivity, reached on the early
        // return, already uses the saved server.
        RetrofitClient.updateBaseUrl(prefs.serverUrl)
        if (prefs.isLoggedIn()) {
            // 已经登录，直接跳转到首页
            goToHome()
            // Returning here leaves binding uninitialized and never inflates the layout for a
            // logged-in user.
            return
        }

        // 未登录，显示登录页面
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnSubmit.setOnClickListener { submit() }
        binding.tvSwitchMode.setOnClickListener {
            isLoginMode = !isLoginMode
            updateMode()
        }

        binding.btnWechatLogin.setOnClickListener {
            wechatLogin()
        }
        binding.ivTogglePassword.setOnClickListener {
            isPasswordVisible = !isPasswordVisible
            if (isPasswordVisible) {
                binding.etPassword.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                binding.ivTogglePassword.setImageResource(R.drawable.ic_visibility_off)
            } else {
                binding.etPassword.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                binding.ivTogglePassword.setImageResource(R.drawable.ic_visibility)
            }
            // Changing inputType moves the cursor to the start, so it is put back after the last
            // character.
            binding.etPassword.setSelection(binding.etPassword.text.length)
        }

        setupAgreementText()
        // Sets the texts and nickname visibility for the starting login mode.
        updateMode()
    }

    /**
     * Typed text is not cleared, so a nickname entered in register mode stays in the hidden field
     * after switching back to login.
     */
    private fun updateMode() {
        binding.btnSubmit.text = getString(if (isLoginMode) R.string.login_button else R.string.register_button)
        binding.tvTitle.text = getString(if (isLoginMode) R.string.login_title else R.string.register_title)
        binding.tvSwitchMode.text = getString(if (isLoginMode) R.string.switch_to_register else R.string.switch_to_login)
        // 注册时显示昵称输入框，登录时隐藏
        binding.etNickname.visibility = if (isLoginMode) android.view.View.GONE else android.view.View.VISIBLE
    }

    /**
     * Validates in a fixed order (network, phone, password, agreement) and stops at the first
     * failure with a toast. It then sends a login or register request and handles the reply.
     * Checks run on trimmed values: a password "  ab  " is measured as "ab", length 2.
     */
    private fun submit() {
        val phone = binding.etPhone.text.toString().trim()
        val password = binding.etPassword.text.toString().trim()
        val nickname = binding.etNickname.text.toString().trim()  // 登录时可能为空

        if (!NetworkMonitor.isNetworkAvailable(this)) {
            showToast(getString(R.string.network_check))
            return
        }
        // The phone must have exactly Config.PHONE_LENGTH characters; its content is not checked.
        if (phone.length != Config.PHONE_LENGTH) {
            showToast(getString(R.string.phone_invalid))
            return
        }
        if (password.length < Config.PASSWORD_MIN_LENGTH) {
            showToast(getString(R.string.password_min_length))
            return
        }

        // 检查用户协议勾选
        if (!binding.cbAgree.isChecked) {
            showToast(getString(R.string.agree_terms_required))
            return
        }

        // Disabling the button blocks a second submit while the call runs; onLoadingEnd and the
        // error paths re-enable it.
        binding.btnSubmit.isEnabled = false
        binding.btnSubmit.text = getString(R.string.please_wait)
        lastPassword = password

        // 构造请求JSON
        val json = JSONObject().apply {
            put("phone", phone)
            put("password", password)
            // The nickname is sent only when registering, even if the hidden field still holds
            // text.
            if (!isLoginMode) put("nickname", nickname)
        }
        val body = json.toString().toRequestBody("application/json; charset=utf-8".toMediaType())

        val call = if (isLoginMode) {
            RetrofitClient.apiService.login(body)
        } else {
            RetrofitClient.apiService.register(body)
        }

        Log.d("LoginActivity", "发送登录请求: phone=$phone")

        ApiHelper.executeRequestWithLoading(
            call = call,
            showLoading = false,
            callback = object : LoadingCallback<String> {
                override fun onLoadingStart() {
                }

                // Restores the label for the current mode, which may differ from the mode at send
                // time if tvSwitchMode was tapped during the call.
                override fun onLoadingEnd() {
                    runOnUiThread {
                        binding.btnSubmit.isEnabled = true
                        binding.btnSubmit.text = getString(if (isLoginMode) R.string.login_button else R.string.register_button)
                    }
                }

                override fun onSuccess(responseStr: String) {
                    Log.d("LoginActivity", "登录响应原始字符串长度: ${responseStr.length}")
                    // 解析后端返回的JSON数据
                    val data = try {
                        JSONObject(responseStr)
                    } catch (e: Exception) {
                        Log.e("LoginActivity", "JSON解析失败: ${e.message}")
                        runOnUiThread {
                            binding.btnSubmit.isEnabled = true
                            binding.btnSubmit.text = getString(if (isLoginMode) R.string.login_button else R.string.register_button)
                            showToast("响应数据格式错误")
                        }
                        return
                    }

                    Log.d("LoginActivity", "登录响应字段: ${data.keys().asSequence().toList()}")

                    // Any error key counts as failure and its text is shown as-is, before token or
                    // user are looked at.
                    if (data.has("error")) {
                        Log.e("LoginActivity", "后端返回错误: ${data.getString("error")}")
                        runOnUiThread {
                            binding.btnSubmit.isEnabled = true
                            binding.btnSubmit.text = getString(if (isLoginMode) R.string.login_button else R.string.register_button)
                            showToast(data.getString("error"))
                        }
                        return
                    }

                    val token = data.optString("token", "")
                    val user = data.optJSONObject("user")

                    Log.d("LoginActivity", "解析结果 - token长度: ${token.length}, user: ${user != null}")
                    Log.d("LoginActivity", "token值: ${if (token.isNotEmpty()) "(已获取)" else "(空)"}")

                    // Both a non-empty token and a user object are required; a token alone falls
                    // to the else branch.
                    if (token.isNotEmpty() && user != null) {
                        Log.d("LoginActivity", "登录成功，准备跳转首页")
                        prefs.token = token
                        // Blank server fields fall back to what was typed. A reply user with phone
                        // "" keeps the entered phone, and an empty nickname keeps the nickname
                        // field's text. A missing id or balance becomes 0, and the password saved
                        // is lastPassword.
                        prefs.saveUser(
                            id = user.optLong("id", 0L),
                            phone = user.optString("phone").ifEmpty { phone },
                            nickname = user.optString("nickname").takeIf { it.isNotEmpty() } ?: nickname,
                            balance = user.optInt("balance", 0),
                            password = lastPassword
                        )
                        val msgId = if (isLoginMode) R.string.login_success else R.string.register_success
                        showToast(getString(msgId))
                        goToHome()
                    } else {
                        Log.e("LoginActivity", "登录数据异常 - token长度: ${token.length}, user: ${user != null}")
                        // A message key, when present, is shown instead of the generic data-error
                        // string.
                        if (data.has("message")) {
                            showToast(data.getString("message"))
                        } else {
                            showToast(getString(R.string.login_data_error))
                        }
                    }
                }

                override fun onError(error: String, errorCode: Int) {
                    runOnUiThread {
                        Log.e("LoginActivity", "登录失败: $error (code: $errorCode)")
                        binding.btnSubmit.isEnabled = true
                        binding.btnSubmit.text = getString(if (isLoginMode) R.string.login_button else R.string.register_button)
                        showToast(error)
                    }
                }
            }
        )
    }

    /**
     * finish removes this screen, so Back from HomeActivity does not return to the login form.
     */
    private fun goToHome() {
        startActivity(Intent(this, HomeActivity::class.java))
        finish()
    }

    /**
     * Runs the same network and agreement checks as submit but disables no button, which is why
     * onLoadingEnd has nothing to reset. The code sent is built from the current time and
     * exchanged at the wechatLogin endpoint.
     */
    private fun wechatLogin() {
        // 检查网络
        if (!NetworkMonitor.isNetworkAvailable(this)) {
            showToast(getString(R.string.network_check))
            return
        }

        // 检查用户协议勾选
        if (!binding.cbAgree.isChecked) {
            showToast(getString(R.string.agree_terms_required))
            return
        }

        // [开发模拟] 生成临时授权码
        val mockWechatCode = "mock_wechat_code_" + System.currentTimeMillis()

        showToast("正在拉起微信登录...")

        // 构造请求JSON
        val json = JSONObject().apply {
            put("code", mockWechatCode)
        }
        val body = json.toString().toRequestBody("application/json; charset=utf-8".toMediaType())

        // 调用微信登录接口
        val call = RetrofitClient.apiService.wechatLogin(body)

        ApiHelper.executeRequestWithLoading(
            call = call,
            showLoading = false,
            callback = object : LoadingCallback<String> {
                override fun onLoadingStart() {
                }

                override fun onLoadingEnd() {
                    // 这里不需要重置按钮
                }

                override fun onSuccess(responseStr: String) {
                    // 解析响应
                    val data = try {
                        // A reply that is not a JSON object produces a toast and nothing else.
                        JSONObject(responseStr)
                    } catch (e: Exception) {
                        runOnUiThread {
                            showToast("响应数据格式错误")
                        }
                        return
                    }

                    if (data.has("error")) {
                        runOnUiThread {
                            showToast(data.getString("error"))
                        }
                        return
                    }

                    val token = data.optString("token", "")
                    val user = data.optJSONObject("user")
                    val needBindPhone = data.optBoolean("need_bind_phone", false)

                    // The bind-phone case is checked first, so need_bind_phone with a token opens
                    // BindPhoneActivity even when a user object is present. In that case nothing
                    // is saved to prefs and this screen stays on the back stack.
                    if (needBindPhone && token.isNotEmpty()) {
                        // 需要绑定手机号，跳转到绑定页面
                        val intent = Intent(this@LoginActivity, BindPhoneActivity::class.java)
                        intent.putExtra("wechat_token", token)
                        startActivity(intent)
                    } else if (token.isNotEmpty() && user != null) {
                        // 直接登录成功
                        prefs.token = token
                        // Unlike the phone path, no password is passed here. A nickname key that
                        // is absent falls back to the fixed default name.
                        prefs.saveUser(
                            id = user.optLong("id", 0L),
                            phone = user.optString("phone"),
                            nickname = user.optString("nickname", "微信用户"),
                            balance = user.optInt("balance", 0)
                        )
                        showToast("微信登录成功")
                        goToHome()
                    } else {
                        // Reached when the token is empty or, without the bind flag, the user
                        // object is missing.
                        showToast("登录失败，请重试")
                    }
                }

                // Network or server failures only show the message; there is no button state to
                // restore.
                override fun onError(error: String, errorCode: Int) {
                    runOnUiThread {
                        showToast(error)
                    }
                }
            }
        )
    }

    /**
     * Wrapped in runOnUiThread so callbacks can call it directly; on the main thread the toast
     * shows at once.
     */
    private fun showToast(msg: String) { runOnUiThread { Toast.makeText(this, msg, Toast.LENGTH_SHORT).show() } }

    /**
     * Turns two bracketed titles in the agreement string into tappable links. Each link opens
     * AgreementActivity with a title and an HTML file name as extras.
     */
    private fun setupAgreementText() {
        val fullText = getString(R.string.agreement_text)
        val ss = SpannableStringBuilder(fullText)

        // 获取主题色
        val accentColor = ContextCompat.getColor(this, R.color.accent)

        // 点击"用户协议"
        val userAgreementStart = fullText.indexOf("《用户协议》")
        val userAgreementEnd = userAgreementStart + "《用户协议》".length
        ss.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val intent = Intent(this@LoginActivity, AgreementActivity::class.java).apply {
                        putExtra("title", "用户服务协议")
                        putExtra("file", "user_agreement.html")
                    }
                    startActivity(intent)
                }
                // Colors the link with the accent color and removes the default underline.
                override fun updateDrawState(ds: TextPaint) {
                    ds.color = accentColor
                    ds.isUnderlineText = false
                }
            },
            userAgreementStart,
            userAgreementEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // 点击"隐私政策"
        val privacyPolicyStart = fullText.indexOf("《隐私政策》")
        val privacyPolicyEnd = privacyPolicyStart + "《隐私政策》".length
        ss.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val intent = Intent(this@LoginActivity, AgreementActivity::class.java).apply {
                        putExtra("title", "隐私政策")
                        putExtra("file", "privacy_policy.html")
                    }
                    startActivity(intent)
                }
                override fun updateDrawState(ds: TextPaint) {
                    ds.color = accentColor
                    ds.isUnderlineText = false
                }
            },
            privacyPolicyStart,
            privacyPolicyEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        binding.tvAgreement.text = ss
        // LinkMovementMethod is what lets a ClickableSpan receive taps. The transparent highlight
        // hides the tap background.
        binding.tvAgreement.movementMethod = LinkMovementMethod.getInstance()
        binding.tvAgreement.highlightColor = Color.TRANSPARENT
    }
}
