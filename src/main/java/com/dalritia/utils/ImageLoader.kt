package com.dalritia.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.dalritia.R

/**
 * 图片加载工具类
 * 封装Glide的常用操作，统一图片加载方式
 */
object ImageLoader {
    
    /**
     * 加载网络图片（使用统一配置）
     * @param context 上下文
     * @param url 图片URL
     * @param imageView 目标ImageView
     * @param placeholder 占位图（可选）
     * @param error 错误图（可选）
     * @param crossFade 是否启用淡入淡出效果（默认true）
     */
    fun load(
        context: Context,
        url: String?,
        imageView: ImageView,
        placeholder: Int = R.drawable.ic_placeholder,
        error: Int = R.drawable.ic_error,
        crossFade: Boolean = true
    ) {
        // Glide.with(context) ties the request to that context's lifecycle. A null url counts as a
        // failed load, so the error image is shown.
        val requestBuilder = Glide.with(context)
            .load(url)
            .placeholder(placeholder)
            .error(error)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .centerCrop()
        
        // The cross-fade applies only when crossFade is true. Otherwise the image replaces the
        // placeholder without animation.
        if (crossFade) {
            requestBuilder.transition(DrawableTransitionOptions.withCrossFade())
        }
        
        requestBuilder.into(imageView)
    }
    
    /**
     * 加载头像（使用统一配置）
     * @param context 上下文
     * @param url 头像URL
     * @param imageView 目标ImageView
     */
    fun loadAvatar(context: Context, url: String?, imageView: ImageView) {
        // Placeholder and error use the same default image, so a failed load looks the same as
        // having no avatar.
        Glide.with(context)
            .load(url)
            .placeholder(R.drawable.ic_avatar_default)
            .error(R.drawable.ic_avatar_default)
            .circleCrop()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(imageView)
    }
    
    /**
     * 加载本地资源图片
     * @param context 上下文
     * @param resourceId 资源ID
     * @param imageView 目标ImageView
     */
    fun loadResource(context: Context, resourceId: Int, imageView: ImageView) {
        Glide.with(context)
            .load(resourceId)
            .placeholder(R.drawable.ic_placeholder)
            .error(R.drawable.ic_error)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(imageView)
    }
    
    /**
     * 清除内存缓存
     * @param context 上下文
     */
    fun clearMemoryCache(context: Context) {
        // Glide requires this call on the main thread, unlike clearDiskCache.
        Glide.get(context).clearMemory()
    }
    
    /**
     * 清除磁盘缓存
     * @param context 上下文
     */
    fun clearDiskCache(context: Context) {
        // Glide requires this call off the main thread and throws if it is made from the UI
        // thread.
        Glide.get(context).clearDiskCache()
    }
}
