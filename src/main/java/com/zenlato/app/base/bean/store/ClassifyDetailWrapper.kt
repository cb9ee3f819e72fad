/*
 * Pairs a category id and label with its list of ClassifyDetail entries.
 */
package com.zenlato.app.base.bean.store

data class ClassifyDetailWrapper(var cateId:Int,var classify:String="",val list:List<ClassifyDetail>)
