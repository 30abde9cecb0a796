// Stand-in for Robinhood's Spark: SparkView draws the line of its adapter's values and reports the
// item nearest a touch to the scrub listener, null when the touch lifts. Only the members the app calls.
package com.robinhood.spark

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

abstract class SparkAdapter {
    abstract fun getCount(): Int
    abstract fun getItem(index: Int): Any
    abstract fun getY(index: Int): Float
}

class SparkView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    fun interface OnScrubListener {
        fun onScrubbed(value: Any?)
    }

    var adapter: SparkAdapter? = null
        set(value) {
            field = value
            invalidate()
        }
    private var scrubListener: OnScrubListener? = null
    /**
     * This stub fixes the line's paint at a 4-pixel anti-aliased stroke and reads no XML
     * attributes, unlike Spark, whose SparkView takes its line colour, width and fill settings
     * from attributes and styles.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 4f }

    fun setScrubListener(listener: OnScrubListener?) {
        scrubListener = listener
    }

    override fun onDraw(canvas: Canvas) {
        val count = adapter?.getCount() ?: 0
        if (count < 2) return
        val values = (0 until count).map { adapter!!.getY(it) }
        val min = values.min()
        val range = (values.max() - min).takeIf { it > 0 } ?: 1f
        val path = Path()
        values.forEachIndexed { i, value ->
            val x = i * width / (count - 1f)
            val y = height - (value - min) / range * height
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        canvas.drawPath(path, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val count = adapter?.getCount() ?: 0
        if (count == 0) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                val index = if (width == 0) 0 else Math.round(event.x * (count - 1) / width).coerceIn(0, count - 1)
                scrubListener?.onScrubbed(adapter!!.getItem(index))
            }
            else -> scrubListener?.onScrubbed(null)
        }
        return true
    }
}
