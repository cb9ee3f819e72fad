/*
 * Loads chat orders from orderViewModel.orderList page by page into mChatOrderAdapter. loadData
 * appends the page at pageIndex, and loadMoreData fetches the next page and tells refreshLayout
 * whether more may follow.
 */
package com.zenlato.app.module.chat.chat.order

class AllChatOrderFragment : AbstractChatOrderFragment() {

    /**
     * Advances only after a full page, so a failed load-more retries the same index.
     */
    private var pageIndex: Int = 0
    private val pageCount: Int = 20


    override fun loadData() {
        launchWithNullResult2(block = {
            orderViewModel.orderList(0,pageIndex, shopId = shopId)
        }, onSuccess = {
            val list = it ?: emptyList()
            mChatOrderAdapter.addData(list)
        }, onError = {

        }, isShowLoading = true)
    }

    override fun loadMoreData() {
        launchWithNullResult2(block = {
            orderViewModel.orderList(0,pageIndex + 1, shopId = shopId)
        }, onSuccess = {
            val list = it ?: emptyList()
            if (list.isEmpty()) {
                refreshLayout.finishLoadMoreWithNoMoreData()
            } else {
                // A page shorter than pageCount, such as 12 of 20 rows, is treated as the last
                // one, so pageIndex stays put.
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
        }, isShowLoading = true)
    }

}
