/*
 * Delivery company subclass that passes code 1 and its display name.
 */
package com.zenlato.app.module.order.bean

class JD : DeliveryCompany(1, "京东物流")
