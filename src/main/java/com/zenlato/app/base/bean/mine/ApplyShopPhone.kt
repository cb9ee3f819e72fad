/*
 * Wraps one nullable phone string; Kotlin generates equals, hashCode and copy.
 */
package com.zenlato.app.base.bean.mine

data class ApplyShopPhone(val phone: String?)
