/*
 * Collects a business cooperation application, checks it on the device and posts it as JSON to the
 * server with the stored bearer token. onCreate binds the views, fills the spinner and hooks the
 * submit button. submitApplication reads the fields and stops with a toast at the first failed
 * check. Otherwise it builds the body and passes the call to ApiHelper with a callback that shows
 * the progress bar and disables the button while loading. Only a parsed reply that is not marked
 * as failed clears the form; other outcomes keep the input for correction.
 */
package com.dalritia

import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.dalritia.network.ApiHelper
import com.dalritia.network.LoadingCallback
import com.dalritia.network.RetrofitClient
import com.dalritia.network.parseJson
import com.dalritia.utils.Config

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

class BusinessCooperationActivity : AppCompatActivity() {

    private lateinit var prefs: PrefsManager

    private lateinit var editCompanyName: EditText
    private lateinit var editContactName: EditText
    private lateinit var editContactPhone: EditText
    private lateinit var editContactEmail: EditText
    private lateinit var spinnerCooperationType: Spinner
    private lateinit var editDescription: EditText
    private lateinit var btnSubmit: Button
    private lateinit var progressBar: ProgressBar

    /**
     * 合作类型选项（显示文本与提交值按下标一一对应）
     */
    private val cooperationTypes = arrayOf("车辆投放", "赞助合作", "代理加盟", "其他合作")
    /**
     * Indexed in parallel with cooperationTypes through the spinner position, so both arrays must
     * keep the same length and order; selecting the third label, position 2, submits "agent".
     */
    private val cooperationTypeValues = arrayOf("vehicle", "sponsor", "agent", "other")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_business_cooperation)
        // The token is read from prefs on every submit, so this must be set before any click can
        // reach submitApplication.
        prefs = PrefsManager(this)
        initViews()
        // Runs after initViews because it uses the lateinit spinner that initViews assigns.
        setupSpinner()
        setupClickListeners()
    }

    private fun initViews() {
        editCompanyName = findViewById(R.id.editCompanyName)
        editContactName = findViewById(R.id.editContactName)
        editContactPhone = findViewById(R.id.editContactPhone)
        editContactEmail = findViewById(R.id.editContactEmail)
        spinnerCooperationType = findViewById(R.id.spinnerCooperationType)
        editDescription = findViewById(R.id.editDescription)
        btnSubmit = findViewById(R.id.btnSubmit)
        progressBar = findViewById(R.id.progressBar)

        // The back arrow just finishes the activity, so any typed input is dropped.
        findViewById<ImageView>(R.id.btnBack).setOnClickListener { finish() }
    }

    private fun setupSpinner() {
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, cooperationTypes)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerCooperationType.adapter = adapter
    }

    private fun setupClickListeners() {
        btnSubmit.setOnClickListener { submitApplication() }
    }

    private fun submitApplication() {
        val companyName = editCompanyName.text.toString().trim()
        val contactName = editContactName.text.toString().trim()
        val contactPhone = editContactPhone.text.toString().trim()
        val contactEmail = editContactEmail.text.toString().trim()
        // The spinner is never left without a selection, since it starts on the first item and
        // clearForm resets it to position 0.
        val cooperationType = cooperationTypeValues[spinnerCooperationType.selectedItemPosition]
        val description = editDescription.text.toString().trim()

        // 前端校验
        if (companyName.isEmpty()) {
            Toast.makeText(this, "请输入公司名称", Toast.LENGTH_SHORT).show()
            return
        }
        if (contactName.isEmpty()) {
            Toast.makeText(this, "请输入联系人姓名", Toast.LENGTH_SHORT).show()
            return
        }
        if (contactPhone.isEmpty()) {
            Toast.makeText(this, "请输入联系电话", Toast.LENGTH_SHORT).show()
            return
        }
        // Only the length is compared, so after trimming the value must be exactly
        // Config.PHONE_LENGTH characters long.
        if (contactPhone.length != Config.PHONE_LENGTH) {
            Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show()
            return
        }
        // Email is optional: an empty value passes, and a non-empty one must match Android's
        // built-in address pattern.
        if (contactEmail.isNotEmpty() && !Patterns.EMAIL_ADDRESS.matcher(contactEmail).matches()) {
            Toast.makeText(this, "请输入正确的邮箱地址", Toast.LENGTH_SHORT).show()
            return
        }

        // 构造 JSON 请求体，可选字段为空时不提交
        val json = JSONObject().apply {
            put("company_name", companyName)  // 公司名称
            put("contact_name", contactName)  // 联系人姓名
            put("contact_phone", contactPhone)  // 联系电话
            if (contactEmail.isNotEmpty()) put("contact_email", contactEmail)  // 联系邮箱
            put("cooperation_type", cooperationType)  // 合作类型
            if (description.isNotEmpty())
                put("description", description)  // 合作描述
        }

        // 将 JSONObject 转换为 RequestBody（请求体）
        val requestBody = json.toString().toRequestBody("application/json; charset=utf-8".toMediaType())

        val token = prefs.token
        val call = RetrofitClient.apiService.submitBusinessCooperation("Bearer $token", requestBody)

        // With showLoading true, the start and end hooks keep the button disabled while a request
        // is pending, which blocks duplicate submissions from repeated taps.
        ApiHelper.executeRequestWithLoading(call, showLoading = true, callback = object : LoadingCallback<String> {
            override fun onLoadingStart() {
                progressBar.visibility = View.VISIBLE
                btnSubmit.isEnabled = false
            }

            override fun onLoadingEnd() {
                progressBar.visibility = View.GONE
                btnSubmit.isEnabled = true
            }

            override fun onSuccess(responseStr: String) {
                // An unparsable reply returns with no toast and leaves the form as it is. A parsed
                // reply without a "success" key counts as success because optBoolean defaults to
                // true here.
                val json = responseStr.parseJson() ?: return
                // A reply that says success false keeps the form and shows the server's reason.
                if (!json.optBoolean("success", true)) {
                    Toast.makeText(this@BusinessCooperationActivity, json.optString("message", "提交失败"), Toast.LENGTH_SHORT).show()
                    return
                }
                // 成功后提示用户并清空表单
                Toast.makeText(this@BusinessCooperationActivity, "申请已提交，我们会尽快与您联系", Toast.LENGTH_LONG).show()
                clearForm()
            }

            override fun onError(message: String, code: Int) {
                // The server or transport message is shown unchanged, the code is not used, and
                // the form keeps its input so it can be sent again.
                Toast.makeText(this@BusinessCooperationActivity, message, Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun clearForm() {
        editCompanyName.setText("")
        editContactName.setText("")
        editContactPhone.setText("")
        editContactEmail.setText("")
        editDescription.setText("")
        // Resets the type to the first option so the next application starts from the default.
        spinnerCooperationType.setSelection(0)
    }
}
