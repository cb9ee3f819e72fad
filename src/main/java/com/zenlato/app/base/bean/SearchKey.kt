package com.zenlato.app.base.bean

/**
 * A searched keyword. The keyword is unique, so searching it again replaces its row and gives it
 * a new, higher id.
 */
data class SearchKey(
    val key: String
) {
    /**
     * Kept out of the constructor, so equality compares key only; zero lets Room assign it.
     */
    var id: Long = 0
}
