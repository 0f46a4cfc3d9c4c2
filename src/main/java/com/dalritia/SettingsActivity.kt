/*
 * Shows the settings screen: a version label, a storage size figure, and rows that open other
 * screens, confirmation dialogs or short messages. onCreate binds each row to its handler, and the
 * size figure is computed once there and again after the cache is cleared. The size is summed
 * recursively over the app's cache and files directories. Logging out calls prefs.logout() and
 * then restarts at the login screen in a fresh task.
 */
package com.dalritia

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import java.io.File

class SettingsActivity : AppCompatActivity() {
    private lateinit var prefs: PrefsManager
    private lateinit var tvVersion: TextView
    private lateinit var tvCacheSize: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        prefs = PrefsManager(this)

        tvVersion = findViewById(R.id.tvVersion)
        tvCacheSize = findViewById(R.id.tvCacheSize)

        tvVersion.text = "v1.0.0"
        calculateCacheSize()

        findViewById<ImageView>(R.id.btnBack).setOnClickListener { finish() }

        findViewById<LinearLayout>(R.id.itemChangePassword).setOnClickListener {
            startActivity(Intent(this, ChangePasswordActivity::class.java))
        }
        findViewById<LinearLayout>(R.id.itemChangePhone).setOnClickListener {
            Toast.makeText(this, "修改手机号功能开发中", Toast.LENGTH_SHORT).show()
        }
        findViewById<LinearLayout>(R.id.itemVersion).setOnClickListener {
            Toast.makeText(this, "当前已是最新版", Toast.LENGTH_SHORT).show()
        }
        findViewById<LinearLayout>(R.id.itemPrivacy).setOnClickListener {
            openAgreement("隐私政策", "privacy.html")
        }
        findViewById<LinearLayout>(R.id.itemUserAgreement).setOnClickListener {
            openAgreement("用户协议", "agreement.html")
        }
        findViewById<LinearLayout>(R.id.itemAbout).setOnClickListener {
            showAboutDialog()
        }
        findViewById<LinearLayout>(R.id.itemFeedback).setOnClickListener {
            Toast.makeText(this, "意见反馈功能开发中", Toast.LENGTH_SHORT).show()
        }
        findViewById<LinearLayout>(R.id.itemClearCache).setOnClickListener {
            clearCache()
        }
        findViewById<LinearLayout>(R.id.itemLogout).setOnClickListener {
            showLogoutDialog()
        }
        findViewById<LinearLayout>(R.id.itemDeleteAccount).setOnClickListener {
            Toast.makeText(this, "账号注销功能开发中", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Sums the bytes in cacheDir and filesDir and shows them in megabytes with one decimal, e.g.
     * 1572864 bytes gives 1.5MB; any exception while reading shows 0MB instead.
     */
    private fun calculateCacheSize() {
        try {
            var cacheSize = 0L
            if (cacheDir.exists()) cacheSize += getDirSize(cacheDir)
            if (filesDir.exists()) cacheSize += getDirSize(filesDir)
            val sizeMB = cacheSize / 1024.0 / 1024.0
            tvCacheSize.text = String.format("%.1fMB", sizeMB)
        } catch (e: Exception) {
            tvCacheSize.text = "0MB"
        }
    }

    /**
     * Walks the tree depth first, adding file lengths and recursing into subdirectories; a
     * non-directory argument gives 0, and a directory whose listFiles returns null adds nothing.
     */
    private fun getDirSize(dir: File): Long {
        var size = 0L
        if (dir.isDirectory) {
            dir.listFiles()?.forEach { file ->
                size += if (file.isDirectory) getDirSize(file) else file.length()
            }
        }
        return size
    }

    private fun clearCache() {
        AlertDialog.Builder(this)
            .setTitle("清除缓存")
            .setMessage("确定要清除所有缓存吗？")
            .setPositiveButton("确定") { _, _ ->
                try {
                    // deleteRecursively removes cacheDir together with everything in it, and the
                    // size is recomputed right after so the label shows what remains.
                    if (cacheDir.exists()) cacheDir.deleteRecursively()
                    calculateCacheSize()
                    Toast.makeText(this, "缓存已清空", Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                    Toast.makeText(this, "清除失败", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * The title and file name travel as the extras title and file, so the receiving activity has
     * to read those same keys.
     */
    private fun openAgreement(title: String, file: String) {
        val intent = Intent(this, AgreementActivity::class.java)
        intent.putExtra("title", title)
        intent.putExtra("file", file)
        startActivity(intent)
    }

    private fun showAboutDialog() {
        AlertDialog.Builder(this)
            .setTitle("关于乐玩遥控")
            .setMessage("版本${BuildConfig.VERSION_NAME}\n\n乐玩遥控是一款远程遥控车共享平台，\n让您随时随地体验驾驶乐趣！\n\n© 2026 乐玩遥控")
            .setPositiveButton("确定", null)
            .show()
    }

    private fun showLogoutDialog() {
        AlertDialog.Builder(this)
            .setTitle("退出登录")
            .setMessage("确定要退出登录吗？")
            .setPositiveButton("确定") { _, _ ->
                prefs.logout()
                val intent = Intent(this, LoginActivity::class.java)
                // CLEAR_TASK together with NEW_TASK drops every activity in the task, so Back from
                // the login screen cannot return to screens opened under the old session.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
                finish()
            }
            .setNegativeButton("取消", null)
            .show()
    }
}
