/*
 * Shows an HTML file bundled in the app assets inside a WebView with JavaScript off, under a title
 * bar. The title and the asset file name come from the "title" and "file" intent extras, and each
 * falls back to a default when it is missing. The back button finishes the screen.
 */
package com.dalritia

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dalritia.databinding.ActivityAgreementBinding

class AgreementActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAgreementBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAgreementBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val title = intent.getStringExtra("title") ?: "协议"
        val file = intent.getStringExtra("file") ?: "user_agreement.html"

        binding.tvTitle.text = title
        binding.btnBack.setOnClickListener { finish() }

        binding.webView.apply {
            settings.javaScriptEnabled = false
            settings.defaultTextEncodingName = "UTF-8"
            setBackgroundColor(0xFF0A111F.toInt())
            // The file extra is appended as-is to the asset root, so it must name a path inside
            // the app's assets.
            loadUrl("file:///android_asset/$file")
        }
    }
}
