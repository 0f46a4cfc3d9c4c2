/*
 * Shows the signed-in user's battery balance and a list of recharge and consume records fetched
 * from the server, filtered by the selected tab. onCreate binds the views and starts the first
 * load, and each tab click sets currentTab and loads again. loadBatteryData sends the token and
 * tab through ApiHelper. On success the JSON is parsed into the records list, which the adapter
 * reads directly, so refreshList must run after every change to it. A reply that comes back for a
 * tab the user has already left is ignored.
 */
package com.dalritia

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalritia.network.ApiHelper
import com.dalritia.network.LoadingCallback
import com.dalritia.network.RetrofitClient
import com.dalritia.utils.showToast

import java.text.SimpleDateFormat
import java.util.Locale

import org.json.JSONObject

class BatteryActivity : AppCompatActivity() {

    private lateinit var tvBalance: TextView
    private lateinit var tabAll: TextView
    private lateinit var tabRecharge: TextView
    private lateinit var tabConsume: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var btnRecharge: Button
    private lateinit var progressBar: ProgressBar
    private lateinit var prefs: PrefsManager
    /**
     * Holds "all", "recharge" or "consume". It is sent to the server as the filter and compared in
     * onSuccess to spot replies that are out of date.
     */
    private var currentTab = "all"

    data class BatteryRecord(
        val type: String,  // recharge/consume
        val amount: Int,
        val description: String,
        val timestamp: String
    )

    /**
     * The adapter shares this list. Whether it is empty decides if the progress bar is shown.
     */
    private val records = mutableListOf<BatteryRecord>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_battery)

        tvBalance = findViewById(R.id.tvBalance)
        tabAll = findViewById(R.id.tabAll)
        tabRecharge = findViewById(R.id.tabRecharge)
        tabConsume = findViewById(R.id.tabConsume)
        recyclerView = findViewById(R.id.recyclerView)
        btnRecharge = findViewById(R.id.btnRecharge)
        progressBar = findViewById(R.id.progressBar)
        prefs = PrefsManager(this)

        recyclerView.layoutManager = LinearLayoutManager(this)
        /**
         * The adapter gets this same list object, so later changes to records only reach the
         * screen through notifyDataSetChanged in refreshList.
         */
        recyclerView.adapter = BatteryRecordAdapter(records)

        findViewById<ImageView>(R.id.btnBack).setOnClickListener { finish() }

        // Tab切换
        tabAll.setOnClickListener { switchTab("all") }
        tabRecharge.setOnClickListener { switchTab("recharge") }
        tabConsume.setOnClickListener { switchTab("consume") }

        btnRecharge.setOnClickListener {
            // 跳转到充值页
            val intent = android.content.Intent(this, RechargeActivity::class.java)
            startActivity(intent)
        }

        /**
         * The first load uses the default "all" tab.
         */
        loadBatteryData()
    }

    /**
     * Every tab is reset to grey before the chosen one is turned blue. A tab string outside the
     * three known ones leaves all tabs grey but still loads. Tapping the tab that is already
     * selected also reloads.
     */
    private fun switchTab(tab: String) {
        currentTab = tab
        // 更新Tab样式
        tabAll.setTextColor(android.graphics.Color.parseColor("#999999"))
        tabRecharge.setTextColor(android.graphics.Color.parseColor("#999999"))
        tabConsume.setTextColor(android.graphics.Color.parseColor("#999999"))

        when (tab) {
            "all" -> tabAll.setTextColor(android.graphics.Color.parseColor("#4A90E2"))
            "recharge" -> tabRecharge.setTextColor(android.graphics.Color.parseColor("#4A90E2"))
            "consume" -> tabConsume.setTextColor(android.graphics.Color.parseColor("#4A90E2"))
        }
        loadBatteryData()
    }

    private fun loadBatteryData() {
        val token = prefs.token
        // With no token, only a toast is shown and no request is made. The balance and list keep
        // whatever they showed before.
        if (token.isEmpty()) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show()
            return
        }

        // Keeps the tab that was sent with this request. Example: the user taps Recharge and then
        // Consume before the first reply arrives. That reply carries tab "recharge" while
        // currentTab is "consume", so onSuccess drops it.
        val tab = currentTab
        val call = RetrofitClient.apiService.getBatteryRecords("Bearer $token", tab)
        // The spinner is only asked for while the list is empty, that is, on the first load or
        // after an empty result. Later reloads keep the old rows on screen until the new data
        // arrives.
        ApiHelper.executeRequestWithLoading(
            call = call,
            showLoading = records.isEmpty(),
            callback = object : LoadingCallback<String> {
                override fun onLoadingStart() { progressBar.visibility = View.VISIBLE }
                override fun onLoadingEnd() { progressBar.visibility = View.GONE }
                override fun onSuccess(responseStr: String) {
                    // A reply for a tab the user has since left is dropped.
                    if (tab != currentTab) return
                    val json = try {
                        JSONObject(responseStr)
                    } catch (e: Exception) {
                        runOnUiThread { this@BatteryActivity.showToast("数据解析失败") }
                        return
                    }
                    // The reply counts as successful only when "success" is present and true.
                    // Otherwise the server's "message" is shown, or the default text if it has
                    // none.
                    if (json.has("success") && json.getBoolean("success")) {
                        parseBatteryResponse(json)
                    } else {
                        Toast.makeText(
                            this@BatteryActivity,
                            json.optString("message", "加载失败"),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
                override fun onError(error: String, errorCode: Int) {
                    Toast.makeText(this@BatteryActivity, error, Toast.LENGTH_SHORT).show()
                }
            }
        )
    }

    /**
     * Expects a "data" object holding an int "balance" and a "records" array. Each record needs
     * "type", "amount", "description" and "created_at". Any missing field or wrong type jumps to
     * the catch.
     */
    private fun parseBatteryResponse(json: JSONObject) {
        try {
            val data = json.optJSONObject("data")
            tvBalance.text = data!!.getInt("balance").toString()
            val recordsArray = data.optJSONArray("records")
            // The list is cleared only after the balance has been read. A missing "data" or
            // "balance" therefore leaves the old rows in place.
            records.clear()

            for (i in 0 until recordsArray!!.length()) {
                val item = recordsArray.getJSONObject(i)
                records.add(BatteryRecord(
                    type = item.getString("type"),
                    amount = item.getInt("amount"),
                    description = item.getString("description"),
                    timestamp = item.getString("created_at")
                ))
            }
            refreshList()
        } catch (e: Exception) {
            // The list may already be cleared or partly refilled: the adapter is told either way.
            refreshList()
            Toast.makeText(this, "数据解析失败", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Rebinds every row, since the list is replaced as a whole rather than updated item by item.
     */
    private fun refreshList() {
        recyclerView.adapter?.notifyDataSetChanged()
    }

    inner class BatteryRecordAdapter(
        private val items: List<BatteryRecord>
    ) : RecyclerView.Adapter<BatteryRecordAdapter.ViewHolder>() {

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val ivIcon: ImageView = view.findViewById(R.id.ivIcon)
            val tvType: TextView = view.findViewById(R.id.tvType)
            val tvTime: TextView = view.findViewById(R.id.tvTime)
            val tvAmount: TextView = view.findViewById(R.id.tvAmount)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_battery_record, parent, false)
            return ViewHolder(view)
        }

        /**
         * Any type other than "recharge" is drawn as a consume row. Example: a recharge of 50
         * shows "+50" in green, and a consume of 50 shows "-50" in red.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = items[position]
            if (item.type == "recharge") {
                holder.ivIcon.setImageResource(android.R.drawable.ic_menu_save)
                holder.tvAmount.text = "+${item.amount}"
                holder.tvAmount.setTextColor(android.graphics.Color.parseColor("#4CAF50"))
                holder.tvType.text = item.description
            } else {
                holder.ivIcon.setImageResource(android.R.drawable.ic_menu_delete)
                holder.tvAmount.text = "-${item.amount}"
                holder.tvAmount.setTextColor(android.graphics.Color.parseColor("#F44336"))
                holder.tvType.text = item.description
            }

            // 时间格式化
            try {
                // The input pattern must match the server's created_at text exactly. The display
                // drops the year and the seconds. If parsing fails, the raw string is shown
                // instead. Both formatters are created again on every bind.
                val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                val displaySdf = SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)
                val date = sdf.parse(item.timestamp)
                holder.tvTime.text = displaySdf.format(date)
            } catch (_: Exception) {
                holder.tvTime.text = item.timestamp
            }
        }

        /**
         * The count follows the shared records list, so it only changes on screen together with
         * refreshList.
         */
        override fun getItemCount() = items.size
    }
}
