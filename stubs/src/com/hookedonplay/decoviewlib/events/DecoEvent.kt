// Stand-in for DecoView's DecoEvent (not served here): show or hide series, or move one series to an end position.
package com.hookedonplay.decoviewlib.events

class DecoEvent private constructor(builder: Builder) {
    val eventType = builder.eventType
    val show = builder.show
    val endPosition = builder.endPosition
    val index = builder.index
    val delay = builder.delay
    /**
     * DecoView here ignores this and jumps straight to the end position or visibility, while the
     * library animates over the given milliseconds.
     */
    val duration = builder.duration

    enum class EventType {
        EVENT_MOVE,
        EVENT_SHOW
    }

    class Builder {
        internal val eventType: EventType
        internal var show = true
        internal var endPosition = 0f
        internal var index = -1
        internal var delay = 0L
        internal var duration = 0L

        constructor(eventType: EventType, show: Boolean) {
            this.eventType = eventType
            this.show = show
        }

        constructor(endPosition: Float) {
            eventType = EventType.EVENT_MOVE
            this.endPosition = endPosition
        }

        fun setIndex(index: Int): Builder = apply { this.index = index }

        fun setDelay(delay: Long): Builder = apply { this.delay = delay }

        fun setDuration(duration: Long): Builder = apply { this.duration = duration }

        fun build(): DecoEvent = DecoEvent(this)
    }
}
