/*
 * All five fields are nullable strings defaulting to null; equality compares all five.
 */
package com.zenlato.app.base.bean

data class RechargeCoinRequest(
    var liveId: String?=null,
        var payChl: String?=null,
        var skuCount: String?=null,
        var skuId: String?=null,
        var type: String?=null)
