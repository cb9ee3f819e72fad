/*
 * Shows level privilege rules in a RecyclerView, with one of three layouts per row chosen by each
 * Privilege's type field. getItemViewType reads that type, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills the shared level label plus the views that layout
 * holds. Type 0 shows the grade image and description, type 1 shows the unlock image and text, and
 * type 2 shows all four. Rows arrive only through addRules.
 */
package com.zenlato.app.module.media.live.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.zenlato.app.base.bean.media.LiveLevelRule
import com.zenlato.app.base.ext.generateImgPath
import com.prinoza.hhw.android.R

class LevelRuleAdapter(private val context: Context) :
    RecyclerView.Adapter<LevelRuleAdapter.RuleHolder>() {

    /**
     * Display order is list order. The list only grows, through addRules.
     */
    private val mRuleList = mutableListOf<LiveLevelRule.Privilege>()

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RuleHolder {
        // Only types 0, 1 and 2 are accepted; any other type from the data throws here when its
        // row is created.
        return when( i ){
            0 -> {
                RuleHolder(
                    LayoutInflater.from(context).inflate(R.layout.adapter_live_rule_0, parent, false)
                )
            }
            1 -> {
                RuleHolder(
                    LayoutInflater.from(context).inflate(R.layout.adapter_live_rule_1, parent, false)
                )
            }
            2 -> {
                RuleHolder(
                    LayoutInflater.from(context).inflate(R.layout.adapter_live_rule_2, parent, false)
                )
            }
            else -> throw RuntimeException("不合法的类型")
        }
    }

    override fun onBindViewHolder(holder: RuleHolder, i: Int) {
        // The type is read again from the same list, so the branch below matches the layout
        // inflated for this holder.
        val type = getItemViewType(i)

        val rule = mRuleList[i]
        // Every rule layout must contain mUserLevel; for example, grade 3 shows as "Lv.3".
        val level = holder.root.findViewById<AppCompatTextView>(R.id.mUserLevel)
        level.text = "Lv.${rule.grade}"

        // No else branch is needed, because a row with another type would already have failed in
        // onCreateViewHolder.
        when(type){
            0 -> {
                val ivUserLevel = holder.root.findViewById<AppCompatImageView>(R.id.ivUserLevel)
                Glide.with(context).load(rule.gradePrivilegeImg.generateImgPath())
                    .into(ivUserLevel)
                val tvUserLevelDesc = holder.root.findViewById<AppCompatTextView>(R.id.tvUserLevelDesc)
                tvUserLevelDesc.text = rule.gradePrivilegeDesc
            }
            1 -> {
                val tvUnlockEnter = holder.root.findViewById<AppCompatTextView>(R.id.tvUnlockEnter)
                tvUnlockEnter.text = rule.privilegeDesc
                val ivUnlockEnter = holder.root.findViewById<AppCompatImageView>(R.id.ivUnlockEnter)
                Glide.with(context).load(rule.privilegeImg.generateImgPath()).into(ivUnlockEnter)
            }
            // The type 2 layout must hold all four views looked up here, or findViewById returns
            // null and the assignment fails.
            2 -> {
                val ivUserLevel = holder.root.findViewById<AppCompatImageView>(R.id.ivUserLevel)
                Glide.with(context).load(rule.gradePrivilegeImg.generateImgPath())
                    .into(ivUserLevel)
                val tvUnlockEnter = holder.root.findViewById<AppCompatTextView>(R.id.tvUnlockEnter)
                tvUnlockEnter.text = rule.privilegeDesc
                val tvUserLevelDesc = holder.root.findViewById<AppCompatTextView>(R.id.tvUserLevelDesc)
                tvUserLevelDesc.text = rule.gradePrivilegeDesc
                val ivUnlockEnter = holder.root.findViewById<AppCompatImageView>(R.id.ivUnlockEnter)
                Glide.with(context).load(rule.privilegeImg.generateImgPath()).into(ivUnlockEnter)
            }
        }
    }

    /**
     * The view type comes straight from the data, with no mapping or bounds check.
     */
    override fun getItemViewType(position: Int): Int {
        return mRuleList[position].type
    }

    override fun getItemCount(): Int {
        return mRuleList.size
    }

    /**
     * New rules are appended, not swapped in, so calling this twice with the same list shows every
     * rule twice. notifyDataSetChanged then rebinds all rows.
     */
    fun addRules(list: List<LiveLevelRule.Privilege>) {
        mRuleList.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * The holder keeps only the root view, and child views are found again with findViewById on
     * every bind.
     */
    class RuleHolder(val root: View) : RecyclerView.ViewHolder(root)
}
