package com.zenlato.app.base.bean.store

// 分类二级数据
data class ClassifyDetail(var childId:Int,var name:String="",var url:String="")
