/*
 * Delivery company subclass that passes code 9 and its display name.
 */
package com.zenlato.app.module.order.bean

class YUN_DA : DeliveryCompany(9, "韵达快递")
