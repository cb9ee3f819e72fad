/*
 * A SmartRefreshLayout preset with a LoadingRefreshHeader, wrapped in RefreshHeaderWrapper, and a
 * ClassicsFooter. Both constructors install them, including the one XML inflation uses.
 */
package com.zenlato.app.base.widget

import android.content.Context
import android.util.AttributeSet
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.wrapper.RefreshHeaderWrapper

class DefaultSmartRefreshLayout : SmartRefreshLayout {

    constructor(context: Context) : this(context,null)
    constructor(context: Context, attr:AttributeSet?) : super(context, attr) {
        setRefreshHeader(RefreshHeaderWrapper(LoadingRefreshHeader(context)))
        setRefreshFooter(ClassicsFooter(context))
    }
}
