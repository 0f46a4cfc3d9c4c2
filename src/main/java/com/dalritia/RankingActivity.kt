/*
 * Shows driving-time leaderboards as swipeable tabs, one per period, where each tab is a fragment
 * that fetches its own rankings. The activity pairs a ViewPager2 with a TabLayout: the pager
 * adapter turns each position into a period key, and the mediator labels the tab from the matching
 * display name. Each fragment reads its period from its arguments, then either asks the server for
 * a list of activities and lets the user pick one, or requests the leaderboard directly. The reply
 * is parsed into RankingItem values; the first three fill the podium views, the user's own rank
 * fills the footer, and the rest go to a RecyclerView.
 */
package com.dalritia

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.dalritia.network.ApiCallback
import com.dalritia.network.ApiHelper
import com.dalritia.network.RetrofitClient
import com.dalritia.network.parseJson
import com.dalritia.utils.ImageLoader
import org.json.JSONArray
import org.json.JSONObject

class RankingActivity : AppCompatActivity() {

    private lateinit var prefs: PrefsManager
    private lateinit var viewPager: ViewPager2
    private lateinit var tabLayout: TabLayout

    /**
     * timeTypes and timeTypeValues are parallel lists indexed by pager position, so the tab at
     * position 1 is labelled "周榜" and its fragment receives "week". Both lists must keep the same
     * length and order, because the item count comes only from timeTypes.size.
     */
    private val timeTypes = listOf("日榜", "周榜", "月榜", "年榜", "活动榜")
    private val timeTypeValues = listOf("day", "week", "month", "year", "activity")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ranking_new)

        prefs = PrefsManager(this)
        viewPager = findViewById(R.id.viewPager)
        tabLayout = findViewById(R.id.tabLayout)

        findViewById<android.widget.ImageView>(R.id.btnBack).setOnClickListener {
            finish()
        }

        // The adapter is set before the mediator attaches, because attach builds one tab for each
        // adapter item.
        val adapter = RankingPagerAdapter(this)
        viewPager.adapter = adapter

        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.text = timeTypes[position]
        }.attach()
    }

    /**
     * Declared inner so it can read the activity's period lists, and it creates each page's
     * fragment from the position's period key.
     */
    inner class RankingPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
        override fun getItemCount(): Int = timeTypes.size
        override fun createFragment(position: Int): Fragment {
            return RankingFragment.newInstance(timeTypeValues[position])
        }
    }

    class RankingFragment : Fragment() {
        companion object {
            /**
             * The period travels in the arguments bundle rather than a constructor parameter, so a
             * fragment re-created by the framework gets the same period back.
             */
            fun newInstance(timeType: String): RankingFragment {
                val fragment = RankingFragment()
                val args = Bundle()
                args.putString("timeType", timeType)
                fragment.arguments = args
                return fragment
            }
        }

        /**
         * Stays empty until onViewCreated reads it from the arguments.
         */
        private var timeType: String = ""
        private lateinit var prefs: PrefsManager

        // 前三名元素
        private lateinit var tvName1: TextView
        private lateinit var tvName2: TextView
        private lateinit var tvName3: TextView
        private lateinit var tvLevel1: TextView
        private lateinit var tvLevel2: TextView
        private lateinit var tvLevel3: TextView
        private lateinit var tvHours1: TextView
        private lateinit var tvHours2: TextView
        private lateinit var tvHours3: TextView
        private lateinit var recyclerView: RecyclerView
        private lateinit var tvMyRank: TextView
        private lateinit var tvMyHours: TextView
        private lateinit var tvMyLevel: TextView
        private lateinit var layoutMyRank: View

        // 缓存排行榜数据
        private val rankingList = mutableListOf<RankingItem>()

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View {
            return inflater.inflate(R.layout.fragment_ranking, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            // Falls back to "week" when the arguments carry no period.
            timeType = arguments?.getString("timeType") ?: "week"
            prefs = PrefsManager(requireContext())

            // 初始化 View
            tvName1 = view.findViewById(R.id.tvName1)
            tvName2 = view.findViewById(R.id.tvName2)
            tvName3 = view.findViewById(R.id.tvName3)
            tvLevel1 = view.findViewById(R.id.tvLevel1)
            tvLevel2 = view.findViewById(R.id.tvLevel2)
            tvLevel3 = view.findViewById(R.id.tvLevel3)
            tvHours1 = view.findViewById(R.id.tvHours1)
            tvHours2 = view.findViewById(R.id.tvHours2)
            tvHours3 = view.findViewById(R.id.tvHours3)
            recyclerView = view.findViewById(R.id.recyclerView)
            tvMyRank = view.findViewById(R.id.tvMyRank)
            tvMyHours = view.findViewById(R.id.tvMyHours)
            tvMyLevel = view.findViewById(R.id.tvMyLevel)
            layoutMyRank = view.findViewById(R.id.layoutMyRank)

            recyclerView.layoutManager = LinearLayoutManager(context)

            // The activity board needs an activity chosen by the user before it can be loaded,
            // while every other period loads straight away.
            if (timeType == "activity") {
                showActivitySelector()
            } else {
                loadRanking()
            }
        }

        // 选择活动榜的活动
        private fun showActivitySelector() {
            // The dialog cannot be cancelled by the user, so each exit path below dismisses it:
            // missing token, any success reply (before parsing) and error.
            val loadingDialog = android.app.AlertDialog.Builder(requireContext())
                .setTitle("选择活动榜")
                .setMessage("正在加载活动榜列表...")
                .setCancelable(false)
                .show()

            val token = prefs.token
            if (token.isEmpty()) {
                loadingDialog.dismiss()
                android.widget.Toast.makeText(requireContext(), "请先登录", android.widget.Toast.LENGTH_SHORT).show()
                return
            }

            val call = RetrofitClient.apiService.getActivities("Bearer $token")
            ApiHelper.executeRequest(call, "Bearer $token", object : ApiCallback<String> {
                override fun onSuccess(responseStr: String) {
                    loadingDialog.dismiss()
                    // A reply that does not parse ends the callback silently, with no toast.
                    val json = parseJson(responseStr) ?: return
                    if (json.has("success") && json.getBoolean("success")) {
                        val activitiesArray = json.optJSONArray("data")
                        val activities = JSONArray(activitiesArray.toString())

                        // Builds the list dialog on the UI thread, whichever thread the callback
                        // arrives on; a fragment that has been left shows nothing.
                        activity?.runOnUiThread {
                            showActivityListDialog(activities)
                        }
                    } else {
                        // If the fragment has lost its context, the elvis return leaves onSuccess
                        // without a toast.
                        android.widget.Toast.makeText(context ?: return, json.optString("message", "加载失败"),
                            android.widget.Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onError(error: String, errorCode: Int) {
                    loadingDialog.dismiss()
                    android.widget.Toast.makeText(context ?: return, error, android.widget.Toast.LENGTH_SHORT).show()
                }
            })
        }

        /**
         * Fills two parallel lists so that the row index from the dialog maps to an id. For
         * example, with [{id:7,name:"A"},{id:9,name:"B"}], tapping the second row gives which = 1,
         * so activityIds[1] = 9 and loadRanking("9") runs. A missing name or id makes getString or
         * getInt throw.
         */
        private fun showActivityListDialog(activities: JSONArray) {
            val activityNames = mutableListOf<String>()
            val activityIds = mutableListOf<Int>()

            for (i in 0 until activities.length()) {
                val activity = activities.getJSONObject(i)
                activityNames.add(activity.getString("name"))
                activityIds.add(activity.getInt("id"))
            }

            // With no activities, only a toast appears and no ranking is requested, so the page
            // keeps its layout defaults.
            if (activityNames.isEmpty()) {
                android.widget.Toast.makeText(context, "暂无进行中的活动榜", android.widget.Toast.LENGTH_SHORT).show()
                return
            }

            android.app.AlertDialog.Builder(requireContext())
                .setTitle("选择活动榜")
                .setItems(activityNames.toTypedArray()) { _, which ->
                    val selectedActivityId = activityIds[which]
                    loadRanking(selectedActivityId.toString())
                }
                .setNegativeButton("取消", null)
                .show()
        }

        /**
         * activityId is sent only for the activity period. For every other period null is passed
         * even if a value is given.
         */
        private fun loadRanking(activityId: String? = null) {
            val token = prefs.token
            if (token.isEmpty()) {
                android.widget.Toast.makeText(requireContext(), "请先登录", android.widget.Toast.LENGTH_SHORT).show()
                return
            }

            val call = RetrofitClient.apiService.getLeaderboard(
                "Bearer $token",
                timeType,
                activityId = if (timeType == "activity") activityId else null
            )

            // A reply that does not parse, or whose success flag is false, changes nothing on
            // screen.
            ApiHelper.executeRequest(call, "Bearer $token", object : ApiCallback<String> {
                override fun onSuccess(responseStr: String) {
                    val json = parseJson(responseStr) ?: return
                    if (json.has("success") && json.getBoolean("success")) {
                        // The rankings array and the my_rank object both sit inside the data
                        // object.
                        val data = json.optJSONObject("data")
                        val rankingsArray = data.optJSONArray("rankings")
                        val myRankObj = data.optJSONObject("my_rank")

                        val list = mutableListOf<RankingItem>()
                        for (i in 0 until rankingsArray.length()) {
                            val item = rankingsArray.getJSONObject(i)
                            // Only level_name has a fallback ("青铜"). A missing rank, nickname,
                            // drive_hours or drive_count makes the JSON getter throw. The avatar
                            // is never read, so it keeps its empty default.
                            list.add(RankingItem(
                                rank = item.getInt("rank"),
                                nickname = item.getString("nickname"),
                                levelName = item.optString("level_name", "青铜"),
                                driveHours = item.getDouble("drive_hours"),
                                driveCount = item.getInt("drive_count")
                            ))
                        }

                        // A fragment that has been left before the reply shows nothing.
                        activity?.runOnUiThread {
                            // A missing my_rank becomes an empty object, so updateUI sees rank 0
                            // and hides the footer.
                            updateUI(list, myRankObj ?: JSONObject())
                        }
                    }
                }

                override fun onError(error: String, errorCode: Int) {
                    android.widget.Toast.makeText(context ?: return, error, android.widget.Toast.LENGTH_SHORT).show()
                }
            })
        }

        /**
         * Podium slots are filled only as far as the list reaches. With two entries, the third
         * slot keeps whatever text it already had, from the layout or from an earlier load.
         */
        private fun updateUI(list: List<RankingItem>, myRank: JSONObject) {
            rankingList.clear()
            rankingList.addAll(list)

            if (list.size >= 1) {
                tvName1.text = list[0].nickname
                tvLevel1.text = list[0].levelName
                tvHours1.text = String.format("%.2f小时", list[0].driveHours)
            }
            if (list.size >= 2) {
                tvName2.text = list[1].nickname
                tvLevel2.text = list[1].levelName
                tvHours2.text = String.format("%.2f小时", list[1].driveHours)
            }
            if (list.size >= 3) {
                tvName3.text = list[2].nickname
                tvLevel3.text = list[2].levelName
                tvHours3.text = String.format("%.2f小时", list[2].driveHours)
            }

            // Absent fields read as 0 and 0.0, which drives the "not ranked" branch below.
            val myRankNum = if (myRank.has("rank")) myRank.getInt("rank") else 0
            val myHours = if (myRank.has("drive_hours")) myRank.getDouble("drive_hours") else 0.0

            // For example, rank 12 with 3.456 hours shows "我的排名：第12名" and "驾驶时长3.46小时", since %.2f
            // rounds to two places.
            if (myRankNum > 0) {
                tvMyRank.text = "我的排名：第${myRankNum}名"
                tvMyHours.text = String.format("驾驶时长%.2f小时", myHours)
                layoutMyRank.visibility = View.VISIBLE
            } else {
                tvMyRank.text = "我的排名：未上榜"
                tvMyHours.text = "驾驶时长小时"
                layoutMyRank.visibility = View.GONE
            }

            // The first three entries are already on the podium, so the list starts at the fourth.
            // Ten entries give seven rows (ranks 4 to 10), and three or fewer give an empty list.
            // Each load installs a new adapter instead of updating the old one.
            val adapter = RankingAdapter(list.drop(3))
            recyclerView.adapter = adapter
        }

        /**
         * avatar has a default because the leaderboard parsing never supplies one.
         */
        data class RankingItem(
            val rank: Int,
            val nickname: String,
            val avatar: String = "",
            val levelName: String,
            val driveHours: Double,
            val driveCount: Int
        )

        /**
         * Holds a fixed snapshot of the entries after the podium. A new list means a new adapter,
         * not a change to this one.
         */
        inner class RankingAdapter(private val items: List<RankingItem>) : RecyclerView.Adapter<RankingAdapter.ViewHolder>() {
            inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
                val tvRank: TextView = view.findViewById(R.id.tvRank)
                val ivAvatar: android.widget.ImageView = view.findViewById(R.id.ivAvatar)
                val tvNickname: TextView = view.findViewById(R.id.tvNickname)
                val tvLevel: TextView = view.findViewById(R.id.tvLevel)
                val tvDriveCount: TextView = view.findViewById(R.id.tvDriveCount)
                val tvHours: TextView = view.findViewById(R.id.tvHours)
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_ranking, parent, false)
                return ViewHolder(view)
            }

            /**
             * The rank shown comes from the item's server rank field, not from the row position,
             * so the fourth entry shows its own rank value even though it sits at position 0.
             */
            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val item = items[position]
                holder.tvRank.text = item.rank.toString()
                holder.tvNickname.text = item.nickname
                holder.tvLevel.text = item.levelName
                holder.tvDriveCount.text = "驾驶 ${item.driveCount}次"
                holder.tvHours.text = String.format("%.2f小时", item.driveHours)
                // 加载用户头像
                ImageLoader.loadAvatar(holder.itemView.context, item.avatar, holder.ivAvatar)
            }

            /**
             * Row count is the length of the snapshot passed to the constructor.
             */
            override fun getItemCount(): Int = items.size
        }
    }
}
