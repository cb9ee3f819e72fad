/*
 * Delivery company subclass that passes code 8 and its display name.
 */
package com.zenlato.app.module.order.bean

class SF : DeliveryCompany(8, "顺丰快递")
