/*
 * Implements a touch joystick: onSizeChanged places the base circle at the view center and sizes
 * both radii from the width, onTouchEvent moves the knob point within the base circle and reports
 * its offset divided by the outer radius, and onDraw paints both circles from that shared state.
 * Releasing or cancelling snaps the knob back and reports (0, 0).
 */
package com.dalritia.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.dalritia.R
import kotlin.math.sqrt

/**
 * 虚拟摇杆自定义视图
 */
class VirtualJoystick @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    // 摇杆位置变化监听器
    var onJoystickListener: ((x: Float, y: Float) -> Unit)? = null

    // 绘制相关变量
    private val outerCirclePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.joystick_outer)
        style = Paint.Style.FILL
        alpha = 100  // 半透明
    }
    
    private val innerCirclePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.joystick_inner)
        style = Paint.Style.FILL
        alpha = 180
    }
    
    // 摇杆中心点和摇杆位置
    private val centerPoint = PointF()
    /**
     * Knob center in view coordinates; after any handled touch it lies no farther than outerRadius
     * from centerPoint.
     */
    private val stickPoint = PointF()
    
    // 摇杆半径和内圆半径
    private var outerRadius = 150f  // 外圆半径
    private var innerRadius = 50f   // 内圆半径
    
    // 触摸状态
    private var isDragging = false

    init {
        // 启用硬件加速
        setLayerType(LAYER_TYPE_HARDWARE, null)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // 设置中心点为视图中心
        centerPoint.set(w / 2f, h / 2f)
        // Every resize recenters the knob, so a layout change during a drag drops it back to the
        // middle until the next move.
        stickPoint.set(centerPoint)
        
        // 根据视图大小调整半径
        outerRadius = (w / 2f) - 20
        innerRadius = outerRadius / 3f
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        
        // 绘制外圆
        canvas.drawCircle(centerPoint.x, centerPoint.y, outerRadius, outerCirclePaint)
        
        // 绘制内圆（摇杆）
        canvas.drawCircle(stickPoint.x, stickPoint.y, innerRadius, innerCirclePaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            // Down and move share one path, so the knob jumps straight to the first contact point.
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                isDragging = true

                // 计算触摸点与中心点的距离
                val dx = event.x - centerPoint.x
                val dy = event.y - centerPoint.y
                val distance = sqrt(dx * dx + dy * dy)
                
                // 限制摇杆移动范围
                if (distance <= outerRadius) {
                    stickPoint.set(event.x, event.y)
                } else {
                    // 如果超出外圆，将摇杆放在外圆边缘
                    val ratio = outerRadius / distance
                    stickPoint.set(
                        centerPoint.x + dx * ratio,
                        centerPoint.y + dy * ratio
                    )
                }

                // 计算归一化的摇杆位置值（-1到1之间）
                val normalizedX = (stickPoint.x - centerPoint.x) / outerRadius
                val normalizedY = (stickPoint.y - centerPoint.y) / outerRadius

                // 回调通知摇杆位置变化
                onJoystickListener?.invoke(normalizedX, normalizedY)
                
                invalidate()  // 重绘视图
                // Consuming the down event is what makes the later move and up events reach this
                // view.
                return true
            }
            
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                isDragging = false

                // 摇杆回到中心位置
                stickPoint.set(centerPoint)

                // 回调通知摇杆位置变化
                onJoystickListener?.invoke(0f, 0f)
                
                invalidate()  // 重绘视图
                return true
            }
        }
        
        // Any other action, such as a second finger's pointer events, is left unconsumed.
        return false
    }
}
