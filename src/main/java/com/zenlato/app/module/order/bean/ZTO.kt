/*
 * Delivery company subclass that passes code 6 and its display name.
 */
package com.zenlato.app.module.order.bean

class ZTO : DeliveryCompany(6, "中通快递")
