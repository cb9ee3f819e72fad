/*
 * Delivery company subclass that passes code 11 and its display name.
 */
package com.zenlato.app.module.order.bean

class UCE : DeliveryCompany(11, "优速")
