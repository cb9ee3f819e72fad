/*
 * Glue between a BaseQuickAdapter and a SmartRefreshLayout: callbacks are registered once, then
 * each fetched page or failure is handed back so the list is replaced or extended and both loading
 * indicators are finished.
 */
package com.zenlato.app.base.ext

import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout

fun <T> BaseQuickAdapter<T, *>.refreshLoadMore(
    smartRefreshLayout: SmartRefreshLayout,
    refresh: (() -> Unit)?,
    loadMore: (() -> Unit)?
) {
    refresh?.run {
        smartRefreshLayout.setOnRefreshListener {
            refresh.invoke()
        }
    }
    loadMore?.run {
        loadMoreModule.setOnLoadMoreListener {
            loadMore.invoke()
        }
    }
}

fun <T> BaseQuickAdapter<T, *>.loadData(
    smartRefreshLayout: SmartRefreshLayout,
    data: List<T>? = null,
    pageIndex: Int? = 0,
    refresh: (() -> Unit)? = null,
    empty: (() -> Unit)? = null
) {
    // Page 0 replaces the whole list and ends the pull refresh; a null pageIndex or any other page
    // appends.
    if(pageIndex != null && pageIndex == 0){
        refresh?.run{
            loadMoreModule.isEnableLoadMore = true
        }
        smartRefreshLayout.finishRefresh()
        if(data.isNullOrEmpty()){
            empty?.invoke()
        }
        setList(data ?: arrayListOf())
    }else {
        addData(data ?: arrayListOf())
    }
    // Load-more state only changes when refresh is passed. Example: page 0 with 10 items runs
    // setList, loadMoreComplete, then refresh again; an empty page runs loadMoreEnd instead.
    refresh?.run{
        if(data.isNullOrEmpty()){
            loadMoreModule.loadMoreEnd()
        }else {
            loadMoreModule.loadMoreComplete()
            refresh.invoke()
        }
    }
}

fun <T> BaseQuickAdapter<T, *>.errorData(
    smartRefreshLayout: SmartRefreshLayout,
    error: (() -> Unit)?
){
    error?.run {
        error.invoke()
    }
    smartRefreshLayout.finishRefresh()
    loadMoreModule.loadMoreComplete()
    loadMoreModule.loadMoreEnd()
}

fun <T> BaseQuickAdapter<T, *>.removeItem(
    index: Int,
    empty: (() -> Unit)?
) {
    remove(index)
    // empty runs only when the removal leaves no items.
    if(data.isNullOrEmpty()){
        empty?.run {
            empty.invoke()
        }
    }
}
