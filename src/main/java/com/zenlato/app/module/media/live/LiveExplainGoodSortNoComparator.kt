/*
 * Comparator that orders LiveExplainGood1 items by ascending sortNo through compareValues.
 */
package com.zenlato.app.module.media.live

import com.zenlato.app.base.bean.media.LiveExplainGood1

class LiveExplainGoodSortNoComparator<T> : java.util.Comparator<LiveExplainGood1> {
    override fun compare(first: LiveExplainGood1, second: LiveExplainGood1): Int =
        compareValues(first.sortNo, second.sortNo)
}
