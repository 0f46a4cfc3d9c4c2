/*
 * Collects an appeal made of a type, a description of at least ten characters and an optional
 * linked drive record, and posts it as JSON. On create, the views are bound and the spinner gets a
 * single placeholder row. The user's drive records are then fetched and replace the spinner
 * contents, with position 0 kept as the no-record choice. Submitting validates the form, builds
 * the body and sends it through a loading callback that shows the progress bar and disables the
 * button while the request runs. A success response shows a toast and closes the activity.
 */
package com.dalritia

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dalritia.network.ApiCallback
import com.dalritia.network.ApiHelper
import com.dalritia.network.LoadingCallback
import com.dalritia.network.RetrofitClient
import com.dalritia.utils.showToast
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class AppealActivity : AppCompatActivity() {

    private lateinit var radioGroupAppealType: RadioGroup
    private lateinit var radioBilling: RadioButton
    private lateinit var radioDevice: RadioButton
    private lateinit var radioService: RadioButton
    private lateinit var radioOther: RadioButton
    private lateinit var spinnerRecord: Spinner
    private lateinit var editDescription: EditText
    private lateinit var btnSubmit: Button
    private lateinit var progressBar: ProgressBar

    private lateinit var prefs: PrefsManager

    // 申诉类型映射
    private val appealTypeMap = mapOf(
        R.id.radioBilling to "billing",
        R.id.radioDevice to "device",
        R.id.radioService to "service",
        R.id.radioOther to "other"
    )

    // 驾驶记录标题与ID列表
    private val recordTitles = ArrayList<String>()
    /**
     * Kept index-aligned with recordTitles: recordIds[i] is the record id for spinner row i, and
     * row 0 holds -1 for the no-record choice.
     */
    private val recordIds = ArrayList<Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_appeal)

        prefs = PrefsManager(this)

        // initViews must run first because the records callback writes to spinnerRecord, a
        // lateinit field.
        initViews()
        loadDriveRecords()
        setupClickListeners()
    }

    private fun initViews() {
        radioGroupAppealType = findViewById(R.id.radioGroupAppealType)
        radioBilling = findViewById(R.id.radioBilling)
        radioDevice = findViewById(R.id.radioDevice)
        radioService = findViewById(R.id.radioService)
        radioOther = findViewById(R.id.radioOther)
        spinnerRecord = findViewById(R.id.spinnerRecord)
        editDescription = findViewById(R.id.editDescription)
        btnSubmit = findViewById(R.id.btnSubmit)
        progressBar = findViewById(R.id.progressBar)

        findViewById<ImageView>(R.id.btnBack).setOnClickListener { finish() }

        // 初始化Spinner
        val adapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_item,
            arrayOf("无（不关联驾驶记录）")
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // Until the records request succeeds, the spinner holds only this row and recordIds stays
        // empty. Position 0 is never used to index recordIds, so submitting still works in that
        // state.
        spinnerRecord.adapter = adapter
    }

    private fun loadDriveRecords() {
        val token = prefs.token
        val call = RetrofitClient.apiService.getMyRecords("Bearer $token")
        ApiHelper.executeRequest(call,
            "Bearer $token",
                object : ApiCallback<String> {
                    override fun onSuccess(responseStr: String) {
                        // A body that is not JSON is dropped silently, which leaves the
                        // placeholder-only spinner in place.
                        val data = try {
                            JSONObject(responseStr)
                        } catch (e: Exception) {
                            // 解析错误
                            return
                        }
                        // The lists and the adapter are rebuilt inside runOnUiThread, so the
                        // spinner and its backing lists are touched only on the main thread.
                        runOnUiThread {
                            // A missing data object or list leaves only the no-record row.
                            val records = data.optJSONObject("data")?.optJSONArray("list")
                            recordTitles.clear()
                            recordIds.clear()
                            recordTitles.add("无（不关联驾驶记录）")
                            recordIds.add(-1)
                            if (records != null) {
                                for (i in 0 until records.length()) {
                                    val r = records.getJSONObject(i)
                                    // Missing fields fall back through optInt and optString, so an
                                    // item {"id":12} gives a title ending in "#12 - " and the id
                                    // 12.
                                    recordTitles.add("记录 #${r.optInt("id")} - ${r.optString("created_at")}")
                                    recordIds.add(r.optInt("id"))
                                }
                            }
                            // The adapter wraps recordTitles itself, so later changes to that list
                            // need the adapter to be notified.
                            val adapter = ArrayAdapter(
                                this@AppealActivity,
                                android.R.layout.simple_spinner_item,
                                recordTitles
                            )
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                            spinnerRecord.adapter = adapter
                        }
                    }
                    // Load failures are ignored, and the user can still submit without a linked
                    // record.
                    override fun onError(message: String, code: Int) {}
                })
    }

    private fun setupClickListeners() {
        btnSubmit.setOnClickListener { submitAppeal() }
    }

    private fun submitAppeal() {
        // 获取申诉类型
        val selectedRadioId = radioGroupAppealType.checkedRadioButtonId
        // A value of -1 means no radio button in the group is checked.
        if (selectedRadioId == -1) {
            Toast.makeText(this, "请选择申诉类型", Toast.LENGTH_SHORT).show()
            return
        }
        // Rejects a checked button id that has no entry in appealTypeMap.
        val appealType = appealTypeMap[selectedRadioId] ?: run {
            Toast.makeText(this, "申诉类型无效", Toast.LENGTH_SHORT).show()
            return
        }

        // 获取申诉说明
        val description = editDescription.text.toString().trim()
        if (description.isEmpty()) {
            Toast.makeText(this, "请输入申诉说明", Toast.LENGTH_SHORT).show()
            return
        }
        // The length is counted after trimming, so ten CJK characters meet the minimum.
        if (description.length < 10) {
            Toast.makeText(this, "申诉说明至少10个字符", Toast.LENGTH_SHORT).show()
            return
        }

        // 获取关联记录ID
        val recordId = if (spinnerRecord.selectedItemPosition > 0) recordIds[spinnerRecord.selectedItemPosition] else null

        // 构建请求体
        val json = JSONObject().apply {
            put("appeal_type", appealType)
            put("description", description)
            // Leaves out the -1 placeholder and any non-positive id that optInt returns, so
            // record_id is sent only for positive ids.
            if (recordId != null && recordId > 0) {
                put("record_id", recordId)
            }
        }
        // The body is sent as UTF-8 JSON, for example
        // {"appeal_type":"device","description":"..."}.
        val requestBody = json.toString().toRequestBody("application/json; charset=utf-8".toMediaType())

        val token = prefs.token
        val call = RetrofitClient.apiService.submitAppeal("Bearer $token", requestBody)
        ApiHelper.executeRequestWithLoading(call,
                showLoading = true,
                callback = object : LoadingCallback<String> {
                    // Disabling the button while a request is pending keeps a second tap from
                    // sending a duplicate appeal.
                    override fun onLoadingStart() {
                        progressBar.visibility = View.VISIBLE
                        btnSubmit.isEnabled = false
                    }
                    override fun onLoadingEnd() {
                        progressBar.visibility = View.GONE
                        btnSubmit.isEnabled = true
                    }
                    override fun onSuccess(responseStr: String) {
                        val json = try {
                            JSONObject(responseStr) // Validate JSON
                        } catch (e: Exception) {
                            // A response that is not JSON shows a format-error toast and leaves
                            // the form open.
                            runOnUiThread {
                                this@AppealActivity.showToast("响应数据格式错误")
                            }
                            return
                        }
                        // Well-formed JSON counts as success unless it says success false.
                        if (!json.optBoolean("success", true)) {
                            // Shows the server's message if it has one, otherwise a generic
                            // failure text, and keeps the form for another try.
                            Toast.makeText(this@AppealActivity, json.optString("message", "提交失败"), Toast.LENGTH_SHORT).show()
                            return
                        }
                        Toast.makeText(this@AppealActivity, "申诉已提交，我们会尽快处理", Toast.LENGTH_LONG).show()
                        // The screen closes only after a submission is confirmed.
                        finish()
                    }

                    override fun onError(message: String, code: Int) {
                        // Shows the message passed to onError and keeps the form so the user can
                        // submit again.
                        Toast.makeText(this@AppealActivity, message, Toast.LENGTH_SHORT).show()
                    }
                    })
    }

}
