/*
 * Shows the shipments of one order as a flat list. The order id comes in through the fragment
 * arguments, and a coroutine asks OrderViewModel for that order's shipments. getLogisticsList
 * turns each shipment into a header row followed by one row per goods item, then hands the rows to
 * the adapter. Pull-to-refresh and taps on the error page both rerun the same load. onViewCreated
 * binds the views in initView before initAdapter and initListener use the lateinit fields.
 */
package com.zenlato.app.module.order.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenlato.app.base.bean.order.LogisticsListModel
import com.zenlato.app.base.bean.order.LookLogisticsModel
import com.zenlato.app.base.ext.errorData
import com.zenlato.app.base.ext.loadData
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.ui.AbstractFragment
import com.zenlato.app.base.utils.putExtras
import com.zenlato.app.module.order.OrderViewModel
import com.zenlato.app.module.order.info.data.errorPage
import com.zenlato.app.module.order.ui.activity.OrderDeliveryInfoActivity
import com.zenlato.app.module.order.ui.adapter.LookLogisticsAdapter
import com.prinoza.hhw.android.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.coroutines.launch

class LookLogisticsFragment : AbstractFragment() {

    companion object {
        /**
         * Stores the id under "order_id", the key onCreate reads back.
         */
        fun newInstance(orderId:String) = LookLogisticsFragment() .apply {
            this.arguments = Bundle().apply {
                putString("order_id", orderId)
            }
        }
    }

    //订单viewModel

    val orderViewModel: OrderViewModel by viewModels()

    var orderId: String? = null

    //适配器
    val mAdapter: LookLogisticsAdapter by lazy {
        LookLogisticsAdapter()
    }

    lateinit var smartRefresh: SmartRefreshLayout
    lateinit var rvLookLogistics: RecyclerView
    lateinit var errorPageView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing key gives an empty string, so orderId stays null only when there are no
            // arguments, and loadData then sends "" instead.
            orderId = it.getString("order_id", "")
        }

    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_look_logistics, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Assigned before initListener, which attaches the retry click to this view.
        errorPageView = errorPage()
        initView(view)
        initAdapter()
        initListener()
        refreshList()
    }

    /**
     * 初始化监听
     */
    fun initListener() {
        errorPageView.singleClick {
            refreshList()
        }

        // Header and goods rows carry the same delivery id, so tapping either opens that shipment;
        // a null id is sent as "".
        mAdapter.singleClick { _, position ->
            val mInfoModel = mAdapter.data[position]
            val pair = arrayOf(
                "logistics_id" to (mInfoModel.id ?: ""),
                "from_type" to 3
            )
            activity?.let {
                it.startActivity(Intent(it, OrderDeliveryInfoActivity::class.java).putExtras(*pair))
            }
        }

    }

    //初始化适配器
    fun initAdapter() {
        rvLookLogistics.layoutManager = LinearLayoutManager(context)
        rvLookLogistics.adapter =mAdapter
        //下拉刷新
        smartRefresh.setOnRefreshListener {
            refreshList()
        }
    }

    //初始化控件
    fun initView(view: View) {
        smartRefresh = view.findViewById(R.id.smartRefresh)
        rvLookLogistics = view.findViewById(R.id.rvLookLogistics)
    }


    fun refreshList(){
        lifecycleScope.launch {
            loadData()
        }
    }

    //获取物流列表
    suspend fun loadData() {
        // The first block fetches the list, the second fills the adapter through smartRefresh, and
        // the third puts errorPageView in as the adapter's empty view.
        launchWithNullResult2(
            {
                orderViewModel.getLogisticsList(orderId ?: "")
            }, {
                mAdapter.loadData(
                    smartRefresh,
                    getLogisticsList(it)
                )
            }, {
                mAdapter.errorData(
                    smartRefresh
                ) {
                    mAdapter.setEmptyView(errorPageView)
                }
            }, false
        )
    }

    /**
     * A null list yields an empty result. Example: shipment A with two goods and shipment B with
     * none gives four rows: header A (index 1), goods (isLast true), goods (isLast false), header
     * B (index 2).
     */
    fun getLogisticsList(list: ArrayList<LogisticsListModel>?):List<LookLogisticsModel>{
        val newList = mutableListOf<LookLogisticsModel>()
        var countIndex = 0
        list?.let {
            for (index in list){
                newList.add(
                    LookLogisticsModel().apply {
                        // Only header rows advance the counter, so shipments are numbered from 1
                        // and goods rows keep the default index.
                        this.index = ++countIndex
                        this.title = index.companyName.orEmpty()
                        // itemTag 0 marks a shipment header; goods rows below use 1.
                        this.itemTag = 0
                        this.status = index.statusCN.orEmpty()
                        this.id = index.deliveryId.orEmpty()
                    }
                )
                index.goodsInfoList?.forEachIndexed { position, goodInfo ->
                    newList.add(LookLogisticsModel().apply {
                        this.id = index.deliveryId
                        // This is true for every goods row except the final one in its shipment.
                        this.isLast = position != index.goodsInfoList!!.size - 1
                        this.goodImg = goodInfo.skuImg
                        this.itemTag = 1
                        this.goodTitle = goodInfo.goodsTitle
                    })
                }
            }
        }
        return newList
    }


}
