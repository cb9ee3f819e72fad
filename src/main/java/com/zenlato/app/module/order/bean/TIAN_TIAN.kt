/*
 * Delivery company subclass that passes code 10 and its display name.
 */
package com.zenlato.app.module.order.bean

class TIAN_TIAN : DeliveryCompany(10, "天天快递")
