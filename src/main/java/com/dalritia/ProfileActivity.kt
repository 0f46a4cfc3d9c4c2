/*
 * Shows the signed-in user's profile screen, with nickname, phone, balance, driving totals and up
 * to ten recent records, fetched from the server with the stored bearer token. onCreate wires
 * every button, then calls loadProfile and loadRecords once; onResume repeats both on each later
 * return. Fetched balance and nickname are written back to PrefsManager, so other screens reading
 * it see the fresh values. Nickname and password edits go through dialogs that post JSON bodies
 * and touch local state only in their success callbacks. Network callbacks may run off the main
 * thread, so every view or prefs update is wrapped in runOnUiThread.
 */
package com.dalritia

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.dalritia.databinding.ActivityProfileBinding
import com.dalritia.network.ApiCallback
import com.dalritia.network.ApiHelper
import com.dalritia.network.LoadingCallback
import com.dalritia.network.RetrofitClient
import com.dalritia.network.parseJson
import com.dalritia.utils.Config
import com.dalritia.utils.showToast

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

class ProfileActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any listener or loader runs; every later method reads views
     * through it.
     */
    private lateinit var binding: ActivityProfileBinding
    /**
     * Holds the token, cached balance, nickname, phone and saved password that the loaders and
     * dialogs read and write.
     */
    private lateinit var prefs: PrefsManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityProfileBinding.inflate(layoutInflater)
        setContentView(binding.root)
        prefs = PrefsManager(this)

        binding.btnBack.setOnClickListener { finish() }

        // finishAffinity closes this activity and those below it in the task, so Back from the
        // login screen cannot reach the profile again.
        binding.btnLogout.setOnClickListener {
            prefs.logout()
            startActivity(Intent(this, LoginActivity::class.java))
            finishAffinity()
        }

        // 头部昵称直接点击修改
        binding.tvNickname.setOnClickListener {
            showEditNicknameDialog()
        }

        // 修改密码
        binding.btnChangePassword.setOnClickListener {
            val intent = Intent(this, SettingsActivity::class.java)
            startActivity(intent)
        }

        // 点击余额进入电量页
        binding.tvBalance.setOnClickListener {
            startActivity(Intent(this, BatteryActivity::class.java))
        }

        // 使用帮助
        binding.btnHelp.setOnClickListener {
            val intent = Intent(this, AgreementActivity::class.java)
            intent.putExtra("title", "使用帮助")
            intent.putExtra("file", "help.html")
            startActivity(intent)
        }

        // 用户服务协议
        binding.btnUserAgreement.setOnClickListener {
            val intent = Intent(this, AgreementActivity::class.java)
            intent.putExtra("title", "用户服务协议")
            intent.putExtra("file", "user_agreement.html")
            startActivity(intent)
        }

        // 隐私政策
        binding.btnPrivacyPolicy.setOnClickListener {
            val intent = Intent(this, AgreementActivity::class.java)
            intent.putExtra("title", "隐私政策")
            intent.putExtra("file", "privacy_policy.html")
            startActivity(intent)
        }

        // 关于乐玩
        binding.btnAbout.setOnClickListener {
            showAboutDialog()
        }

        // TODO: 以下功能待后续开发
        binding.btnMyReservation.setOnClickListener {
            Toast.makeText(this, "我的预约功能开发中", Toast.LENGTH_SHORT).show()
        }
        binding.btnMyAppeal.setOnClickListener {
            Toast.makeText(this, "我的申诉功能开发中", Toast.LENGTH_SHORT).show()
        }
        binding.btnOnlineService.setOnClickListener {
            Toast.makeText(this, "在线客服功能开发中", Toast.LENGTH_SHORT).show()
        }
        binding.btnBusinessCooperation.setOnClickListener {
            val intent = android.content.Intent(this, BusinessCooperationActivity::class.java)
            startActivity(intent)
        }

        // 预约页面入口，覆盖上面的提示
        try { findViewById<android.view.View>(R.id.btn_my_reservation).setOnClickListener {
            val intent = android.content.Intent(this, ReservationActivity::class.java)
            startActivity(intent)
        } } catch (_: Exception) {}

        // 申诉页面入口，覆盖上面的提示
        try { findViewById<android.view.View>(R.id.btn_my_appeal).setOnClickListener {
            val intent = android.content.Intent(this, AppealActivity::class.java)
            startActivity(intent)
        } } catch (_: Exception) {}

        // Both loaders return early when the token is empty, so a signed-out user sees cached
        // fields only.
        loadProfile()
        loadRecords()
    }

    /**
     * Only onResume reads this; it starts true and is cleared once, so every resume after the
     * first refetches profile and records.
     */
    private var isFirstLoad = true
    override fun onResume() {
        super.onResume()
        // 跳过首次加载（onCreate已加载）
        if (isFirstLoad) {
            isFirstLoad = false
            return
        }
        loadProfile()
        loadRecords()
    }

    /**
     * Without the id field the response is ignored, so the screen keeps whatever it already shows;
     * onError is empty, so network failures also leave the display unchanged.
     */
    private fun loadProfile() {
        val token = prefs.token
        if (token.isEmpty()) return

        ApiHelper.executeRequestWithLoading(
            RetrofitClient.apiService.getProfile("Bearer $token"),
            showLoading = false,
            callback = object : LoadingCallback<String> {
                override fun onLoadingStart() {}
                override fun onLoadingEnd() {}

                override fun onSuccess(responseStr: String) {
                    val json = responseStr.parseJson() ?: return
                    if (!json.has("id")) return

                    // optInt and optString fall back to the cached prefs values, so a missing
                    // field keeps the old balance or nickname instead of blanking it.
                    val freshBalance = json.optInt("balance", prefs.balance)
                    val freshNickname = json.optString("nickname", prefs.nickname)

                    // Prefs are written before the views are set, so the stored and displayed
                    // values match once this block finishes.
                    runOnUiThread {
                        prefs.balance = freshBalance
                        prefs.nickname = freshNickname
                        binding.tvNickname.text = freshNickname
                        binding.tvPhone.text = prefs.phone
                        binding.tvBalance.text = "$freshBalance 灵点"
                        // Totals are not cached; absent fields show as 0, for example total_time 0
                        // renders as "0秒".
                        binding.tvTotalTime.text = formatTime(json.optInt("total_time", 0))
                        binding.tvDriveCount.text = "${json.optInt("drive_count", 0)} 次"
                        binding.tvTotalCredits.text = json.optInt("total_credits", 0).toString()
                    }
                }

                override fun onError(error: String, errorCode: Int) {}
            }
        )
    }

    private fun loadRecords() {
        // The list is cleared before the token check, so a missing token leaves it empty, and each
        // reload from onResume starts fresh instead of appending duplicates.
        binding.recordList.removeAllViews()
        val token = prefs.token
        if (token.isEmpty()) return

        ApiHelper.executeRequestWithLoading(
            RetrofitClient.apiService.getMyRecords("Bearer $token"),
            showLoading = false,
            callback = object : LoadingCallback<String> {
                override fun onLoadingStart() {}
                override fun onLoadingEnd() {}

                override fun onSuccess(responseStr: String) {
                    val json = responseStr.parseJson() ?: return

                    // When success is missing or false nothing below runs, so tvNoRecords keeps
                    // its previous visibility.
                    if (json.has("success") && json.getBoolean("success")) {
                        val records = json.optJSONObject("data")?.optJSONArray("list")

                        runOnUiThread {
                            if (records == null || records.length() == 0) {
                                binding.tvNoRecords.visibility = android.view.View.VISIBLE
                                return@runOnUiThread
                            }

                            binding.tvNoRecords.visibility = android.view.View.GONE
                            // At most ten rows are added; with 25 records, minOf gives 10 and
                            // indices 0 to 9 are shown in server order.
                            for (i in 0 until minOf(records.length(), 10)) {
                                val record = records.getJSONObject(i)
                                addRecordItem(record)
                            }
                        }
                    }
                }

                override fun onError(error: String, errorCode: Int) {}
            }
        )
    }

    /**
     * Inflates with attachToRoot false and adds the row explicitly, so each call appends exactly
     * one item to recordList.
     */
    private fun addRecordItem(record: org.json.JSONObject) {
        val item = LayoutInflater.from(this).inflate(R.layout.item_record, binding.recordList, false)

        item.findViewById<TextView>(R.id.tv_record_car).text = record.optString("car_name", "-")
        item.findViewById<TextView>(R.id.tv_record_duration).text = formatTime(record.optInt("duration_sec", 0))
        // credits_used is shown with a leading minus as spent points; a missing value gives "-0
        // 灵点".
        item.findViewById<TextView>(R.id.tv_record_credits).text = "-${record.optInt("credits_used", 0)} 灵点"

        val startTime = record.optString("start_time", "-")
        // take(16) keeps at most the first 16 characters; shorter strings, including the "-"
        // fallback, pass through unchanged.
        item.findViewById<TextView>(R.id.tv_record_time).text = startTime.take(16)

        binding.recordList.addView(item)
    }

    /**
     * Splits seconds into hours, minutes and seconds and omits leading zero units: 3725 gives h=1,
     * m=2, s=5, so "1小时2分5秒"; 125 gives "2分5秒"; 0 gives "0秒".
     */
    private fun formatTime(sec: Int): String {
        val h = sec / 3600
        val m = (sec % 3600) / 60
        val s = sec % 60
        return when {
            h > 0 -> "${h}小时${m}分${s}秒"
            m > 0 -> "${m}分${s}秒"
            else -> "${s}秒"
        }
    }

    /**
     * The input starts with the cached nickname and the cursor at its end, so the user edits
     * rather than retypes.
     */
    private fun showEditNicknameDialog() {
        val input = EditText(this)
        input.setText(prefs.nickname)
        input.hint = "输入新昵称"
        input.setPadding(40, 20, 40, 20)
        input.setSelection(input.text.length)
        AlertDialog.Builder(this)
            .setTitle("修改昵称")
            .setView(input)
            .setPositiveButton("确定") { _, _ ->
                val newName = input.text.toString().trim()
                // Length is checked after trim and counts UTF-16 chars, so "  ab  " passes as 2
                // and a blank entry is rejected without any request.
                if (newName.isEmpty() || newName.length > 20) {
                    Toast.makeText(this, "昵称长度应为1-20个字符", Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                val body = JSONObject().apply { put("nickname", newName) }
                    .toString()
                    .toRequestBody("application/json; charset=utf-8".toMediaType())
                ApiHelper.executeRequest(RetrofitClient.apiService.updateProfile("Bearer ${prefs.token}", body),
                    "Bearer ${prefs.token}", object : ApiCallback<String> {
                    override fun onSuccess(responseStr: String) {
                        val json = responseStr.parseJson() ?: return
                        // Prefs and the header change only when the server reports success true;
                        // otherwise the server message, or the fallback text, is shown and the old
                        // nickname stays.
                        if (json.has("success") && json.getBoolean("success")) {
                            runOnUiThread {
                                prefs.nickname = newName
                                binding.tvNickname.text = newName
                                Toast.makeText(this@ProfileActivity, "昵称已修改", Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            runOnUiThread { this@ProfileActivity.showToast(json.optString("message", "修改失败")) }
                        }
                    }
                    override fun onError(message: String, code: Int) {
                        runOnUiThread { Toast.makeText(this@ProfileActivity, "修改失败: $message", Toast.LENGTH_SHORT).show() }
                    }
                })
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * Builds two password fields inside a vertical LinearLayout, because AlertDialog.setView takes
     * a single view.
     */
    private fun showChangePasswordDialog() {
        val layout = android.widget.LinearLayout(this).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            setPadding(40, 20, 40, 10)
        }
        val oldPwd = EditText(this).apply {
            hint = "旧密码"
            inputType = android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
            setPadding(10, 10, 10, 10)
        }
        val newPwd = EditText(this).apply {
            hint = "新密(至少6"
            inputType = android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
            setPadding(10, 10, 10, 10)
        }
        layout.addView(oldPwd)
        layout.addView(newPwd)

        AlertDialog.Builder(this)
            .setTitle("修改密码")
            .setView(layout)
            .setPositiveButton("确定") { _, _ ->
                val old = oldPwd.text.toString()
                val newPassword = newPwd.text.toString()
                if (old.isEmpty()) { Toast.makeText(this, "请输入旧密码", Toast.LENGTH_SHORT).show(); return@setPositiveButton }
                // The minimum comes from Config.PASSWORD_MIN_LENGTH, while the toast text states a
                // fixed number.
                if (newPassword.length < Config.PASSWORD_MIN_LENGTH) { Toast.makeText(this, "新密码至少6位", Toast.LENGTH_SHORT).show(); return@setPositiveButton }
                val body = JSONObject().apply {
                    put("old_password", old)
                    put("new_password", newPassword)
                }.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
                ApiHelper.executeRequest(RetrofitClient.apiService.changePassword(body),
                    "Bearer ${prefs.token}", object : ApiCallback<String> {
                    override fun onSuccess(responseStr: String) {
                        // Any response that parses as JSON is handled as success here, and the
                        // success field is not read before savedPassword is replaced with the new
                        // value.
                        responseStr.parseJson() ?: return
                        runOnUiThread {
                            prefs.savedPassword = newPassword
                            Toast.makeText(this@ProfileActivity, "密码修改成功", Toast.LENGTH_SHORT).show()
                        }
                    }
                    override fun onError(message: String, code: Int) {
                        runOnUiThread { Toast.makeText(this@ProfileActivity, "修改失败: $message", Toast.LENGTH_SHORT).show() }
                    }
                })
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * Static text only: no network call, and the single button just dismisses the dialog.
     */
    private fun showAboutDialog() {
        val aboutText = "乐玩遥控 v1.0.0\n\n" +
            "4G远程遥控车驾驶体验平\n\n" +
            "开发公司：示例公司\n\n" +
            "功能特色\n" +
            "10辆遥控车任选驾\n" +
            "虚拟方向油门刹车操控\n" +
            "月排行榜榜竞技\n" +
            "竞赛活动榜赢取奖品\n" +
            "获奖海报分享朋友\n" +
            "租车服务\n\n" +
            "© 2026 示例公司"
        AlertDialog.Builder(this)
            .setTitle("\u2139\ufe0f 关于乐玩")
            .setMessage(aboutText)
            .setPositiveButton("确定", null)
            .show()
    }
}
