/*
 * Holds one page of items of type T, with its total, per-page, current-page and last-page
 * counters.
 */
package com.zenlato.app.base.entity

data class PageData <T> (
    val total: Int,
    val  perPage:String,
    val currentPage:String,
    val lastPage:Int,
    val list: List<T>
)
