/*
 * Collects a buyer's ratings, text and photos for every item of one order and submits them as a
 * single review request. onCreate reads the item list and order id from the arguments, and
 * onViewCreated shows the items in a list and fills a request with one default entry per item.
 * addComment later copies each shown row's input into the entry at the same index, uploads each
 * item's photos and attaches the returned paths by goodsId. It then sends the request on the IO
 * dispatcher and either closes the activity or shows an error.
 */
package com.zenlato.app.module.order.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenlato.app.base.CommonViewModel
import com.zenlato.app.base.bean.CommentRequest
import com.zenlato.app.base.bean.order.CommentPicture
import com.zenlato.app.base.bean.store.CommentInfoModel
import com.zenlato.app.base.ext.codeMap
import com.zenlato.app.base.ext.showToast
import com.zenlato.app.base.ui.AbstractFragment
import com.zenlato.app.base.widget.CommentPictureListView
import com.zenlato.app.base.widget.ratingbar.AndRatingBar
import com.zenlato.app.module.order.EvaluateAdapter
import com.zenlato.app.module.order.OrderViewModel
import com.prinoza.hhw.android.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class OrderCommentFragment : AbstractFragment() {

    /**
     * Holds one Comment per entry of orderDetailInfo, in the same order, so adapter position i
     * matches commentList[i].
     */
    lateinit var commentRequest: CommentRequest
    private var orderDetailInfo: ArrayList<CommentInfoModel>? = null
    private var orderId: Long = 0

    val commonViewModel by viewModels<CommonViewModel>()
    val orderViewModel by viewModels<OrderViewModel>()
    lateinit var rvComment: RecyclerView
    val mAdapter by lazy {
        EvaluateAdapter()
    }
    lateinit var mLayoutManager: LinearLayoutManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = requireArguments()
        orderDetailInfo = arguments.getParcelableArrayList("comment_info")
        // getLong returns 0 when "order_id" is absent, so the request would then carry "0" as its
        // order id.
        orderId = arguments.getLong("order_id")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_comment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        rvComment = view.findViewById(R.id.rvComment)

        // Both calls must finish before addComment, which needs mLayoutManager and the lateinit
        // commentRequest.
        initAdapter()

        initBody()

    }

    fun initBody() {

        commentRequest = CommentRequest()

        // If orderDetailInfo is null the list stays empty and the adapter shows no rows.
        val commentList = ArrayList<CommentRequest.Comment>()
        orderDetailInfo?.forEach {
            commentList.add(
                CommentRequest.Comment().apply {
                    // These defaults are sent for any item whose row addComment cannot find on
                    // screen.
                    deliveryScore = 100
                    describeScore = 100
                    serviceScore = 100
                    goodsId = it.goodsId
                    star = 3
                }
            )
        }

        commentRequest.commentList = commentList
        commentRequest.orderId = orderId.toString()
    }

    fun initAdapter() {

        mLayoutManager = LinearLayoutManager(requireContext())

        rvComment.layoutManager = mLayoutManager
        rvComment.adapter = mAdapter

        mAdapter.setList(orderDetailInfo)

    }


    fun addComment() {
        val commentList = commentRequest.commentList
        val pictureMap = linkedMapOf<String, List<CommentPicture>>()
        launchWithLoading {
            mAdapter.data.forEachIndexed { index, commentInfoModel ->
                val itemView = mLayoutManager.findViewByPosition(index) ?: return@forEachIndexed
                val commentPictureListView =
                    itemView?.findViewById<CommentPictureListView>(R.id.commentPictureListView)
                val productDescRating = itemView?.findViewById<AndRatingBar>(R.id.productDescRating)
                val deliveryRatingBar = itemView?.findViewById<AndRatingBar>(R.id.deliveryRatingBar)
                val serviceRatingBar = itemView?.findViewById<AndRatingBar>(R.id.serviceRatingBar)
                val etEvaluate = itemView?.findViewById<AppCompatEditText>(R.id.etEvaluate)

                val comment = commentList!![index]
                comment.text = etEvaluate!!.text.toString().trim()
                // toLong drops the fraction, so a rating of 4.5 is sent as 4. A missing bar sends
                // 0.
                comment.describeScore = productDescRating?.rating?.toLong() ?: 0
                comment.deliveryScore = deliveryRatingBar?.rating?.toLong() ?: 0
                comment.serviceScore = serviceRatingBar?.rating?.toLong() ?: 0

                val goodsId = commentInfoModel.goodsId!!
                val pictures = commentPictureListView?.getAdapterPictureList()
                // Only items that have photos get a map entry. A repeated goodsId replaces the
                // earlier entry because the map is keyed by goodsId.
                if (!pictures.isNullOrEmpty()) {
                    pictureMap[goodsId] = pictures
                }
            }


            // A failed upload leaves that comment without images
            pictureMap.entries.forEach { pictureEntry ->
                val uploadImageResult =
                    try {
                        // Each file's extension is the text after its last dot, so "a/b/photo.jpg"
                        // gives "jpg". A url with no dot is passed whole.
                        commonViewModel.uploadImage(
                            7,
                            pictureEntry.value.map { it.url!!.substringAfterLast(".") },
                            pictureEntry.value.map { it.url!! })
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                // Paths go to the first comment with this goodsId. A failed upload sets imgs to
                // null.
                commentRequest.commentList!!
                    .firstOrNull { it.goodsId == pictureEntry.key }
                    ?.imgs = uploadImageResult?.map { it.path }
            }
            val resultDataAsApiResult = withContext(Dispatchers.IO) {
                orderViewModel.orderCommentAsync(
                    commentRequest
                )
            }

            // On success it shows a toast and finishes the hosting activity. Otherwise it shows
            // the message mapped from the response code, or a generic message when codeMap has
            // none.
            if (resultDataAsApiResult.isSuccess()) {
                showToast("评价成功")
                activity?.finish()
            } else {
                showToast(codeMap[resultDataAsApiResult.code] ?: "出错了")
            }

        }

    }


    companion object {

        /**
         * The bundle must hold "comment_info", which requireArguments and onCreate read.
         * "order_id" should be there too, or the order id falls back to 0.
         */
        fun newInstance(bundle: Bundle): OrderCommentFragment {
            val orderFragment = OrderCommentFragment()
            orderFragment.arguments = bundle
            return orderFragment
        }

    }
}
