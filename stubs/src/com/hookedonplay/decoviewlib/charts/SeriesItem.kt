// Stand-in for DecoView's SeriesItem (not served here): a series' colour, range, line width, visibility and current value.
package com.hookedonplay.decoviewlib.charts

class SeriesItem private constructor(builder: Builder) {
    val color = builder.color
    val minValue = builder.minValue
    val maxValue = builder.maxValue
    val lineWidth = builder.lineWidth
    var value = builder.initialValue
        internal set
    var visible = builder.initialVisibility
        internal set

    /**
     * Only colour, range, visibility and line width can be set here, while DecoView's builder
     * offers further styling options.
     */
    class Builder(internal val color: Int) {
        internal var minValue = 0f
        internal var maxValue = 100f
        internal var initialValue = 0f
        internal var initialVisibility = true
        internal var lineWidth = 30f

        fun setRange(minValue: Float, maxValue: Float, initialValue: Float): Builder = apply {
            this.minValue = minValue
            this.maxValue = maxValue
            this.initialValue = initialValue
        }

        fun setInitialVisibility(visible: Boolean): Builder = apply { initialVisibility = visible }

        fun setLineWidth(lineWidth: Float): Builder = apply { this.lineWidth = lineWidth }

        fun build(): SeriesItem = SeriesItem(this)
    }
}
