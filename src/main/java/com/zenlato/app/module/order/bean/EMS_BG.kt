/*
 * Delivery company subclass that passes code 3 and its display name.
 */
package com.zenlato.app.module.order.bean

class EMS_BG : DeliveryCompany(3, "邮政包裹")
