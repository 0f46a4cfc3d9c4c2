/*
 * Builds the home screen: a header with cached nickname and balance plus shortcut buttons, an
 * auto-scrolling image banner, a list of car cards with drive or queue buttons, a bottom tab bar,
 * pull-to-refresh and a platform announcement dialog. onCreate wires everything once, and network
 * results come back through callbacks that hop to the UI thread before touching views. Two
 * main-thread Handlers run repeating loops: one advances the banner every 3000 ms, the other polls
 * car status every 5000 ms and patches the existing cards in place. Both loops are stopped in
 * onPause and restarted in onResume. Each card's tag holds its car id, which is how the status
 * poll finds the card to update.
 */
package com.dalritia

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.dalritia.databinding.ActivityHomeBinding
import com.dalritia.network.ApiHelper
import com.dalritia.network.LoadingCallback
import com.dalritia.network.RetrofitClient
import com.dalritia.network.parseJson
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

/**
 * 首页页面
 */
class HomeActivity : AppCompatActivity() {

    /**
     * View binding for the whole screen. It is assigned first in onCreate, so every setup call
     * after it, and every network callback, relies on it already being set.
     */
    private lateinit var binding: ActivityHomeBinding

    /**
     * Local store for nickname and balance. The header shows these cached values at once, and
     * updateBalance writes the server values back into it before redrawing.
     */
    private lateinit var prefs: PrefsManager
    private lateinit var api: ApiClient

    /**
     * Time of the previous back press in milliseconds. Starting at 0 means the first press is
     * always outside the 2000 ms window, so it only shows the toast.
     */
    private var lastBackPressTime = 0L
    /**
     * Lets onResume skip the resume that directly follows onCreate, because onCreate has already
     * started the status loop and the banner load.
     */
    private var isFirstLoad = true

    // Banner 自动轮播
    private val bannerHandler = Handler(Looper.getMainLooper())
    /**
     * Assigned only in setupBanner, which runs after the banner request returns. The page-change
     * callback reads it, so it must not be touched before that point.
     */
    private lateinit var bannerAdapter: BannerAdapter
    private var bannerRunnable: Runnable? = null
    /**
     * Both the adapter's data and the number of indicator dots come from this list, so the two
     * always have the same length.
     */
    private var bannerImageUrls: List<String> = emptyList()

    // 车辆状态实时刷新
    private val statusHandler = Handler(Looper.getMainLooper())
    /**
     * Null when no status poll is scheduled. stopStatusRefresh clears it after removing the
     * callback.
     */
    private var statusRunnable: Runnable? = null
    /**
     * Delay both before the first poll and between later polls.
     */
    private val refreshIntervalMs = 5000L  // 5000ms 刷新一次

    /**
     * Setup order matters here: binding and prefs/api must exist before any setup call reads views
     * or makes requests. The banner, car list and announcement requests run asynchronously, so
     * their views fill in later.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Any exception during setup is caught here; the user sees a toast and the activity closes
        // rather than staying half-built.
        try {
            binding = ActivityHomeBinding.inflate(layoutInflater)
            setContentView(binding.root)

            prefs = PrefsManager(this)
            api = ApiClient(prefs)
            
            Log.d("HomeActivity", "isLoggedIn: ${prefs.isLoggedIn()}")

            setupBottomNav()
            setupHeader()
            // Only starts the request. Auto-scroll begins inside setupBanner once the result or
            // the fallback list is ready.
            loadBanners() // 异步加载 Banner
            setupSwipeRefresh()
            loadCars()               // 车辆列表（含排队按钮）
            // Schedules the first status poll 5000 ms from now. It patches the cards that loadCars
            // adds once its own request returns.
            startStatusRefresh()     // 启动车辆状态实时刷新

            // 双击返回键退出，2s 内，toast"再按一次退出"
            onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Two presses less than 2000 ms apart close the screen. For example, a press
                    // at t=10000 shows the toast, and a second press at 11500 (gap 1500) finishes.
                    // A second press at 12500 (gap 2500) would show the toast again and restart
                    // the window.
                    val now = System.currentTimeMillis()
                    if (now - lastBackPressTime < 2000) {
                        finish()
                    } else {
                        lastBackPressTime = now
                        Toast.makeText(this@HomeActivity, "再按一次退出", Toast.LENGTH_SHORT).show()
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            // Shows the exception message in a long toast, then closes the activity so no partly
            // bound screen remains.
            Toast.makeText(this, "初始化失败: ${e.message}", Toast.LENGTH_LONG).show()
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // The first resume follows onCreate directly, so balance, banner and status work would
        // only repeat what onCreate just started. The flag flips once and is never set back.
        if (isFirstLoad) { 
            isFirstLoad = false
            return 
        }
        // On every later resume, such as after returning from recharge, the balance is fetched
        // again and both timers are restarted after onPause stopped them.
        updateBalance()
        startBannerAutoScroll()
        startStatusRefresh()  // 重新开始状态刷新
    }

    /**
     * Stopping both loops here means no banner swipes or status requests are posted while the
     * screen is not in the foreground.
     */
    override fun onPause() {
        super.onPause()
        stopBannerAutoScroll()
        stopStatusRefresh()  // 暂停时停止状态刷新
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the banner loop is removed here; the status loop was already removed in onPause,
        // which always runs before destroy.
        stopBannerAutoScroll()
    }

    // 头部区域
    private fun setupHeader() {
        // Fills the header from cached prefs values at once; updateBalance later replaces them
        // with server data.
        binding.tvNickname.text = prefs.nickname
        binding.tvBalance.text = "${prefs.balance} 灵点"

        // 充值
        binding.btnRecharge.setOnClickListener {
            startActivity(Intent(this, RechargeActivity::class.java))
        }

        // 观摩按钮 - 进入观摩首台在驾车辆
        binding.btnSpectate.setOnClickListener {
            // Opening spectator mode makes its own car list request instead of using the cards
            // already on screen.
            openSpectatorMode()
        }

        // 签到按钮
        binding.btnCheckin.setOnClickListener {
            Toast.makeText(this, "签到功能开发中", Toast.LENGTH_SHORT).show()
        }

        // 领福利按钮
        binding.btnWelfare.setOnClickListener {
            Toast.makeText(this, "福利功能开发中", Toast.LENGTH_SHORT).show()
        }

        // 租赁中心
        binding.btnRental.setOnClickListener {
            startActivity(Intent(this, RentalActivity::class.java))
        }

        // 新手导览按钮
        binding.btnGuide.setOnClickListener {
            startActivity(Intent(this, GuideActivity::class.java))
        }

        // 加载平台公告（Header弹窗）
        loadAndShowAnnouncement()
    }

    // ===== Banner 管理 =====
    private fun loadBanners() {
        // The callback is wrapped in runOnUiThread, so the adapter and views are only built on the
        // main thread.
        api.getBanners { result ->
            runOnUiThread {
                result.onSuccess { banners ->
                    Log.d("HomeActivity", "getBanners success: 收到 ${banners.length()} 个Banner")
                    val urls = mutableListOf<String>()
                    for (i in 0 until banners.length()) {
                        // Entries without image_url give an empty string here and are dropped
                        // below.
                        var imageUrl = banners.getJSONObject(i).optString("image_url", "")
                        // 相对路径补全为完整地址
                        if (imageUrl.isNotEmpty() && imageUrl.startsWith("/")) {
                            imageUrl = "http://203.0.113.1:3000" + imageUrl
                        }
                        if (imageUrl.isNotEmpty()) {
                            urls.add(imageUrl)
                        }
                    }
                    // Copies into a read-only list so later changes to the local builder cannot
                    // affect the adapter's data.
                    bannerImageUrls = urls.toList()
                    if (bannerImageUrls.isNotEmpty()) {
                        setupBanner()
                    } else {
                        // When every entry was filtered out, the list is replaced with three
                        // placeholder entries so the banner and dot row still get three pages.
                        Log.w("HomeActivity", "没有有效的Banner图片URL")
                        // 如果没有URL，使用默认Banner
                        bannerImageUrls = listOf("", "", "")
                        setupBanner()
                    }
                }
                // Failure uses the same three-entry fallback as an empty result, so setupBanner
                // always runs exactly once per load.
                result.onFailure {
                    Log.e("HomeActivity", "getBanners error: ${it.message}", it)
                    // 加载失败时使用默认Banner
                    bannerImageUrls = listOf("", "", "")
                    setupBanner()
                }
            }
        }
    }

    /**
     * A new adapter replaces any earlier one. Each call also registers another page-change
     * callback and restarts auto-scroll.
     */
    private fun setupBanner() {
        bannerAdapter = BannerAdapter(bannerImageUrls)
        binding.bannerViewpager.adapter = bannerAdapter
        
        // 设置初始位置为中间，支持向左和向右滑动
        val startPosition = Int.MAX_VALUE / 2 - (Int.MAX_VALUE / 2) % bannerImageUrls.size
        // The start page is the largest multiple of the list size not above Int.MAX_VALUE / 2, so
        // it is far from both ends and lines up with the first image, matching the dot selected
        // below. With 3 URLs, 1073741823 % 3 = 0, so it starts at 1073741823. With 2 URLs the
        // remainder is 1, so it starts at 1073741822.
        binding.bannerViewpager.currentItem = startPosition
        
        // 设置指示器
        setupBannerIndicators(0)
        
        // 监听页面切换
        binding.bannerViewpager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // The ViewPager position keeps growing, so it is mapped back through the adapter
            // before choosing which dot to highlight.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                val realPosition = bannerAdapter.getRealPosition(position)
                setupBannerIndicators(realPosition)
            }
        })
        
        // 启动自动轮播
        startBannerAutoScroll()
    }

    /**
     * Rebuilds the whole dot row on every page change instead of toggling the existing dots. Only
     * the dot whose index equals selectedPosition gets the selected background.
     */
    private fun setupBannerIndicators(selectedPosition: Int) {
        binding.bannerIndicators.removeAllViews()
        val dotCount = bannerImageUrls.size
        for (i in 0 until dotCount) {
            val dot = View(this)
            // The width and height given to LinearLayout.LayoutParams are raw pixels, so each dot
            // is 24 by 8 px with a 12 px gap after it.
            val params = LinearLayout.LayoutParams(24, 8)
            params.marginEnd = 12
            dot.layoutParams = params
            if (i == selectedPosition) {
                dot.setBackgroundResource(R.drawable.bg_banner_indicator_selected)
            } else {
                dot.setBackgroundResource(R.drawable.bg_banner_indicator_normal)
            }
            binding.bannerIndicators.addView(dot)
        }
    }

    // ===== Banner 自动轮播 =====
    private fun startBannerAutoScroll() {
        // The field always holds the runnable from the latest call. stopBannerAutoScroll removes
        // callbacks only for that runnable, so a running timer is stopped before it is replaced.
        stopBannerAutoScroll()
        // Each run moves one page forward from the current item and reposts itself. After a manual
        // swipe, the next tick continues from wherever the user left off.
        bannerRunnable = object : Runnable {
            override fun run() {
                val currentItem = binding.bannerViewpager.currentItem
                binding.bannerViewpager.setCurrentItem(currentItem + 1)
                bannerHandler.postDelayed(this, 3000) // 每3秒切换一次
            }
        }
        // The first swipe happens 3000 ms after starting, not immediately.
        bannerHandler.postDelayed(bannerRunnable!!, 3000)
    }

    /**
     * The field is left set after removal, so startBannerAutoScroll can always remove the previous
     * runnable before making a new one.
     */
    private fun stopBannerAutoScroll() {
        bannerRunnable?.let { bannerHandler.removeCallbacks(it) }
    }

    /**
     * Fetches the profile and redraws only the two header texts; the car list is not touched.
     */
    private fun updateBalance() {
        api.getProfile { result ->
            runOnUiThread {
                // Missing fields fall back to the values already stored, so a response without
                // balance or nickname leaves that field unchanged in both prefs and the header.
                result.onSuccess { data ->
                    prefs.balance = data.optInt("balance", prefs.balance)
                    prefs.nickname = data.optString("nickname", prefs.nickname)
                    binding.tvNickname.text = prefs.nickname
                    binding.tvBalance.text = "${prefs.balance} 灵点"
                }
            }
        }
    }

    // ===== 车辆列表（首页车辆卡片，含排队按钮）=====
    private var isLoadingCars = false
    /**
     * Keyed by car id and filled during renderCarList. Entries are only added or replaced here,
     * never removed.
     */
    private var carStatusMap: MutableMap<Int, JSONObject> = mutableMapOf() // 车辆ID -> 车辆数据

    /**
     * Calls are collapsed: while one request is pending, later calls, such as a tab tap or swipe
     * refresh, return without doing anything.
     */
    private fun loadCars() {
        try {
            if (isLoadingCars) {
                Log.d("HomeActivity", "loadCars: 正在加载中，跳过")
                return
            }
            Log.d("HomeActivity", "loadCars: 开始加载车辆列表")
            isLoadingCars = true
            
            // 显示加载状态
            binding.tvLoading.visibility = View.VISIBLE
            // The old cards are removed before the request, so during loading only the loading
            // text is visible.
            binding.carListContainer.removeAllViews()

            api.getCars { result ->
                runOnUiThread {
                    // The flag is cleared before either outcome is handled, so a failed load does
                    // not block the next attempt.
                    isLoadingCars = false
                    result.onSuccess { carArray ->
                        Log.d("HomeActivity", "getCars success: 收到 ${carArray.length()} 辆车")
                        binding.tvLoading.visibility = View.GONE
                        renderCarList(carArray)
                    }.onFailure {
                        Log.e("HomeActivity", "getCars error: ${it.message}", it)
                        // On failure the loading text stays visible and shows the error message,
                        // and the container stays empty.
                        binding.tvLoading.visibility = View.VISIBLE
                        binding.tvLoading.text = "加载失败: ${it.message}"
                    }
                }
            }
        } catch (e: Exception) {
            // If the synchronous part throws, the flag is reset here too; otherwise every later
            // loadCars call would be skipped.
            isLoadingCars = false
            Log.e("HomeActivity", "loadCars exception: ${e.message}", e)
            e.printStackTrace()
            binding.tvLoading.visibility = View.VISIBLE
            binding.tvLoading.text = "加载异常: ${e.message}"
        }
    }

    /**
     * Builds one card per JSON entry from item_car. A card that fails to build is counted and
     * skipped, so one bad entry does not stop the rest.
     */
    private fun renderCarList(cars: JSONArray) {
        Log.d("HomeActivity", "renderCarList: 开始渲染 ${cars.length()} 辆车")
        
        // 先清除所有子视图
        binding.carListContainer.removeAllViews()
        Log.d("HomeActivity", "renderCarList: 已清空容器，当前子视图数: ${binding.carListContainer.childCount}")

        // An empty array shows a no-data message in the loading text instead of hiding it.
        if (cars.length() == 0) {
            Log.w("HomeActivity", "renderCarList: 车辆列表为空")
            binding.tvLoading.visibility = View.VISIBLE
            binding.tvLoading.text = "暂无车辆数据"
            return
        }
        
        // 只有在有数据时才隐藏 tvLoading
        binding.tvLoading.visibility = View.GONE

        // These counts decide the final fallback message. Cards skipped for missing views and
        // cards that threw both add to failCount.
        var successCount = 0
        var failCount = 0

        for (i in 0 until cars.length()) {
            try {
                val car = cars.getJSONObject(i)

                // 保存车辆数据到Map（用于后续刷新时快速查找）
                val carId = car.optInt("id", -1)
                val carName = car.optString("name", "遥控车")
                // An entry without an id gets -1 here; it is left out of the map, but its card is
                // still built and tagged with -1.
                if (carId != -1) {
                    carStatusMap[carId] = car
                }
                
                Log.d("HomeActivity", "renderCarList: 开始渲染第 ${i+1} 辆车 - $carName")

                // 加载卡片布局
                val cardView = LayoutInflater.from(this).inflate(R.layout.item_car, binding.carListContainer, false)
                
                // 查找控件
                val ivCarImage = cardView.findViewById<ImageView>(R.id.iv_car_image)
                val tvCarName = cardView.findViewById<TextView>(R.id.tv_car_name)
                val tvCarStatus = cardView.findViewById<TextView>(R.id.tv_car_status)
                val tvQueue = cardView.findViewById<TextView>(R.id.tv_queue)
                val btnDrive = cardView.findViewById<Button>(R.id.btn_drive)
                val tvCarDetail = cardView.findViewById<TextView>(R.id.tv_car_detail)

                // If the layout lacks any expected view, that card is skipped rather than risking
                // a null crash further down.
                if (tvCarName == null || tvCarStatus == null || tvQueue == null || btnDrive == null || tvCarDetail == null || ivCarImage == null) {
                    Log.e("HomeActivity", "renderCarList: 控件查找失败，跳过第 ${i+1} 辆车")
                    failCount++
                    continue
                }

                // 使用 Glide 加载车辆图片
                val carImageUrl = car.optString("image_url", "")
                // Glide shows the placeholder while loading and the same drawable on error. An
                // empty URL sets that drawable directly without a request.
                if (carImageUrl.isNotEmpty()) {
                    Glide.with(this)
                        .load(carImageUrl)
                        .placeholder(R.drawable.bg_car_image)
                        .error(R.drawable.bg_car_image)
                        .centerCrop()
                        .into(ivCarImage)
                } else {
                    // 如果没有图片URL，使用默认占位图
                    ivCarImage.setImageResource(R.drawable.bg_car_image)
                }

                // 车辆名称
                tvCarName.text = carName
                
                // 为卡片设置 tag，用于后续刷新时定位
                cardView.tag = carId

                // The card's tag, set just above, holds the Int car id; the status poll formats it
                // into a car key and updateCarCardStatus casts it back. A missing status is
                // treated as offline.
                val status = car.optString("status", "offline")
                val queueCount = car.optInt("queue_count", 0)
                
                Log.d("HomeActivity", "renderCarList: name=$carName, status=$status, queue=$queueCount")

                // 状态
                tvCarStatus.text = when (status) {
                    "offline" -> "离线"
                    "idle" -> "在线车辆"
                    "in_use" -> "使用中"
                    "rented" -> "已租"
                    "maintenance" -> "维护中"
                    else -> status
                }
                
                // 设置状态颜色
                try {
                    // Unlike the label, "maintenance" has no colour of its own here and falls
                    // through to the offline colour, as does any unknown status.
                    val statusColor = when (status) {
                        "offline" -> R.color.status_offline
                        "idle" -> R.color.status_online
                        "in_use" -> R.color.status_connecting
                        "rented" -> R.color.status_connecting
                        else -> R.color.status_offline
                    }
                    // A colour lookup failure is only logged, so the card is still added with the
                    // default text colour.
                    tvCarStatus.setTextColor(getColor(statusColor))
                } catch (e: Exception) {
                    Log.e("HomeActivity", "renderCarList: 设置状态颜色失败: ${e.message}")
                }

                // 排队人数
                tvQueue.text = "当前排队 ${queueCount}人"

                // 车辆信息其他信息行
                val totalOnline = car.optInt("online_count", 0)
                val totalInUse = car.optInt("in_use_count", 0)
                // These totals come from the same car entry and are shown as given.
                tvCarDetail.text = "在线车辆 | ${totalOnline}辆 驾驶中 | ${totalInUse}辆"

                // 按钮状态：空闲→驾驶按钮；使用中/已租→排队按钮；其他→不可用
                when (status) {
                    "offline" -> {
                        // Offline cars get a greyed-out, unclickable button and no click listener.
                        btnDrive.text = "不可用"
                        btnDrive.isEnabled = false
                        btnDrive.alpha = 0.5f
                    }
                    "idle" -> {
                        btnDrive.text = "驾驶"
                        try {
                            btnDrive.setBackgroundResource(R.drawable.bg_drive_button)
                        } catch (e: Exception) {
                            Log.e("HomeActivity", "renderCarList: 设置按钮背景失败")
                        }
                        btnDrive.isEnabled = true
                        btnDrive.alpha = 1f
                        // The id is read from the JSON again at click time. Driving first goes
                        // through the balance check in startDriving.
                        btnDrive.setOnClickListener {
                            val carId = car.optInt("id")
                            Log.d("HomeActivity", "点击驾驶按钮: carId=$carId, name=$carName")
                            startDriving(carId, carName)
                        }
                    }
                    "in_use", "rented" -> {
                        btnDrive.text = "排队"
                        try {
                            btnDrive.setBackgroundResource(R.drawable.bg_speed_btn)
                            btnDrive.setTextColor(getColor(R.color.text_primary))
                        } catch (e: Exception) {
                            Log.e("HomeActivity", "renderCarList: 设置排队按钮样式失败")
                        }
                        btnDrive.isEnabled = true
                        btnDrive.alpha = 1f
                        // A car that is in use or rented offers queueing instead of driving; the
                        // server reply decides whether driving starts right away.
                        btnDrive.setOnClickListener {
                            val carId = car.optInt("id")
                            Log.d("HomeActivity", "点击排队按钮: carId=$carId, name=$carName")
                            joinQueue(carId, carName)
                        }
                    }
                    else -> {
                        // Maintenance and any unrecognised status end up here, disabled like
                        // offline.
                        btnDrive.text = "不可用"
                        btnDrive.isEnabled = false
                        btnDrive.alpha = 0.5f
                    }
                }

                // Only cards that reach this line are counted as successes.
                binding.carListContainer.addView(cardView)
                successCount++
                
                // 布局完成后记录卡片尺寸
                cardView.post {
                    // Posted so the size is read after the layout pass; before that, measured
                    // sizes would still be 0.
                    val width = cardView.measuredWidth
                    val height = cardView.measuredHeight
                    Log.d("HomeActivity", "renderCarList: 车辆卡片尺寸 - 宽: $width, 高: $height")
                }
                
                Log.d("HomeActivity", "renderCarList: 成功添加第 ${i+1} 辆车，当前容器子视图数: ${binding.carListContainer.childCount}")
            } catch (e: Exception) {
                failCount++
                Log.e("HomeActivity", "renderCarList: 渲染第 ${i+1} 辆车失败: ${e.message}", e)
            }
        }
        
        Log.d("HomeActivity", "renderCarList: 渲染完成！成功: $successCount, 失败: $failCount, 容器子视图数: ${binding.carListContainer.childCount}")

        // 布局完成后记录容器状态
        binding.carListContainer.post {
            val width = binding.carListContainer.measuredWidth
            val height = binding.carListContainer.measuredHeight
            val visibility = binding.carListContainer.visibility
            Log.d("HomeActivity", "renderCarList: 容器状态 - 宽: $width, 高: $height, 可见性: $visibility")
        }

        // Shows a retry hint only when nothing rendered and at least one entry failed. An empty
        // input already returned earlier.
        if (successCount == 0 && failCount > 0) {
            binding.tvLoading.visibility = View.VISIBLE
            binding.tvLoading.text = "车辆列表渲染失败，请重试"
        }
    }

    // ===== 核心操作 =====
    /** 立即驾驶（余额不足时显示提示，否则经连接对话框进入驾驶页）
     */
    private fun startDriving(carId: Int, carName: String) {
        // Uses the cached prefs balance, not a fresh server value. For example, a balance of 9
        // opens the top-up dialog with a minimum of 10, while a balance of 10 goes to the
        // connecting dialog.
        val balance = prefs.balance
        Log.d("HomeActivity", "startDriving: carId=$carId, 余额=$balance")
        when {
            balance < 10 -> showInsufficientBalanceDialog(carId, carName, balance, 10)
            else -> showConnectingDialog(carId, carName)
        }
    }

    /**
     * 跳转到驾驶控制页面
     */
    private fun navigateToDriveActivity(carId: Int, carName: String) {
        // The car key zero-pads the id to at least two digits, for example 7 becomes "car_07" and
        // 123 stays "car_123".
        try {
            val carKey = "car_${String.format(Locale.getDefault(), "%02d", carId)}"
            Log.d("HomeActivity", "navigateToDriveActivity: 开始跳转 - carId=$carId, carName=$carName, carKey=$carKey")
            
            val intent = Intent(this, DriveActivity::class.java).apply {
                putExtra("car_id", carId)
                putExtra("car_key", carKey)
                putExtra("car_name", carName)
            }
            Log.d("HomeActivity", "navigateToDriveActivity: 准备调用 startActivity")
            startActivity(intent)
            Log.d("HomeActivity", "navigateToDriveActivity: startActivity 调用完成")
        } catch (e: Exception) {
            Log.e("HomeActivity", "navigateToDriveActivity: 跳转失败 - ${e.message}", e)
            e.printStackTrace()
            Toast.makeText(this, "跳转失败: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * carId and carName are accepted but not used in the dialog; only balance and minRequired
     * appear in the message.
     */
    private fun showInsufficientBalanceDialog(carId: Int, carName: String, balance: Int, minRequired: Int) {
        val dialog = AlertDialog.Builder(this)
            .setTitle("余额不足")
            .setMessage("当前余额：$balance 灵点\n驾驶需要至少：$minRequired 灵点\n\n请先充值后再试")
            .setPositiveButton("去充值") { dialog, _ ->
                dialog.dismiss()
                startActivity(Intent(this, RechargeActivity::class.java))
            }
            .setNegativeButton("取消") { dialog, _ -> dialog.dismiss() }
            .create()
        // AlertDialog.getButton returns the buttons only after show(), which is why the colours
        // are set after this call.
        dialog.show()
        // 设置按钮颜色
        val accentColor = Color.parseColor("#FF6B00")
        val grayColor = Color.parseColor("#666666")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(accentColor)
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(grayColor)
    }

    /** 显示连接中对话框，连接成功后跳转驾驶控制页
     */
    private fun showConnectingDialog(carId: Int, carName: String) {
        try {
            // Same key format as elsewhere, for example id 5 gives "car_05". It must match the key
            // used by the status poll and DriveActivity.
            val carKey = "car_${String.format(Locale.getDefault(), "%02d", carId)}"
            Log.d("HomeActivity", "showConnectingDialog: carId=$carId, carName=$carName, carKey=$carKey")
            // The trailing lambda given to ConnectingDialog.show starts DriveActivity with the
            // same three extras. Its own try/catch means a launch failure only shows a toast.
            ConnectingDialog.show(this, carId, carName, carKey) {
                // 连接成功 → 跳转驾驶控制页
                Log.d("HomeActivity", "showConnectingDialog: 连接成功，准备跳转到DriveActivity")
                try {
                    val intent = Intent(this, DriveActivity::class.java).apply {
                        putExtra("car_id", carId)
                        putExtra("car_key", carKey)
                        putExtra("car_name", carName)
                    }
                    startActivity(intent)
                    Log.d("HomeActivity", "showConnectingDialog: startActivity 成功")
                } catch (e: Exception) {
                    Log.e("HomeActivity", "showConnectingDialog: 跳转DriveActivity失败 - ${e.message}", e)
                    e.printStackTrace()
                    Toast.makeText(this@HomeActivity, "跳转失败: ${e.message}", Toast.LENGTH_LONG).show()
                }
            }
        } catch (e: Exception) {
            Log.e("HomeActivity", "showConnectingDialog: 显示对话框失败 - ${e.message}", e)
            e.printStackTrace()
            Toast.makeText(this, "连接对话框失败: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    /** 加入排队 */
    private fun joinQueue(carId: Int, carName: String) {
        // Sends the queue request; the reply's shape decides what happens next.
        api.joinQueue(carId) { result ->
            runOnUiThread {
                result.onSuccess { data ->
                    if (data.has("record_id")) {
                        // 0等待时间，立即驾驶
                        Toast.makeText(this, "车辆已空闲，自动开始驾驶", Toast.LENGTH_SHORT).show()
                        // A reply with record_id means no wait: DriveActivity opens directly. It
                        // prefers the server's car_name and falls back to the name on the card.
                        val intent = Intent(this, DriveActivity::class.java).apply {
                            putExtra("car_id", carId)
                            putExtra("car_key", "car_${String.format(Locale.getDefault(), "%02d", carId)}")
                            putExtra("car_name", data.optString("car_name", carName))
                        }
                        startActivity(intent)
                    } else {
                        // 排队中，弹出提示
                        Toast.makeText(this, data.optString("message", "已加入排队"), Toast.LENGTH_SHORT).show()
                        // Otherwise the server message, or a default text, is toasted and the list
                        // reloads so queue counts update.
                        loadCars() // 刷新列表
                    }
                }
                // Any failure shows its message in a short toast.
                result.onFailure { Toast.makeText(this, it.message, Toast.LENGTH_SHORT).show() }
            }
        }
    }

    // ===== 底部 Tab =====
    private fun setupBottomNav() {
        // 首页已在当前页
        binding.navHome.setOnClickListener {
            // The home tab is already open, so tapping it just reloads the car list; the guard in
            // loadCars ignores repeat taps while a load is running.
            loadCars() // 点击首页刷新
        }
        binding.navRanking.setOnClickListener {
            startActivity(Intent(this, RankingActivity::class.java))
        }
        binding.navEvents.setOnClickListener {
            startActivity(Intent(this, EventsActivity::class.java))
        }
        binding.navProfile.setOnClickListener {
            startActivity(Intent(this, ProfileActivity::class.java))
        }
    }

    // ===== 下拉刷新（刷新余额+车辆列表）=====
    private fun setupSwipeRefresh() {
        // These three colours cycle in the pull-to-refresh spinner.
        binding.swipeRefresh.setColorSchemeColors(
            getColor(R.color.accent),
            getColor(R.color.status_online),
            getColor(R.color.speed_high)
        )
        binding.swipeRefresh.setOnRefreshListener {
            updateBalance() // 刷新余额
            loadCars()      // 刷新车辆列表
            // The spinner is hidden after a fixed 800 ms, whether or not the two requests have
            // finished.
            binding.swipeRefresh.postDelayed({
                binding.swipeRefresh.isRefreshing = false
            }, 800)
        }
    }

    /**
     * 进入观摩模式
     * 查找第一台在驾车辆进行观摩
     */
    private fun openSpectatorMode() {
        // Fetches a fresh car list instead of reading carStatusMap, so the choice reflects the
        // server at tap time.
        api.getCars { result ->
            runOnUiThread {
                result.onSuccess { carArray ->
                    // 查找第一台在驾车辆
                    var targetCar: JSONObject? = null
                    for (i in 0 until carArray.length()) {
                        val car = carArray.getJSONObject(i)
                        // 找状态为驾驶中的车辆
                        val status = car.optString("status")
                        // Picks the first entry in array order with status "in_use"; rented cars
                        // are not chosen.
                        if (status == "in_use") {
                            targetCar = car
                            break
                        }
                    }

                    // With no car in use, only a long toast is shown and no screen opens.
                    if (targetCar != null) {
                        val carId = targetCar.optInt("id")
                        val carName = targetCar.optString("name", "遥控车")
                        val carKey = "car_${String.format(Locale.getDefault(), "%02d", carId)}"
                        val intent = Intent(this, SpectatorActivity::class.java).apply {
                            putExtra("car_id", carId)
                            putExtra("car_key", carKey)
                            putExtra("car_name", carName)
                        }
                        startActivity(intent)
                    } else {
                        Toast.makeText(this, "当前没有正在驾驶的车辆，请稍后再试", Toast.LENGTH_LONG).show()
                    }
                }
                result.onFailure {
                    Toast.makeText(this, "加载失败: ${it.message}", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    // ===== 平台公告（Header弹窗）=====
    private fun loadAndShowAnnouncement() {
        try {
            // Uses the shared Retrofit service with showLoading set to false, so no loading
            // indicator appears. Any error, whether thrown here or reported to onError, is
            // silently ignored.
            ApiHelper.executeRequestWithLoading(
                RetrofitClient.apiService.getAnnouncement(),
                showLoading = false,
                callback = object : LoadingCallback<String> {
                    override fun onLoadingStart() { }
                    override fun onLoadingEnd() { }
                    override fun onSuccess(result: String) {
                        // A response that parseJson cannot turn into an object ends here with no
                        // dialog.
                        val json = parseJson(result) ?: return
                        try {
                            // A dialog is only considered when success is true and a data object
                            // exists. Title defaults to a generic heading and content defaults to
                            // empty.
                            if (json.optBoolean("success", false)) {
                                val data = json.optJSONObject("data") ?: return
                                val title = data.optString("title", "平台公告")
                                val content = data.optString("content", "")
                                // The dialog is posted to the UI thread because the callback's
                                // thread is not guaranteed to be the main one.
                                runOnUiThread {
                                    showAnnouncementDialog(title, content)
                                }
                            }
                        } catch (_: Exception) { }
                    }
                    // Errors are deliberately dropped so the rest of the home screen keeps
                    // working.
                    override fun onError(errorMsg: String, errorCode: Int) { /* 公告加载失败不影响使用 */ }
                }
            )
        } catch (_: Exception) {
            // 公告API失败不影响主要功能
        }
    }

    private fun showAnnouncementDialog(title: String, content: String) {
        // An announcement with empty content produces no dialog, even if a title is present.
        if (content.isEmpty()) return
        val dialog = AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(content)
            .setPositiveButton("我知道了") { dialog, _ -> dialog.dismiss() }
            .create()
        dialog.show()
        // The button colour is set after show() for the same reason as in the top-up dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#4A90E2"))
    }

    // ===== 车辆状态实时刷新（5秒间隔）=====
    
    /**
     * 启动车辆状态实时刷新（5秒间隔）
     */
    private fun startStatusRefresh() {
        // Each run starts one status request and then reposts itself 5000 ms later, without
        // waiting for the request to finish.
        statusRunnable = object : Runnable {
            override fun run() {
                refreshCarStatus()
                statusHandler.postDelayed(this, refreshIntervalMs)
            }
        }
        // The first poll runs one full interval after start, not immediately.
        statusHandler.postDelayed(statusRunnable!!, refreshIntervalMs)
        Log.d("HomeActivity", "startStatusRefresh: 已启动定时刷新，间隔 ${refreshIntervalMs}ms")
    }
    
    /**
     * 停止车辆状态实时刷新
     */
    private fun stopStatusRefresh() {
        // Does nothing when no loop is scheduled. Clearing the field afterwards marks the loop as
        // stopped.
        statusRunnable?.let {
            statusHandler.removeCallbacks(it)
            statusRunnable = null
            Log.d("HomeActivity", "stopStatusRefresh: 已停止定时刷新")
        }
    }
    
    /**
     * 刷新车辆状态（只更新卡片上的状态显示，不刷新整个列表）
     */
    private fun refreshCarStatus() {
        // Updates only the cards already in the container; the list is not rebuilt and cards are
        // never added or removed here.
        api.getCarStatus { result ->
            runOnUiThread {
                result.onSuccess { statusArray ->
                    Log.d("HomeActivity", "refreshCarStatus: 收到 ${statusArray.length()} 辆车状态")
                    
                    // 更新每辆车的状态显示
                    for (i in 0 until statusArray.length()) {
                        val carStatus = statusArray.getJSONObject(i)
                        // Entries without car_key give an empty string, which cannot equal any
                        // "car_..." key, so they match no card.
                        val carKey = carStatus.optString("car_key", "")
                        
                        // 找到对应的卡片并更新状态（卡片 tag 为车辆ID，转换为 car_key 格式比较）
                        for (j in 0 until binding.carListContainer.childCount) {
                            val cardView = binding.carListContainer.getChildAt(j)
                            // The card's Int tag is formatted the same way as elsewhere, so tag 3
                            // gives "car_03" and matches a status entry whose car_key is "car_03".
                            val cardKey = "car_${String.format(Locale.getDefault(), "%02d", cardView.tag)}"
                            // Stops at the first matching card, so each status entry updates at
                            // most one card.
                            if (cardKey == carKey) {
                                updateCarCardStatus(cardView, carStatus)
                                break
                            }
                        }
                    }
                }
                result.onFailure {
                    Log.e("HomeActivity", "refreshCarStatus error: ${it.message}")
                }
            }
        }
    }
    
    /**
     * 更新车辆卡片的状态显示
     */
    private fun updateCarCardStatus(cardView: View, statusJson: JSONObject) {
        val tvStatus = cardView.findViewById<TextView>(R.id.tv_car_status)
        val tvQueue = cardView.findViewById<TextView>(R.id.tv_queue)
        val btnDrive = cardView.findViewById<Button>(R.id.btn_drive)
        
        if (tvStatus == null || tvQueue == null || btnDrive == null) {
            return
        }
        // Relies on renderCarList having stored an Int id in the tag; the click listeners below
        // capture this id.
        val carId = cardView.tag as Int
        // The name comes from the text already on the card, so new listeners keep using the name
        // shown when the card was built.
        val carName = cardView.findViewById<TextView>(R.id.tv_car_name).text.toString()
        
        // A missing status is treated as offline, which disables the button below.
        val status = statusJson.optString("status", "offline")
        val queueCount = statusJson.optInt("queue_count", 0)
        
        // 更新状态文字和颜色
        val (statusText, statusColor) = when (status) {
            "idle" -> "在线车辆" to R.color.status_online
            "in_use" -> "使用中" to R.color.status_in_use
            "rented" -> "已租" to R.color.status_rented
            "offline" -> "离线" to R.color.status_offline
            "maintenance" -> "维护中" to R.color.status_maintenance
            else -> status to R.color.status_offline
        }
        
        tvStatus.text = statusText
        tvStatus.setTextColor(getColor(statusColor))
        
        // 更新排队人数
        if (queueCount > 0) {
            // A count above 0 shows the line; a count of 0 hides it entirely, unlike the initial
            // render, which always shows the count.
            tvQueue.text = "排队: $queueCount 人"
            tvQueue.visibility = View.VISIBLE
        } else {
            tvQueue.visibility = View.GONE
        }
        
        // 根据状态更新按钮
        when (status) {
            "idle" -> {
                btnDrive.text = "驾驶"
                btnDrive.isEnabled = true
                btnDrive.alpha = 1f
                // Background colours are set directly here, replacing the drawable backgrounds
                // from renderCarList, so after the first poll the button uses plain colour fills.
                btnDrive.setBackgroundColor(getColor(R.color.accent))
                btnDrive.setOnClickListener { startDriving(carId, carName) }
            }
            "in_use", "rented" -> {
                btnDrive.text = "排队"
                btnDrive.isEnabled = true
                btnDrive.alpha = 1f
                btnDrive.setBackgroundColor(getColor(R.color.queue_button))
                btnDrive.setOnClickListener { joinQueue(carId, carName) }
            }
            else -> {
                btnDrive.text = "不可用"
                btnDrive.isEnabled = false
                btnDrive.alpha = 0.5f
                btnDrive.setBackgroundColor(getColor(R.color.gray))
            }
        }
        
        // Logs the car key from the status entry itself, which is the value that matched this
        // card.
        Log.d("HomeActivity", "updateCarCardStatus: car_key=${statusJson.optString("car_key")}, status=$status, queue=$queueCount")
    }
}
