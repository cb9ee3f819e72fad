/*
 * Groups one top category with its list of middle categories.
 */
package com.zenlato.app.base.bean.store

data class TopWithMiddleClassifyList(val top:TopClassify,val middleList : List<MiddleClassify>)
