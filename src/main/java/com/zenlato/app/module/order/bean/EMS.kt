/*
 * Delivery company subclass that passes code 2 and its display name.
 */
package com.zenlato.app.module.order.bean

class EMS : DeliveryCompany(2, "EMS")
