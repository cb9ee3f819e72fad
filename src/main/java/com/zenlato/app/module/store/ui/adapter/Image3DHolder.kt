/*
 * Banner view holder for type-3 full images with a rotate control.
 */
package com.zenlato.app.module.store.ui.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class Image3DHolder(val mItemView: View) : RecyclerView.ViewHolder(mItemView)
