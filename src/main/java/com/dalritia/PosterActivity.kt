/*
 * Reads ranking figures from the launch intent, draws one of two fixed-size award posters onto a
 * bitmap, shows it, and lets the user save it to the gallery or share it. onCreate picks the
 * layout with the is-event flag and stores the result in posterBitmap. The save handler, the share
 * handler and the permission callback all read that one bitmap, and onDestroy recycles it. Both
 * layouts place text and shapes at absolute pixel positions and use the shared helpers for the
 * glow, medal, stat cards and corner marks. Saving on versions below Android 10 may need a round
 * trip through the storage permission dialog before the write happens.
 */
package com.dalritia

import android.Manifest
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.dalritia.databinding.ActivityPosterBinding
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 海报生成页面
 * 功能：根据排行榜数据动态生成获奖海报，支持保存到相册和分享
 */
class PosterActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any view or listener is touched, so every later handler can use
     * it.
     */
    private lateinit var binding: ActivityPosterBinding
    /**
     * Stays null until onCreate draws the poster, and becomes null again after onDestroy. The save
     * and share handlers return early while it is null.
     */
    private var posterBitmap: Bitmap? = null

    /**
     * Intent keys the launching screen must use. Any extra that is missing falls back to the
     * defaults read in onCreate.
     */
    companion object {
        const val EXTRA_RANK = "rank"
        const val EXTRA_NICKNAME = "nickname"
        const val EXTRA_TOTAL_TIME = "total_time"
        const val EXTRA_TOTAL_CREDITS = "total_credits"
        const val EXTRA_DRIVE_COUNT = "drive_count"
        const val EXTRA_PERIOD = "period"
        const val EXTRA_EVENT_NAME = "event_name"
        const val EXTRA_IS_EVENT = "is_event"
        const val EXTRA_EVENT_TYPE = "event_type"
        const val EXTRA_EVENT_SCORE = "event_score"
        const val EXTRA_EVENT_DURATION = "event_duration"
        /**
         * Lets onRequestPermissionsResult tell this storage request apart from any other
         * permission request.
         */
        private const val PERMISSION_REQUEST_CODE = 1001
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPosterBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing rank defaults to 1, so the poster falls back to the gold styling.
        val rank = intent.getIntExtra(EXTRA_RANK, 1)
        val nickname = intent.getStringExtra(EXTRA_NICKNAME) ?: "玩家"
        val totalTime = intent.getIntExtra(EXTRA_TOTAL_TIME, 0)
        val totalCredits = intent.getIntExtra(EXTRA_TOTAL_CREDITS, 0)
        val driveCount = intent.getIntExtra(EXTRA_DRIVE_COUNT, 0)
        val period = intent.getStringExtra(EXTRA_PERIOD) ?: "weekly"
        // An empty name makes the ranking poster use the period label and the event poster use its
        // fixed title.
        val eventName = intent.getStringExtra(EXTRA_EVENT_NAME) ?: ""
        val isEvent = intent.getBooleanExtra(EXTRA_IS_EVENT, false)
        val eventType = intent.getStringExtra(EXTRA_EVENT_TYPE) ?: "race"
        val eventScore = intent.getIntExtra(EXTRA_EVENT_SCORE, 0)
        val eventDuration = intent.getIntExtra(EXTRA_EVENT_DURATION, 0)

        // Each layout ignores the other's extras. The event layout never reads total time,
        // credits, drive count or period, and the ranking layout never reads type, score or
        // duration.
        posterBitmap = if (isEvent) {
            generateEventPoster(rank, nickname, eventName, eventType, eventScore, eventDuration)
        } else {
            generatePoster(rank, nickname, totalTime, totalCredits, driveCount, period, eventName)
        }
        // The whole poster is drawn on the main thread before the buttons are wired, so save and
        // share always see a bitmap.
        binding.ivPoster.setImageBitmap(posterBitmap)

        binding.btnClose.setOnClickListener { finish() }
        binding.btnSave.setOnClickListener { savePoster() }
        binding.btnShare.setOnClickListener { sharePoster() }
    }

    /**
     * 动态生成排行榜海报
     */
    private fun generatePoster(
        rank: Int, nickname: String, totalTime: Int, totalCredits: Int,
        driveCount: Int, period: String, eventName: String
    ): Bitmap {
        // The size is fixed in pixels and does not depend on the screen. At ARGB_8888 that is 1080
        // × 1920 × 4 = 8,294,400 bytes per poster.
        val width = 1080
        val height = 1920
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        // === 背景 ===
        // 主背景渐变
        val bgGradient = LinearGradient(0f, 0f, 0f, height.toFloat(),
            0xFF0A1628.toInt(), 0xFF1A0A3C.toInt(), Shader.TileMode.CLAMP)
        // The gradient runs from top to bottom over the full height. CLAMP only matters outside
        // that range, which this rectangle never reaches.
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(),
            Paint().apply { shader = bgGradient; isAntiAlias = true })

        // 顶部光效
        val centerX = width / 2f
        // Only 1 and 2 get gold and silver. Any other rank, including 0, negative values or ranks
        // above 3, gets the bronze tint. The alpha 0x40 keeps the glow faint.
        val glowColor = when (rank) {
            1 -> 0x40FFD700.toInt()
            2 -> 0x40C0C0C0.toInt()
            else -> 0x40CD7F32.toInt()
        }
        // The glow is centred behind the title area at y=200 with radius 400, so it fades out
        // before the medal glow at y=420 takes over.
        drawGlow(canvas, centerX, 200f, 400f, glowColor)

        // === 头部标题 ===
        val titlePaint = Paint().apply {
            color = 0xFFFFFFFF.toInt(); textSize = 56f; typeface = Typeface.DEFAULT_BOLD
            textAlign = Paint.Align.CENTER; isAntiAlias = true
        }
        canvas.drawText("乐玩遥控", centerX, 120f, titlePaint)

        // 期间标签
        val periodText = when (period) {
            "weekly" -> "周榜"; "monthly" -> "月榜"; "yearly" -> "年榜"; "alltime" -> "总榜"
            else -> period
        }
        // An event name, when given, replaces the period label entirely. An unknown period string
        // is shown as it is.
        val tagTitle = if (eventName.isNotEmpty()) eventName else "$periodText 排行榜"
        // This paint fills the pill and also measures the text. It has no center alignment because
        // only tagTextPaint draws the text.
        val tagPaint = Paint().apply {
            color = 0xCCFF6B00.toInt(); textSize = 28f; typeface = Typeface.DEFAULT_BOLD; isAntiAlias = true
        }
        // Adds 30 px of padding on each side. For example, text 240 px wide gives a pill 300 px
        // wide, spanning x=390 to x=690.
        val tagWidth = tagPaint.measureText(tagTitle) + 60
        // The pill is 50 px tall, from y=150 to y=200. A corner radius of 25, half the height,
        // makes its ends fully round.
        canvas.drawRoundRect(RectF((width - tagWidth) / 2, 150f, (width + tagWidth) / 2, 200f),
            25f, 25f, tagPaint)
        val tagTextPaint = Paint().apply {
            color = 0xFFFFFFFF.toInt(); textSize = 28f; typeface = Typeface.DEFAULT_BOLD
            textAlign = Paint.Align.CENTER; isAntiAlias = true
        }
        // The baseline at 185 places the 28 px text inside the 150–200 pill.
        canvas.drawText(tagTitle, centerX, 185f, tagTextPaint)

        // === 奖杯区域 ===
        val trophyY = 420f
        drawMedal(canvas, centerX, trophyY, rank)

        // 排名大字
        val rankColor = when (rank) {
            1 -> 0xFFFFD700.toInt(); 2 -> 0xFFC0C0C0.toInt(); else -> 0xFFCD7F32.toInt()
        }
        val rankPaint = Paint().apply {
            color = rankColor; textSize = 120f; typeface = Typeface.DEFAULT_BOLD
            textAlign = Paint.Align.CENTER; isAntiAlias = true
        }
        // The baseline lands at y=620, which matches the absolute position the event layout uses.
        canvas.drawText("NO.$rank", centerX, trophyY + 200f, rankPaint)

        // 名字
        val namePaint = Paint().apply {
            color = 0xFFFFFFFF.toInt(); textSize = 64f; typeface = Typeface.DEFAULT_BOLD
            textAlign = Paint.Align.CENTER; isAntiAlias = true
        }
        canvas.drawText(nickname, centerX, trophyY + 310f, namePaint)

        // === 分隔线 ===
        val lineY = trophyY + 360f
        val linePaint = Paint().apply {
            color = 0x33FFFFFF; strokeWidth = 2f; isAntiAlias = true
        }
        // The rule is inset 140 px from each side, running from x=140 to x=940.
        canvas.drawLine(140f, lineY, width - 140f, lineY, linePaint)

        // === 数据卡片 ===
        val cardY = lineY + 40f
        val cardWidth = 480f
        // Must equal the 190 px height hard-coded in drawStatCard. The second row is placed using
        // this value, so changing one without the other makes the rows overlap or drift apart.
        val cardHeight = 190f
        val leftX = 100f
        // The left card spans 100–580, so the right column starts exactly where it ends and runs
        // to x=1060.
        val rightX = 580f

        drawStatCard(canvas, leftX, cardY, cardWidth, "驾驶时长", formatTime(totalTime), 0xFFFF6B00.toInt())
        drawStatCard(canvas, rightX, cardY, cardWidth, "驾驶次数", "${driveCount}次", 0xFF10B981.toInt())

        // With lineY = 780, cardY is 820 and this row starts at 820 + 190 + 30 = 1040.
        val card2Y = cardY + cardHeight + 30f
        drawStatCard(canvas, leftX, card2Y, cardWidth, "消费积分", "$totalCredits 灵点", 0xFFFFD700.toInt())
        // Uses integer division, so the average is truncated. The driveCount check avoids dividing
        // by zero. For example, 3700 s over 4 drives gives 925 s, shown as "15分钟25秒".
        drawStatCard(canvas, rightX, card2Y, cardWidth, "平均时长",
            if (driveCount > 0) formatTime(totalTime / driveCount) else "0分钟", 0xFFF59E0B.toInt())

        // === 底部祝福语 ===
        val blessingY = card2Y + cardHeight + 150f
        val blessingPaint = Paint().apply {
            color = 0x80FFFFFF.toInt(); textSize = 30f; textAlign = Paint.Align.CENTER
            isAntiAlias = true
        }
        val blessing = when (rank) {
            1 -> "🏆 王者无敌，赛道之王！"
            2 -> "🥈 实力超群，离冠军一步之遥！"
            else -> "🥉 崭露锋芒，未来可期！"
        }
        canvas.drawText(blessing, centerX, blessingY, blessingPaint)

        // === 时间戳 ===
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        val dateStr = dateFormat.format(Date())
        val datePaint = Paint().apply {
            color = 0x40FFFFFF.toInt(); textSize = 26f; textAlign = Paint.Align.CENTER
            isAntiAlias = true
        }
        canvas.drawText("生成日期: $dateStr", centerX, blessingY + 60f, datePaint)

        // === 应用水印 ===
        val watermarkPaint = Paint().apply {
            color = 0x60FFFFFF.toInt(); textSize = 32f; textAlign = Paint.Align.CENTER
            typeface = Typeface.DEFAULT_BOLD; isAntiAlias = true
        }
        // The watermark and subtitle sit 100 and 60 px above the bottom edge, at y=1820 and
        // y=1860.
        canvas.drawText("乐玩遥控竞技平台", centerX, height - 100f, watermarkPaint)

        val subPaint = Paint().apply {
            color = 0x40FFFFFF.toInt(); textSize = 22f; textAlign = Paint.Align.CENTER
            isAntiAlias = true
        }
        canvas.drawText("扫描二维码下 |  景区现场体验", centerX, height - 60f, subPaint)

        // 四角装饰线
        drawCornerDecor(canvas, 0f, 0f, false, false)
        drawCornerDecor(canvas, width.toFloat(), 0f, true, false)
        drawCornerDecor(canvas, 0f, height.toFloat(), false, true)
        drawCornerDecor(canvas, width.toFloat(), height.toFloat(), true, true)

        return bitmap
    }

    /**
     * 赛事活动海报
     */
    private fun generateEventPoster(
        rank: Int, nickname: String, eventName: String,
        eventType: String, score: Int, durationSec: Int
    ): Bitmap {
        // Uses the same canvas size and vertical rhythm as generatePoster, but with absolute y
        // values: rule at 780, cards at 820 and 1040, blessing at 1380.
        val width = 1080
        val height = 1920
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        // 背景
        val endColor = when (eventType) {
            "race" -> 0xFF2A0A0A.toInt(); "score" -> 0xFF1A0A3C.toInt()
            "obstacle" -> 0xFF0A2A1A.toInt(); else -> 0xFF1A0A3C.toInt()
        }
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(),
            Paint().apply { shader = LinearGradient(0f, 0f, 0f, height.toFloat(),
                0xFF0A1628.toInt(), endColor, Shader.TileMode.CLAMP); isAntiAlias = true })

        // 顶部光效
        drawGlow(canvas, width / 2f, 200f, 400f, when (rank) {
            // Uses the same rank-to-tint mapping as the ranking poster, with bronze for any rank
            // other than 1 or 2.
            1 -> 0x40FFD700.toInt(); 2 -> 0x40C0C0C0.toInt(); else -> 0x40CD7F32.toInt()
        })

        // 标题
        canvas.drawText("乐玩遥控", width / 2f, 120f,
            Paint().apply { color = 0xFFFFFFFF.toInt(); textSize = 56f
                typeface = Typeface.DEFAULT_BOLD; textAlign = Paint.Align.CENTER; isAntiAlias = true })

        // 活动名称
        val title = if (eventName.isNotEmpty()) eventName else "竞赛活动榜"
        val tagPaint = Paint().apply {
            color = 0xFFE53935.toInt(); textSize = 30f; typeface = Typeface.DEFAULT_BOLD; isAntiAlias = true
        }
        // Adds 40 px of padding on each side. The pill is 55 px tall (150–205) with radius 27, so
        // its ends are nearly semicircles.
        val tagW = tagPaint.measureText(title) + 80
        canvas.drawRoundRect(
            RectF((width - tagW) / 2, 150f, (width + tagW) / 2, 205f), 27f, 27f, tagPaint
        )
        canvas.drawText(title, width / 2f, 188f,
            Paint().apply { color = 0xFFFFFFFF.toInt(); textSize = 30f
                typeface = Typeface.DEFAULT_BOLD; textAlign = Paint.Align.CENTER; isAntiAlias = true })

        // 类型标签
        val typeLabel = when (eventType) {
            "race" -> "竞速赛"; "score" -> "积分赛"; "obstacle" -> "障碍赛"
            else -> eventType
        }
        canvas.drawText(typeLabel, width / 2f, 250f,
            Paint().apply { color = 0x80FFFFFF.toInt(); textSize = 32f
                textAlign = Paint.Align.CENTER; isAntiAlias = true })

        // 奖牌
        drawMedal(canvas, width / 2f, 420f, rank)

        // 排名
        val rankColor = when (rank) {
            1 -> 0xFFFFD700.toInt(); 2 -> 0xFFC0C0C0.toInt(); else -> 0xFFCD7F32.toInt()
        }
        canvas.drawText("NO.$rank", width / 2f, 620f,
            Paint().apply { color = rankColor; textSize = 120f
                typeface = Typeface.DEFAULT_BOLD; textAlign = Paint.Align.CENTER; isAntiAlias = true })

        // 名字
        canvas.drawText(nickname, width / 2f, 730f,
            Paint().apply { color = 0xFFFFFFFF.toInt(); textSize = 64f
                typeface = Typeface.DEFAULT_BOLD; textAlign = Paint.Align.CENTER; isAntiAlias = true })

        // 分隔线
        val lineY = 780f
        canvas.drawLine(140f, lineY, width - 140f, lineY,
            Paint().apply { color = 0x33FFFFFF; strokeWidth = 2f; isAntiAlias = true })

        // 数据
        val cardY = lineY + 40f
        // The first card's label and value depend on the type. Race and obstacle show the
        // formatted duration, score shows the points, and unknown types show the bare score
        // number.
        val statLabel = when (eventType) {
            "race" -> "完赛用时"; "score" -> "得分"; "obstacle" -> "完赛用时"; else -> "成绩"
        }
        val statValue = when (eventType) {
            "race" -> formatTime(durationSec); "score" -> "$score 分"
            "obstacle" -> formatTime(durationSec); else -> score.toString()
        }
        drawStatCard(canvas, 100f, cardY, 480f, statLabel, statValue, 0xFFE53935.toInt())
        drawStatCard(canvas, 580f, cardY, 480f, "得分", "$score 分", 0xFFFFD700.toInt())

        // The row is placed at 820 + 220 = 1040, the same height as the ranking poster's second
        // row.
        val card2Y = cardY + 220f
        drawStatCard(canvas, 100f, card2Y, 480f, "完赛用时", formatTime(durationSec), 0xFFFF6B00.toInt())
        drawStatCard(canvas, 580f, card2Y, 480f, "排名", "第${rank}名", 0xFF10B981.toInt())

        // 祝福
        val blessing = when (rank) {
            1 -> "🏆 王者无敌，赛道之王！"
            2 -> "🥈 实力超群，离冠军一步之遥！"
            else -> "🥉 崭露锋芒，未来可期！"
        }
        // The blessing lands at y=1380 and the date 60 px lower at 1440, the same positions as in
        // the ranking layout.
        canvas.drawText(blessing, width / 2f, card2Y + 340f,
            Paint().apply { color = 0x80FFFFFF.toInt(); textSize = 30f
                textAlign = Paint.Align.CENTER; isAntiAlias = true })

        // 日期与水印
        canvas.drawText("生成日期: ${SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())}",
            width / 2f, card2Y + 400f,
            Paint().apply { color = 0x40FFFFFF.toInt(); textSize = 26f
                textAlign = Paint.Align.CENTER; isAntiAlias = true })
        canvas.drawText("乐玩遥控竞技平台", width / 2f, height - 100f,
            Paint().apply { color = 0x60FFFFFF.toInt(); textSize = 32f
                typeface = Typeface.DEFAULT_BOLD; textAlign = Paint.Align.CENTER; isAntiAlias = true })
        canvas.drawText("扫描二维码下 |  景区现场体验", width / 2f, height - 60f,
            Paint().apply { color = 0x40FFFFFF.toInt(); textSize = 22f
                textAlign = Paint.Align.CENTER; isAntiAlias = true })

        // 装饰角
        drawCornerDecor(canvas, 0f, 0f, false, false)
        drawCornerDecor(canvas, width.toFloat(), 0f, true, false)
        drawCornerDecor(canvas, 0f, height.toFloat(), false, true)
        drawCornerDecor(canvas, width.toFloat(), height.toFloat(), true, true)

        return bitmap
    }

    // ===== 绘图工具方法 =====

    private fun drawGlow(canvas: Canvas, cx: Float, cy: Float, radius: Float, color: Int) {
        // The gradient goes from the given colour at the centre to fully transparent at the
        // radius. Drawing a circle of that same radius makes its edge fade to nothing.
        val paint = Paint().apply {
            shader = RadialGradient(cx, cy, radius, color, 0x00000000, Shader.TileMode.CLAMP)
            isAntiAlias = true
        }
        canvas.drawCircle(cx, cy, radius, paint)
    }

    private fun drawMedal(canvas: Canvas, cx: Float, cy: Float, rank: Int) {
        val color = when (rank) {
            // Rank 1 is gold, rank 2 is silver, and every other rank is bronze. The same mapping
            // sets the ring, the fill and the halo.
            1 -> 0xFFFFD700.toInt(); 2 -> 0xFFC0C0C0.toInt(); else -> 0xFFCD7F32.toInt()
        }
        val emoji = when (rank) { 1 -> "🥇"; 2 -> "🥈"; else -> "🥉" }

        // 外圈光晕
        drawGlow(canvas, cx, cy, 180f, color and 0x00FFFFFF or 0x30000000)

        // 圆形底
        canvas.drawCircle(cx, cy, 100f, Paint().apply {
            // An 8 px stroke at radius 100 covers radii 96–104. The fill circle below stops at 96,
            // so the two meet without overlapping.
            this.color = color; style = Paint.Style.STROKE; strokeWidth = 8f; isAntiAlias = true
        })
        canvas.drawCircle(cx, cy, 96f, Paint().apply {
            // Uses the same RGB-keeping trick with alpha 0x33 to give a translucent disc inside
            // the ring.
            this.color = color and 0xFFFFFF or 0x33000000; style = Paint.Style.FILL; isAntiAlias = true
        })

        // 奖牌 emoji
        canvas.drawText(emoji, cx, cy + 35f,
            Paint().apply { textSize = 100f; textAlign = Paint.Align.CENTER; isAntiAlias = true })
    }

    /**
     * Draws a 190 px tall translucent card with an 8 px accent bar on its left edge. The label
     * baseline is 60 px and the value baseline 140 px below the top, both 40 px in from the left.
     * Only the width is a parameter.
     */
    private fun drawStatCard(
        canvas: Canvas, x: Float, y: Float, w: Float,
        label: String, value: String, accentColor: Int
    ) {
        // 卡片背景
        canvas.drawRoundRect(
            RectF(x, y, x + w, y + 190f), 20f, 20f,
            Paint().apply { color = 0x33FFFFFF; isAntiAlias = true }
        )
        // 左侧色条
        canvas.drawRoundRect(
            RectF(x, y, x + 8f, y + 190f), 4f, 4f,
            Paint().apply { color = accentColor; isAntiAlias = true }
        )
        // 标签
        canvas.drawText(label, x + 40f, y + 60f,
            Paint().apply { color = 0x99FFFFFF.toInt(); textSize = 28f; isAntiAlias = true })
        // 数值
        canvas.drawText(value, x + 40f, y + 140f,
            Paint().apply { color = 0xFFFFFFFF.toInt(); textSize = 48f
                typeface = Typeface.DEFAULT_BOLD; isAntiAlias = true })
    }

    /**
     * Draws an L-shaped mark: two 60 px lines starting 20 px in from the corner along each axis.
     * For the top-right call (1080, 0, flipX) the lines run from (1060,20) to (1000,20) and from
     * (1060,20) to (1060,80).
     */
    private fun drawCornerDecor(canvas: Canvas, x: Float, y: Float, flipX: Boolean, flipY: Boolean) {
        val paint = Paint().apply { color = 0x33FFFFFF; strokeWidth = 3f; style = Paint.Style.STROKE; isAntiAlias = true }
        val dx = if (flipX) -1f else 1f
        val dy = if (flipY) -1f else 1f
        val len = 60f
        val off = 20f
        canvas.drawLine(x + off * dx, y + off * dy, x + (off + len) * dx, y + off * dy, paint)
        canvas.drawLine(x + off * dx, y + off * dy, x + off * dx, y + (off + len) * dy, paint)
    }

    /**
     * From Android 10 on, inserting into MediaStore needs no storage permission. On older
     * versions, if the permission is not yet granted, the save resumes in
     * onRequestPermissionsResult.
     */
    private fun savePoster() {
        val bitmap = posterBitmap ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saveToMediaStore(bitmap)
        } else {
            if (ContextCompat.checkSelfPermission(
                    this, Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    PERMISSION_REQUEST_CODE
                )
            } else {
                saveToMediaStore(bitmap)
            }
        }
    }

    /**
     * Inserts a MediaStore row, streams the PNG into it, and then clears the pending flag. On
     * versions below Android 10 the row is inserted without a relative path or pending flag.
     */
    private fun saveToMediaStore(bitmap: Bitmap) {
        try {
            val resolver = contentResolver
            val contentValues = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME,
                    "乐玩遥控_获奖海报_${System.currentTimeMillis()}.png")
                put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
                // Android 10+ 使用 RELATIVE_PATH，低版本忽略此参数
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/乐玩遥控")
                    // While IS_PENDING is 1, the item stays hidden from other apps until the bytes
                    // have been written.
                    put(MediaStore.MediaColumns.IS_PENDING, 1)
                }
            }
            // If the insert returns null, the run block shows a toast and returns from
            // saveToMediaStore itself, not just from the block.
            val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                ?: run {
                    Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show()
                    return
                }
            // `use` closes the stream even if compress throws. For PNG the quality value is
            // ignored because the format is lossless.
            resolver.openOutputStream(uri)?.use { out ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Clearing the values first makes the update change only IS_PENDING and leaves the
                // name, type and path already stored.
                contentValues.clear()
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0)
                resolver.update(uri, contentValues, null, null)
            }
            Toast.makeText(this, "海报已保存到相册", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            // Any exception, such as an I/O error or a SecurityException, is caught here and its
            // message is shown to the user.
            Toast.makeText(this, "保存失败: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result array, which happens when the request is interrupted, is handled the
        // same way as a denial.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.isNotEmpty() &&
            grantResults[0] == PackageManager.PERMISSION_GRANTED
        ) {
            // Picks up the save that savePoster deferred, using the bitmap stored at creation
            // time.
            posterBitmap?.let { saveToMediaStore(it) }
        } else {
            Toast.makeText(this, "需要存储权限才能保存海报", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Writes the poster to a file under the app's cache and sends it through the system chooser as
     * a content URI.
     */
    private fun sharePoster() {
        val bitmap = posterBitmap ?: return
        try {
            // The new local is not in scope inside its own initializer, so the cacheDir on the
            // right is the Activity's cache directory.
            val cacheDir = File(cacheDir, "poster_share")
            cacheDir.mkdirs()
            // The millisecond timestamp gives each share its own file name, so repeated shares
            // never overwrite each other.
            val file = File(cacheDir, "poster_${System.currentTimeMillis()}.png")
            FileOutputStream(file).use { out -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) }

            // The authority must match a FileProvider declared for this package whose paths cover
            // the poster_share folder. Otherwise getUriForFile throws IllegalArgumentException,
            // which the catch below turns into a toast.
            val uri = FileProvider.getUriForFile(this, "${packageName}.fileprovider", file)
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "image/png"
                putExtra(Intent.EXTRA_STREAM, uri)
                putExtra(Intent.EXTRA_TEXT,
                    "我在乐玩遥控获得了第${intent.getIntExtra(EXTRA_RANK, 1)}名！快来挑战我吧！🏎️")
                // Lets the receiving app open the content URI, which it could not otherwise read.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            startActivity(Intent.createChooser(shareIntent, "分享海报"))
        } catch (e: Exception) {
            Toast.makeText(this, "分享失败: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Formats a duration in seconds. For example, 3725 gives "1小时2分钟" (seconds dropped), 125 gives
     * "2分钟5秒", and 45 or 0 give "45秒" or "0秒".
     */
    private fun formatTime(sec: Int): String {
        val h = sec / 3600
        val m = (sec % 3600) / 60
        return if (h > 0) "${h}小时${m}分钟" else if (m > 0) "${m}分钟${sec % 60}秒" else "${sec}秒"
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the pixel memory right away instead of waiting for garbage collection. Nulling the
        // field makes any later save or share return early.
        posterBitmap?.recycle()
        posterBitmap = null
    }
}
