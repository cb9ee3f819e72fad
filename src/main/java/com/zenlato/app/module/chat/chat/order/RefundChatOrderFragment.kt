/*
 * Fills the chat refund list from orderViewModel.getRefundList without showing a loading
 * indicator. loadData appends page pageIndex, then loadMoreData asks for pageIndex + 1 and reports
 * the outcome to refreshLayout.
 */
package com.zenlato.app.module.chat.chat.order

class RefundChatOrderFragment : AbstractChatOrderFragment() {


    private var pageIndex: Int = 0
    private val pageCount: Int = 20

    override fun loadData() {
        launchWithNullResult2(block = {
            orderViewModel.getRefundList(pageIndex,shopId)
        }, onSuccess = {
            val list = it ?: emptyList()
            mChatOrderAdapter.addData(list)
        }, onError = {

        }, isShowLoading = false)
    }

    /**
     * A full page of 20 moves pageIndex on, and an empty or short page ends loading more. An error
     * leaves pageIndex unchanged, so the next attempt requests the same page.
     */
    override fun loadMoreData() {
        launchWithNullResult2(block = {
            orderViewModel.getRefundList(pageIndex + 1,shopId)
        }, onSuccess = {
            val list = it ?: emptyList()
            if (list.isEmpty()) {
                refreshLayout.finishLoadMoreWithNoMoreData()
            } else {
                if (list.size < pageCount) {
                    refreshLayout.finishLoadMoreWithNoMoreData()
                } else {
                    pageIndex = pageIndex + 1
                    refreshLayout.finishLoadMore(true)
                }
                mChatOrderAdapter.addData(list)
            }
        }, onError = {
            refreshLayout.finishLoadMore(false)
        }, isShowLoading = false)
    }

}
