// Stand-in for DecoView (not served here): keeps its series, applies each event after its delay, and draws one arc per series.
package com.hookedonplay.decoviewlib

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import com.hookedonplay.decoviewlib.charts.SeriesItem
import com.hookedonplay.decoviewlib.events.DecoEvent

class DecoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    val series = ArrayList<SeriesItem>()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }

    // Returns the index that events use to name this series.
    fun addSeries(item: SeriesItem): Int {
        series.add(item)
        invalidate()
        return series.size - 1
    }

    fun addEvent(event: DecoEvent) {
        Handler(Looper.getMainLooper()).postDelayed({ apply(event) }, event.delay)
    }

    // An event without an index applies to every series.
    private fun apply(event: DecoEvent) {
        val items = if (event.index < 0) series else listOf(series[event.index])
        for (item in items) {
            if (event.eventType == DecoEvent.EventType.EVENT_SHOW) item.visible = event.show
            else item.value = event.endPosition
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        for (item in series) {
            if (!item.visible) continue
            val inset = item.lineWidth / 2
            paint.color = item.color
            paint.strokeWidth = item.lineWidth
            val sweep = 360f * (item.value - item.minValue) / (item.maxValue - item.minValue)
            canvas.drawArc(RectF(inset, inset, width - inset, height - inset), -90f, sweep, false, paint)
        }
    }
}
