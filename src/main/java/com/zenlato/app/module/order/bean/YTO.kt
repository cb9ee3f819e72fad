/*
 * Delivery company subclass that passes code 4 and its display name.
 */
package com.zenlato.app.module.order.bean

class YTO : DeliveryCompany(4, "圆通快递")
