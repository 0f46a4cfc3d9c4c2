package com.dalritia.utils

import android.view.View
import android.widget.TextView

/**
 * 空状态辅助类
 * 提供统一的空状态/无数据提示显示
 */
object EmptyStateHelper {
    
    /**
     * 显示空状态
     * @param emptyView 空状态视图容器
     * @param title 标题文字（可选）
     * @param description 描述文字（可选）
     */
    fun showEmptyState(
        emptyView: View,
        title: String? = null,
        description: String? = null
    ) {
        emptyView.visibility = View.VISIBLE
        
        // Views are found by the tags "title" and "desc". A container without them still works,
        // because a missing view is skipped.
        val titleView = emptyView.findViewWithTag<TextView>("title")
        val descView = emptyView.findViewWithTag<TextView>("desc")
        
        // A null argument keeps the current text instead of clearing it.
        title?.let { titleView?.text = it }
        description?.let { descView?.text = it }
    }
    
    /**
     * 隐藏空状态
     * @param emptyView 空状态视图容器
     */
    fun hideEmptyState(emptyView: View) {
        emptyView.visibility = View.GONE
    }
    
    /**
     * 根据数据列表状态更新空状态显示
     * @param emptyView 空状态视图容器
     * @param dataList 数据列表（为空时显示空状态）
     * @param contentViews 内容视图（有数据时显示的视图）
     */
    fun updateEmptyState(
        emptyView: View,
        dataList: List<*>,
        vararg contentViews: View
    ) {
        if (dataList.isEmpty()) {
            // No texts are passed, so the empty view keeps whatever text it already had.
            showEmptyState(emptyView)
            contentViews.forEach { it.visibility = View.GONE }
        } else {
            hideEmptyState(emptyView)
            contentViews.forEach { it.visibility = View.VISIBLE }
        }
    }
}
