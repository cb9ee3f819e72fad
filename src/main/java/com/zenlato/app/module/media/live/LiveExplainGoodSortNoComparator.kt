package com.zenlato.app.module.media.live

import com.zenlato.app.base.bean.media.LiveExplainGood1

/**
 * Orders by sortNo ascending; compareValues puts a null sortNo first. T is unused.
 */
class LiveExplainGoodSortNoComparator<T> : java.util.Comparator<LiveExplainGood1> {
    override fun compare(p0: LiveExplainGood1, p1: LiveExplainGood1): Int =
        compareValues(p0.sortNo, p1.sortNo)
}
