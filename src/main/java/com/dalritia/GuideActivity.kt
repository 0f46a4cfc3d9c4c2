package com.dalritia

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.dalritia.databinding.ItemGuidePageBinding

/**
 * 新手导览：五个步骤，可上一步、下一步、跳过；最后一步结束导览并记为已看过。
 */
class GuideActivity : AppCompatActivity() {

    private val steps = listOf(
        R.string.guide_step_1_title to R.string.guide_step_1_desc,
        R.string.guide_step_2_title to R.string.guide_step_2_desc,
        R.string.guide_step_3_title to R.string.guide_step_3_desc,
        R.string.guide_step_4_title to R.string.guide_step_4_desc,
        R.string.guide_step_5_title to R.string.guide_step_5_desc
    )

    private lateinit var viewPager: ViewPager2
    private lateinit var btnPrevious: Button
    private lateinit var btnNext: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)

        viewPager = findViewById(R.id.view_pager)
        btnPrevious = findViewById(R.id.btnPrevious)
        btnNext = findViewById(R.id.btnNext)

        viewPager.adapter = GuidePageAdapter()
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) = updateButtons(position)
        })

        btnPrevious.setOnClickListener { viewPager.currentItem = viewPager.currentItem - 1 }
        btnNext.setOnClickListener {
            if (viewPager.currentItem == steps.size - 1) finishGuide()
            else viewPager.currentItem = viewPager.currentItem + 1
        }
        findViewById<TextView>(R.id.btnSkip).setOnClickListener { finishGuide() }
        updateButtons(0)
    }

    private fun updateButtons(position: Int) {
        btnPrevious.isEnabled = position > 0
        btnNext.setText(if (position == steps.size - 1) R.string.guide_start else R.string.guide_next)
    }

    private fun finishGuide() {
        PrefsManager(this).hasSeenGuide = true
        finish()
    }

    private inner class GuidePageAdapter : RecyclerView.Adapter<GuidePageAdapter.PageHolder>() {

        inner class PageHolder(val binding: ItemGuidePageBinding) : RecyclerView.ViewHolder(binding.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            PageHolder(ItemGuidePageBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: PageHolder, position: Int) {
            holder.binding.guideIcon.text = (position + 1).toString()
            holder.binding.guideTitle.setText(steps[position].first)
            holder.binding.guideDesc.setText(steps[position].second)
        }

        override fun getItemCount() = steps.size
    }
}
