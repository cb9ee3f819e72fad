/*
 * Delivery company subclass that passes code 13 and its display name.
 */
package com.zenlato.app.module.order.bean

class JT : DeliveryCompany(13, "极兔")
