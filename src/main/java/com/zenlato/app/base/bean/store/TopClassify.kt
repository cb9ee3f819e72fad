/*
 * Serializable top-level category; level and checked are var, so they can change on the same
 * instance.
 */
package com.zenlato.app.base.bean.store

import java.io.Serializable

data class TopClassify(val id: Long, //分类ID
                       var level: Int = 0, //分类层级
                       val name: String,  //分类名称
                       var checked : Boolean = false) : Serializable
