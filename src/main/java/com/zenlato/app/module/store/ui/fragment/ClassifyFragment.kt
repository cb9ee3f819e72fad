/*
 * Drives a two-pane category browser. The top list is parsed from the classify_list argument in
 * onCreate. The middle-with-low list is queried from Room on the IO dispatcher once the view
 * exists. The checked flag on the TopClassify objects is the shared selection state: a tap moves
 * it, and showMiddle filters middleList by the checked item's id. Both the tap and the Room load
 * call showMiddle, so whichever runs last shows the current pick.
 */
package com.zenlato.app.module.store.ui.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zenlato.app.base.AppApplication
import com.zenlato.app.base.bean.store.LowClassify
import com.zenlato.app.base.bean.store.MiddleWithLowClassifyList
import com.zenlato.app.base.bean.store.TopClassify
import com.zenlato.app.base.ext.generateImgPath
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.ui.AbstractFragment
import com.prinoza.hhw.android.R
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 商品分类: the top categories on the left; on the right the middle categories of the chosen one,
 * each with its low categories. A low category opens its goods in ClassifyListActivity. The top
 * list comes as JSON ("classify_list"); the rest is read from ClassifyDao, which
 * ProductClassifyActivity filled from the category CSV.
 */
class ClassifyFragment : AbstractFragment() {

    /**
     * topAdapter renders the same TopClassify objects, so their checked flags are both the
     * selection and what the rows display.
     */
    private val topList = mutableListOf<TopClassify>()
    /**
     * Stays empty until the Room query returns, so a tap before then shows no middle rows.
     */
    private var middleList: List<MiddleWithLowClassifyList> = emptyList()

    private val topAdapter = object : BaseQuickAdapter<TopClassify, BaseViewHolder>(R.layout.adapter_classify_top) {
        override fun convert(holder: BaseViewHolder, item: TopClassify) {
            val name = holder.getView<TextView>(R.id.tvTopClassifyName)
            name.text = item.name
            name.isSelected = item.checked
            // The text and background colours switch with checked, alongside isSelected, so
            // rebinding after a tap repaints the old and new selection.
            name.setTextColor(Color.parseColor(if (item.checked) "#FF2CCABF" else "#FF2F3635"))
            name.setBackgroundColor(Color.parseColor(if (item.checked) "#FFFFFFFF" else "#FFF5F5F5"))
        }
    }

    private val middleAdapter = object : BaseQuickAdapter<MiddleWithLowClassifyList, BaseViewHolder>(R.layout.adapter_classify_middle) {
        override fun convert(holder: BaseViewHolder, item: MiddleWithLowClassifyList) {
            holder.setText(R.id.tvMiddleClassifyName, item.middle.name)
            val lowListView = holder.getView<RecyclerView>(R.id.mLowClassifyListView)
            // A fresh three-column grid and inner adapter are built on each bind, so a recycled
            // row never keeps another middle's low items. Nested scrolling is off so the outer
            // list does the scrolling.
            lowListView.layoutManager = GridLayoutManager(context, 3)
            lowListView.isNestedScrollingEnabled = false
            // The inner adapter gets a mutable copy of this middle's lowList. Inside it, holder
            // and item shadow the outer ones and refer to the low row.
            val lowAdapter = object : BaseQuickAdapter<LowClassify, BaseViewHolder>(R.layout.adapter_classify_low, item.lowList.toMutableList()) {
                override fun convert(holder: BaseViewHolder, item: LowClassify) {
                    holder.setText(R.id.tvLowClassifyName, item.name)
                    Glide.with(context).load(generateImgPath(item.img))
                        .error(R.drawable.icon_classify_placeholder)
                        .placeholder(R.drawable.icon_classify_placeholder)
                        .into(holder.getView<ImageView>(R.id.ivLowClassify))
                }
            }
            // position indexes the inner adapter's data. The tapped low category's id and name go
            // to ClassifyListActivity as extras.
            lowAdapter.singleClick { _, position ->
                val low = lowAdapter.data[position]
                startActivity(
                    Intent(requireContext(), ClassifyListActivity::class.java)
                        .putExtra("classify_id", low.id)
                        .putExtra("classify_name", low.name)
                )
            }
            lowListView.adapter = lowAdapter
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val json = arguments?.getString("classify_list")
        if (!json.isNullOrEmpty()) {
            // Gson yields null for a JSON "null", and that case adds nothing. Malformed JSON
            // throws here and is not caught.
            val list: List<TopClassify>? = Gson().fromJson(json, object : TypeToken<List<TopClassify>>() {}.type)
            topList.addAll(list ?: emptyList())
        }
        // The first top category is the one shown when none is flagged.
        if (topList.isNotEmpty() && topList.none { it.checked }) {
            topList[0].checked = true
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_classify, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val topListView = view.findViewById<RecyclerView>(R.id.mTopClassifyListView)
        topListView.layoutManager = LinearLayoutManager(requireContext())
        topListView.adapter = topAdapter
        // The selection made in onCreate is already in topList, so the first render highlights it.
        topAdapter.setList(topList)
        topAdapter.singleClick { _, position ->
            topList.forEachIndexed { index, top -> top.checked = index == position }
            // A full refresh covers both rows that changed: the old selection and the new one.
            topAdapter.notifyDataSetChanged()
            showMiddle()
        }
        val middleListView = view.findViewById<RecyclerView>(R.id.mClassifyListView)
        middleListView.layoutManager = LinearLayoutManager(requireContext())
        middleListView.adapter = middleAdapter
        // Query errors are only printed. middleList then stays empty and showMiddle is never
        // reached from here.
        lifecycleScope.launch(CoroutineExceptionHandler { _, throwable -> throwable.printStackTrace() }) {
            // Only the query runs on IO. The assignment and showMiddle resume on lifecycleScope's
            // main dispatcher, where adapter updates belong.
            middleList = withContext(Dispatchers.IO) {
                AppApplication.roomClient.classifyDao.queryMiddleWithLowClassifyList()
            }
            showMiddle()
        }
    }

    /** Shows the middle categories (with their low ones) of the checked top category. */
    private fun showMiddle() {
        // With no checked top, which happens when topList is empty, the middle adapter keeps
        // whatever it last showed.
        val top = topList.firstOrNull { it.checked } ?: return
        // Middles link to the top by parentId. For example, a checked top with id 7 keeps only
        // middles whose parentId is 7, each with its own low list.
        middleAdapter.setList(middleList.filter { it.middle.parentId == top.id })
    }

    companion object {
        /**
         * The bundle becomes the arguments read in onCreate. Without a classify_list entry,
         * topList stays empty and the right pane never fills.
         */
        fun newInstance(bundle: Bundle): ClassifyFragment {
            return ClassifyFragment().apply { arguments = bundle }
        }
    }
}
