/*
 * Feeds banner images to a RecyclerView by reporting Int.MAX_VALUE positions and mapping each
 * position onto imageUrls by modulo, so scrolling appears endless. Glide loads each URL,
 * center-cropped, with the same drawable as placeholder and error image.
 */
package com.dalritia

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

/**
 * 轮播 Banner 适配器。
 * 通过 Int.MAX_VALUE 个 position 实现无限循环滚动效果。
 */
class BannerAdapter(
    private val imageUrls: List<String>
) : RecyclerView.Adapter<BannerAdapter.BannerViewHolder>() {

    inner class BannerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.iv_banner)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_banner, parent, false)
        return BannerViewHolder(view)
    }

    override fun onBindViewHolder(holder: BannerViewHolder, position: Int) {
        // With 3 URLs, position 7 shows imageUrls[1]. An empty list makes this modulo throw an
        // ArithmeticException, so at least one URL must be supplied.
        val imageUrl = imageUrls[position % imageUrls.size]

        Glide.with(holder.itemView.context)
            .load(imageUrl)
            .placeholder(R.drawable.bg_banner)
            .error(R.drawable.bg_banner)
            .centerCrop()
            .into(holder.imageView)
    }

    /**
     * 返回 Int.MAX_VALUE 以实现无限循环。
     */
    override fun getItemCount(): Int = Int.MAX_VALUE

    /**
     * 获取真实位置索引（映射到 banner 列表的实际位置）。
     */
    fun getRealPosition(position: Int): Int = position % imageUrls.size
}
