/*
 * Collects a feedback form, checks it and posts it as JSON to the server with the saved login
 * token. submitFeedback checks, in order, the selected type, the trimmed title and description and
 * then the token, and stops at the first missing value with a toast. It then builds the request
 * body and sends it through ApiHelper, using the loading callbacks to show progress and lock the
 * submit button. A successful response clears the form through clearForm, while a failed one keeps
 * the input so the user can retry.
 */
package com.dalritia

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dalritia.network.ApiHelper
import com.dalritia.network.LoadingCallback
import com.dalritia.network.RetrofitClient
import com.dalritia.network.parseJson
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * 反馈填写页面
 * 提交问题反馈到服务器
 */
class FeedbackActivity : AppCompatActivity() {

    /**
     * Source of the login token read in submitFeedback.
     */
    private lateinit var prefs: PrefsManager

    // UI 组件
    private lateinit var radioGroupFeedbackType: RadioGroup
    private lateinit var radioBug: RadioButton
    private lateinit var radioSuggestion: RadioButton
    private lateinit var radioQuestion: RadioButton
    private lateinit var radioComplaint: RadioButton
    private lateinit var radioOther: RadioButton
    private lateinit var editTitle: EditText
    private lateinit var editDescription: EditText
    private lateinit var editContactInfo: EditText
    private lateinit var btnSubmit: Button
    private lateinit var progressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        prefs = PrefsManager(this)

        // 初始化 UI 组件
        radioGroupFeedbackType = findViewById(R.id.radioGroupFeedbackType)
        radioBug = findViewById(R.id.radioBug)
        radioSuggestion = findViewById(R.id.radioSuggestion)
        radioQuestion = findViewById(R.id.radioQuestion)
        radioComplaint = findViewById(R.id.radioComplaint)
        radioOther = findViewById(R.id.radioOther)
        editTitle = findViewById(R.id.editTitle)
        editDescription = findViewById(R.id.editDescription)
        editContactInfo = findViewById(R.id.editContactInfo)
        btnSubmit = findViewById(R.id.btnSubmit)
        progressBar = findViewById(R.id.progressBar)

        // 返回按钮
        findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            finish()
        }

        // 提交按钮
        btnSubmit.setOnClickListener {
            submitFeedback()
        }
    }

    /**
     * 提交反馈到服务器
     */
    private fun submitFeedback() {
        // 1. 验证输入
        val feedbackType = getSelectedFeedbackType()
        // An empty string means no radio button is checked; see getSelectedFeedbackType.
        if (feedbackType.isEmpty()) {
            Toast.makeText(this, "请选择反馈类型", Toast.LENGTH_SHORT).show()
            return
        }

        // Values are trimmed before they are checked, so a title made only of spaces counts as
        // empty.
        val title = editTitle.text.toString().trim()
        val description = editDescription.text.toString().trim()
        val contactInfo = editContactInfo.text.toString().trim()

        if (title.isEmpty()) {
            Toast.makeText(this, "请输入反馈标题", Toast.LENGTH_SHORT).show()
            return
        }

        if (description.isEmpty()) {
            Toast.makeText(this, "请输入详细描述", Toast.LENGTH_SHORT).show()
            return
        }

        // 2. 获取 Token
        val token = prefs.token
        // An empty token is treated as not logged in, and no request is sent.
        if (token.isEmpty()) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show()
            return
        }

        // 3. 构建请求体
        val json = JSONObject().apply {
            put("feedback_type", feedbackType)
            put("title", title)
            put("description", description)
            // contact_info is optional; when it is blank it is left out of the body entirely
            // rather than sent as an empty string.
            if (contactInfo.isNotEmpty()) {
                put("contact_info", contactInfo)
            }
        }

        val requestBody = json.toString()
            .toRequestBody("application/json; charset=utf-8".toMediaType())

        // 4. 发送请求
        val call = RetrofitClient.apiService.submitFeedback("Bearer $token", requestBody)
        ApiHelper.executeRequestWithLoading(call, null, true, object : LoadingCallback<String> {

            override fun onLoadingStart() {
                // Disabling the button while the request is in flight stops repeated taps from
                // sending duplicate feedback.
                progressBar.visibility = View.VISIBLE
                btnSubmit.isEnabled = false
            }

            override fun onLoadingEnd() {
                progressBar.visibility = View.GONE
                // Re-enabled at the end so the user can submit again after either success or
                // failure.
                btnSubmit.isEnabled = true
            }

            override fun onSuccess(responseStr: String) {
                val json = parseJson(responseStr) ?: return

                // A missing or false success flag goes to the else branch, which shows the
                // server's message or 提交失败.
                if (json.has("success") && json.getBoolean("success")) {
                    // The form is cleared only on success; a failure keeps the typed text.
                    Toast.makeText(this@FeedbackActivity,
                        json.optString("message", "反馈已提交"), Toast.LENGTH_LONG).show()
                    // 清空表单
                    clearForm()
                } else {
                    Toast.makeText(this@FeedbackActivity,
                        json.optString("message", "提交失败"), Toast.LENGTH_SHORT).show()
                }
            }

            override fun onError(error: String, errorCode: Int) {
                // Request-level errors only show a toast, and the form contents are kept.
                Toast.makeText(this@FeedbackActivity, error, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * 获取选中的反馈类型
     */
    private fun getSelectedFeedbackType(): String {
        // checkedRadioButtonId is -1 when nothing is checked, which maps to the empty string that
        // submitFeedback rejects.
        return when (radioGroupFeedbackType.checkedRadioButtonId) {
            R.id.radioBug -> "bug"
            R.id.radioSuggestion -> "suggestion"
            R.id.radioQuestion -> "question"
            R.id.radioComplaint -> "complaint"
            R.id.radioOther -> "other"
            else -> ""
        }
    }

    /**
     * 清空表单
     */
    private fun clearForm() {
        editTitle.text.clear()
        editDescription.text.clear()
        editContactInfo.text.clear()
        // Unchecking the type forces the user to choose one again before the next submission.
        radioGroupFeedbackType.clearCheck()
    }
}
