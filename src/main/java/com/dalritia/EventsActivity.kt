/*
 * Shows a list of events fetched from the server, with one inflated row per event in a container.
 * onCreate wires up the back button and pull-to-refresh and does the first load. onResume reloads
 * on every later return, and isFirstLoad stops a second load right after onCreate. loadEvents
 * clears the list, requests the events and, on success, passes each JSON object to addEventItem,
 * which fills a row and links it to EventDetailActivity by event id. Every view change made inside
 * the network callbacks goes through runOnUiThread.
 */
package com.dalritia

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dalritia.databinding.ActivityEventsBinding
import com.dalritia.network.ApiHelper
import com.dalritia.network.LoadingCallback
import com.dalritia.network.RetrofitClient
import com.dalritia.network.parseJson
import org.json.JSONArray
import org.json.JSONObject

/**
 * 活动中心页面
 * 展示活动列表
 */
class EventsActivity : AppCompatActivity() {

    private lateinit var binding: ActivityEventsBinding
    private lateinit var prefs: PrefsManager
    /**
     * True until the first onResume, which is skipped because onCreate has just loaded the list.
     */
    private var isFirstLoad = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEventsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        prefs = PrefsManager(this)

        binding.btnBack.setOnClickListener { finish() }

        // 下拉刷新
        binding.swipeRefresh.setColorSchemeColors(
            getColor(R.color.accent),
            getColor(R.color.status_online)
        )
        binding.swipeRefresh.setOnRefreshListener {
            loadEvents()
            // The spinner is hidden after a fixed 800 ms, not when the request ends, so it can
            // disappear before the list is refilled.
            binding.swipeRefresh.postDelayed({ binding.swipeRefresh.isRefreshing = false }, 800)
        }

        loadEvents()
    }

    override fun onResume() {
        super.onResume()
        if (isFirstLoad) {
            isFirstLoad = false
        } else {
            // Each later return to this screen, for example back from an event's detail page,
            // refetches the list so counts and statuses shown are current.
            loadEvents()
        }
    }

    private fun loadEvents() {
        // Old rows are removed first so that a reload replaces the list rather than appending to
        // it.
        binding.eventList.removeAllViews()
        binding.tvLoading.text = "加载中.."

        val call = RetrofitClient.apiService.getEvents()
        ApiHelper.executeRequestWithLoading(call, null, false, object : LoadingCallback<String> {

            override fun onLoadingStart() {
            }

            override fun onLoadingEnd() {
            }

            override fun onSuccess(responseStr: String) {
                // If parseJson gives null, the callback returns without touching the UI and the
                // loading text stays as it is.
                val json = parseJson(responseStr) ?: return
                // A missing or false success flag counts as failure; the server's message is shown
                // when present, otherwise 加载失败.
                if (!json.has("success") || !json.getBoolean("success")) {
                    runOnUiThread {
                        binding.tvLoading.text = "加载失败"
                        Toast.makeText(this@EventsActivity,
                            json.optString("message", "加载失败"), Toast.LENGTH_SHORT).show()
                    }
                    return
                }

                val events = JSONArray(json.optJSONArray("data").toString())

                runOnUiThread {
                    binding.tvLoading.text = ""

                    // An empty data array shows the empty-state text instead of rows.
                    if (events.length() == 0) {
                        binding.tvLoading.text = "暂无活动"
                        return@runOnUiThread
                    }

                    for (i in 0 until events.length()) {
                        val event = events.getJSONObject(i)
                        addEventItem(event)
                    }
                }
            }

            override fun onError(error: String, errorCode: Int) {
                runOnUiThread {
                    binding.tvLoading.text = "加载失败"
                    Toast.makeText(this@EventsActivity, error, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    private fun addEventItem(event: JSONObject) {
        val inflater = LayoutInflater.from(this)
        // Inflated with eventList as parent so it gets that container's layout params, but not
        // attached; addView at the end of this method attaches it.
        val view = inflater.inflate(R.layout.item_event, binding.eventList, false)

        view.findViewById<TextView>(R.id.tv_event_name).text =
            event.optString("name", "未命名活动")

        // A missing type falls back to race and shows 竞速赛; an unknown type such as "relay" is
        // shown as the raw string.
        val typeText = when (event.optString("type", "race")) {
            "race" -> "竞速赛"
            "score" -> "积分赛"
            "obstacle" -> "障碍赛"
            else -> event.optString("type")
        }
        view.findViewById<TextView>(R.id.tv_event_type).text = typeText

        // A missing status is treated as upcoming and shows 即将开始; unknown statuses are shown
        // unchanged.
        val status = event.optString("status", "upcoming")
        val tvStatus = view.findViewById<TextView>(R.id.tv_event_status)
        tvStatus.text = when (status) {
            "open" -> "报名中"
            "ongoing" -> "进行中"
            "finished" -> "已结束"
            "upcoming" -> "即将开始"
            else -> status
        }
        // Only open and ongoing events get the active background, the two states shown as 报名中 and
        // 进行中.
        tvStatus.setBackgroundResource(
            if (status == "open" || status == "ongoing") R.drawable.bg_speed_btn_active
            else R.drawable.bg_speed_btn
        )

        // A missing participant_count shows as 0人参加.
        view.findViewById<TextView>(R.id.tv_event_participants).text =
            "${event.optInt("participant_count", 0)}人参加"

        view.findViewById<TextView>(R.id.tv_event_prize).text =
            "🏆 ${event.optString("prize_description", "无奖励")}"

        // One handler is shared by the whole row and its detail button so both open the same page;
        // a missing id is sent as 0, since optInt defaults to 0.
        val openDetail = { v: View ->
            val eid = event.optInt("id")
            val intent = Intent(this, EventDetailActivity::class.java)
            intent.putExtra("event_id", eid)
            startActivity(intent)
        }

        view.setOnClickListener(openDetail)
        view.findViewById<TextView>(R.id.btn_view_detail).setOnClickListener(openDetail)

        binding.eventList.addView(view)
    }
}
