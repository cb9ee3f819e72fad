package com.zenlato.app.base.bean.store

//中分类和其低级分类列表
data class MiddleWithLowClassifyList(
    val middle: MiddleClassify,
    val lowList: List<LowClassify>
)
