/*
 * Fetches one event by the integer id in the launching intent and renders its details plus a
 * ranked list of finishers. onCreate reads the id and calls loadEventDetail only when the id is
 * positive. loadEventDetail sends the request with a Bearer header built from the stored token. On
 * a response whose success is true, it keeps the data object in eventData and, on the UI thread,
 * passes it to showEventInfo and then showParticipants. tvLoading carries the loading, error and
 * empty-list messages, and top-three rows open PosterActivity with that row's result as extras.
 */
package com.dalritia

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dalritia.databinding.ActivityEventDetailBinding
import com.dalritia.network.ApiCallback
import com.dalritia.network.ApiHelper
import com.dalritia.network.RetrofitClient
import com.dalritia.network.parseJson
import org.json.JSONArray
import org.json.JSONObject

class EventDetailActivity : AppCompatActivity() {

    private lateinit var binding: ActivityEventDetailBinding
    private lateinit var prefs: PrefsManager
    /**
     * Stays 0 when the extra is missing, and any value of 0 or below skips the request entirely.
     */
    private var eventId = 0
    private var eventData: JSONObject? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEventDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        prefs = PrefsManager(this)

        eventId = intent.getIntExtra("event_id", 0)

        binding.btnBack.setOnClickListener { finish() }

        if (eventId > 0) {
            loadEventDetail()
        } else {
            binding.tvLoading.text = "活动不存在"
        }
    }

    private fun loadEventDetail() {
        binding.tvLoading.text = "加载中.."
        val token = prefs.token

        val call = RetrofitClient.apiService.getEventDetail(eventId)
        ApiHelper.executeRequest(call, "Bearer $token", object : ApiCallback<String> {
            override fun onSuccess(responseStr: String) {
                // If parseJson returns null or success is not true, nothing changes on screen, so
                // tvLoading keeps showing the loading text.
                val resp = parseJson(responseStr) ?: return
                if (resp.has("success") && resp.getBoolean("success")) {
                    eventData = resp.optJSONObject("data")
                    // View updates are posted through runOnUiThread so they run on the main thread
                    // whichever thread ApiHelper calls back on.
                    runOnUiThread {
                        // Cleared before rendering because showParticipants may write an
                        // empty-list message here again, so this order matters.
                        binding.tvLoading.text = ""
                        eventData?.let { showEventInfo(it) }
                        eventData?.let { showParticipants(it) }
                    }
                }
            }
            override fun onError(error: String, errorCode: Int) {
                runOnUiThread {
                    binding.tvLoading.text = error
                    Toast.makeText(this@EventDetailActivity, error, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    private fun showEventInfo(data: JSONObject) {
        val name = data.optString("name", "未命名活动")
        val type = data.optString("type", "race")
        val status = data.optString("status", "upcoming")
        // Keeps only the first 16 characters of the raw time string.
        val startTime = data.optString("start_time")?.take(16) ?: "-"
        val endTime = data.optString("end_time")?.take(16) ?: "-"
        val prize = data.optString("prize_description", "无奖励")
        val desc = data.optString("description", "")
        val participants: JSONArray? = data.optJSONArray("participants")
        // Counts every entry, including registrants with no rank, so this number can exceed the
        // rows showParticipants lists.
        val pCount = participants?.length() ?: 0

        binding.tvTitle.text = name
        binding.tvEventName.text = name

        val typeText = when (type) {
            "race" -> "竞速赛"
            "score" -> "积分赛"
            "obstacle" -> "障碍赛"
            else -> type.toString()
        }
        binding.tvEventType.text = typeText

        val statusText = when (status) {
            "upcoming" -> "即将开始"
            "open" -> "报名中"
            "ongoing" -> "进行中"
            "finished" -> "已结束"
            else -> status.toString()
        }
        binding.tvEventStatus.text = statusText
        // Colour follows the raw status: ongoing, finished and open have their own colours, while
        // upcoming and any unknown value share status_connecting.
        binding.tvEventStatus.setTextColor(getColor(
            when(status) { "ongoing" -> R.color.status_online; "finished" -> R.color.status_offline; "open" -> R.color.accent; else -> R.color.status_connecting }
        ))

        binding.tvEventTime.text = "📅 $startTime ~ $endTime"
        binding.tvEventPrize.text = "🏆 $prize"
        binding.tvEventParticipants.text = "${pCount}人参与"
        binding.tvEventDesc.text = if (desc.isNotEmpty()) desc else ""
    }

    private fun showParticipants(data: JSONObject) {
        binding.participantList.removeAllViews()
        val participants = data.optJSONArray("participants")
        if (participants == null || participants.length() == 0) {
            // A missing or empty participants array gets a message that depends on whether the
            // event status is finished.
            binding.tvLoading.text = if (data.optString("status") == "finished") "无人完赛" else "暂无参赛者"
            return
        }

        var idx = 0
        val eventType = data.optString("type", "race")
        val eventName = data.optString("name", "竞赛活动")
        for (i in 0 until participants.length()) {
            val p = participants.getJSONObject(i)
            val status = p.optString("status", "registered")
            val rank = p.optInt("rank_position")
            val nickname = p.optString("nickname", "玩家")
            val score = p.optInt("score", 0)
            val durationSec = p.optInt("duration_sec", 0)

            // A row is added for a completed entry or any positive rank; optInt gives 0 for a
            // missing rank_position, so plain registrants are skipped.
            if (status == "completed" || rank > 0) {
                val inflater = LayoutInflater.from(this)
                val itemView = inflater.inflate(R.layout.item_winner, binding.participantList, false)

                val tvRank = itemView.findViewById<TextView>(R.id.tv_rank)
                // A completed entry without a rank shows 0 here in text_secondary and gets no
                // medal.
                tvRank.text = rank.toString()
                tvRank.setTextColor(getColor(
                    when(rank) { 1 -> R.color.rank_gold; 2 -> R.color.rank_silver; 3 -> R.color.rank_bronze; else -> R.color.text_secondary }
                ))

                val medalText = when(rank) { 1 -> "🥇 "; 2 -> "🥈 "; 3 -> "🥉 "; else -> "" }
                itemView.findViewById<TextView>(R.id.tv_nickname).text = medalText + nickname
                // For example, durationSec 125 and score 40 give "2分5秒 · 40分".
                itemView.findViewById<TextView>(R.id.tv_record_time).text = "${formatTime(durationSec)} · ${score}分"
                itemView.findViewById<TextView>(R.id.tv_credits).text = score.toString()

                // 点击获奖者去生成海报
                if (rank in 1..3) {
                    // The rank, nickname, score and duration are per-row vals, so each listener
                    // sends its own winner's result to PosterActivity.
                    itemView.setOnClickListener {
                        val intent = Intent(this, PosterActivity::class.java)
                        intent.putExtra("is_event", true)
                        intent.putExtra("rank", rank)
                        intent.putExtra("nickname", nickname)
                        intent.putExtra("event_name", eventName)
                        intent.putExtra("event_type", eventType)
                        intent.putExtra("event_score", score)
                        intent.putExtra("event_duration", durationSec)
                        startActivity(intent)
                    }
                }

                binding.participantList.addView(itemView)
                // Counts rows actually added; it is only read after the loop.
                idx++
            }
        }
        // Covers the case where participants exist but none completed or has a rank.
        if (idx == 0) binding.tvLoading.text = "暂无完赛成绩"
    }

    private fun formatTime(sec: Int): String {
        // For example, 3725 gives h=1, m=2 and "1小时2分" with the seconds dropped; 125 gives "2分5秒";
        // 45 gives "45秒".
        val h = sec / 3600; val m = sec % 3600 / 60
        return if (h > 0) "${h}小时${m}分" else if (m > 0) "${m}分${sec % 60}秒" else "${sec}秒"
    }
}
