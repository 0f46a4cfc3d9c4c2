/*
 * Shows a recharge screen with the stored balance, two tabs of recharge packages and a credit-code
 * redemption field. Tapping a package opens a confirmation dialog that passes the amount to
 * processRecharge. Redemption posts the trimmed code as a JSON body, with the stored token as a
 * bearer header. On a successful reply it writes the returned balance to both PrefsManager and the
 * balance label, so the two stay in step. onCreate must run before any handler, since it binds
 * every lateinit view and prefs.
 */
package com.dalritia

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.dalritia.network.ApiHelper
import com.dalritia.network.LoadingCallback
import com.dalritia.network.RetrofitClient
import com.dalritia.network.parseJson

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

class RechargeActivity : AppCompatActivity() {
    private lateinit var tvBalance: TextView
    private lateinit var tabNormal: TextView
    private lateinit var tabFirst: TextView
    private lateinit var scrollNormal: ScrollView
    private lateinit var scrollFirst: ScrollView
    private lateinit var editCustomAmount: EditText
    private lateinit var editCreditCode: EditText
    private lateinit var prefs: PrefsManager
    
    /**
     * Holds the amount of the last regular package tapped and stays 0 until one is; first-recharge
     * packages leave it unchanged.
     */
    private var selectedPackage = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge_new)
        prefs = PrefsManager(this)

        tvBalance = findViewById(R.id.tvBalance)
        tabNormal = findViewById(R.id.tabNormal)
        tabFirst = findViewById(R.id.tabFirst)
        scrollNormal = findViewById(R.id.scrollNormal)
        scrollFirst = findViewById(R.id.scrollFirst)
        editCustomAmount = findViewById(R.id.editCustomAmount)
        editCreditCode = findViewById(R.id.editCreditCode)

        // Shows the cached balance at start; on this screen it is refreshed only after a
        // successful redemption.
        tvBalance.text = prefs.balance.toString()

        findViewById<ImageView>(R.id.btnBack).setOnClickListener { finish() }

        // Tab切换
        tabNormal.setOnClickListener { switchTab("normal") }
        tabFirst.setOnClickListener { switchTab("first") }

        // 普通套餐点击
        setupPackageClick(R.id.package10, 10)
        setupPackageClick(R.id.package20, 20)
        setupPackageClick(R.id.package50, 50)
        setupPackageClick(R.id.package100, 100)
        setupPackageClick(R.id.package200, 200)
        setupPackageClick(R.id.package500, 500)

        // 首充专享点击
        setupFirstPackageClick(R.id.firstPackage500, 500, 55)
        setupFirstPackageClick(R.id.firstPackage1000, 1000, 166)
        setupFirstPackageClick(R.id.firstPackage1500, 1500, 188)

        // 积分码兑换
        findViewById<Button>(R.id.btnRedeem).setOnClickListener {
            redeemCreditCode()
        }
    }

    /**
     * Any tab value other than "normal" shows the first-recharge list. Each branch shows one
     * scroll view, hides the other, colors the active tab blue and the other gray, and keeps both
     * at 16sp.
     */
    private fun switchTab(tab: String) {
        if (tab == "normal") {
            scrollNormal.visibility = View.VISIBLE
            scrollFirst.visibility = View.GONE
            tabNormal.setTextColor(getColor(android.R.color.holo_blue_dark))
            tabNormal.textSize = 16f
            tabFirst.setTextColor(getColor(android.R.color.darker_gray))
            tabFirst.textSize = 16f
        } else {
            scrollNormal.visibility = View.GONE
            scrollFirst.visibility = View.VISIBLE
            tabFirst.setTextColor(getColor(android.R.color.holo_blue_dark))
            tabFirst.textSize = 16f
            tabNormal.setTextColor(getColor(android.R.color.darker_gray))
            tabNormal.textSize = 16f
        }
    }

    private fun setupPackageClick(viewId: Int, amount: Int) {
        findViewById<View>(viewId).setOnClickListener {
            selectedPackage = amount
            showRechargeConfirm(amount, 0)
        }
    }

    /**
     * Passes the bonus to the dialog so the message gets an extra line; for example, the 1000
     * package with bonus 166 reads 充1000 电池 and then 赠166 能量.
     */
    private fun setupFirstPackageClick(viewId: Int, amount: Int, bonus: Int) {
        findViewById<View>(viewId).setOnClickListener {
            showRechargeConfirm(amount, bonus)
        }
    }

    private fun showRechargeConfirm(amount: Int, bonus: Int) {
        // A bonus of 0 or less drops the gift line, which is how regular packages, called with 0,
        // get the shorter message.
        val message = if (bonus > 0) {
            "充${amount} 电池\n赠${bonus} 能量\n\n确定要充值吗？"
        } else {
            "充${amount} 电池\n\n确定要充值吗？"
        }

        // Confirming hands only the amount to processRecharge, while cancelling just dismisses the
        // dialog.
        AlertDialog.Builder(this)
            .setTitle("确认充值")
            .setMessage(message)
            .setPositiveButton("确定") { _, _ ->
                processRecharge(amount)
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun processRecharge(amount: Int) {
        Toast.makeText(this, "在线支付功能开发中，请使用积分码兑换", Toast.LENGTH_LONG).show()
    }

    /**
     * The checks run in order: a code that is empty after trimming stops before the token is read,
     * and an empty token stops before any request is built.
     */
    private fun redeemCreditCode() {
        val code = editCreditCode.text.toString().trim()
        if (code.isEmpty()) {
            Toast.makeText(this, "请输入积分码", Toast.LENGTH_SHORT).show()
            return
        }

        val token = prefs.token
        if (token.isEmpty()) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show()
            return
        }

        // Builds the body {"code": "<trimmed code>"}, which is sent with the header "Bearer
        // <token>".
        val json = JSONObject().apply { put("code", code) }
        val requestBody = json.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
        val call = RetrofitClient.apiService.redeemCreditCode("Bearer $token", requestBody)
        
        ApiHelper.executeRequestWithLoading(call, callback = object : LoadingCallback<String> {
            // Both loading hooks are empty, so this screen adds nothing of its own while the
            // request runs.
            override fun onLoadingStart() {}
            override fun onLoadingEnd() {}
            
            override fun onSuccess(responseStr: String) {
                // A reply that parseJson cannot turn into an object returns silently, with no
                // toast.
                val data = parseJson(responseStr) ?: return
                // A missing or false "success" counts as failure and shows the server's "message",
                // or 兑换失败 when there is none.
                if (data.has("success") && data.getBoolean("success")) {
                    val creditsEarned = data.optInt("credits_earned", 0)
                    // Both fields default to 0 when absent, so a success reply lacking new_balance
                    // stores and shows 0. For example,
                    // {"success":true,"credits_earned":100,"new_balance":350} stores 350, shows
                    // 350 and reports 获得 100 灵点.
                    val newBalance = data.optInt("new_balance", 0)

                    prefs.balance = newBalance
                    tvBalance.text = newBalance.toString()
                    editCreditCode.text.clear()

                    AlertDialog.Builder(this@RechargeActivity)
                        .setTitle("兑换成功")
                        .setMessage("获得 $creditsEarned 灵点")
                        .setPositiveButton("确定", null)
                        .show()
                } else {
                    Toast.makeText(this@RechargeActivity, data.optString("message", "兑换失败"), Toast.LENGTH_SHORT).show()
                }
            }
            
            // Shows the error text passed in by ApiHelper as a short toast.
            override fun onError(error: String, errorCode: Int) {
                Toast.makeText(this@RechargeActivity, error, Toast.LENGTH_SHORT).show()
            }
        })
    }
}
