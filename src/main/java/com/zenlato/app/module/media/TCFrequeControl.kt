package com.zenlato.app.module.media

/**
 * Frequency limit: at most `counts` triggers within any `seconds`-second window.
 */
class TCFrequeControl {
    /**
     * Before init, counts is 0, so every canTrigger returns false.
     */
    private var counts = 0
    private var seconds = 0
    private val triggerTimes = ArrayDeque<Long>()

    fun init(counts: Int, seconds: Int) {
        this.counts = counts
        this.seconds = seconds
    }

    /**
     * Records a trigger and returns true when the window still has room, false otherwise (a
     * refused trigger is not recorded).
     */
    @Synchronized
    fun canTrigger(): Boolean {
        val now = System.currentTimeMillis()
        // A trigger exactly seconds*1000 ms old no longer counts, e.g. with counts 3 and seconds
        // 1, a fourth trigger within 1000ms is refused.
        while (triggerTimes.isNotEmpty() && now - triggerTimes.first() >= seconds * 1000L) {
            triggerTimes.removeFirst()
        }
        if (triggerTimes.size >= counts) return false
        triggerTimes.addLast(now)
        return true
    }
}
