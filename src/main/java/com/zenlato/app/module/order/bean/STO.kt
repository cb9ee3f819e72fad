/*
 * Delivery company subclass that passes code 5 and its display name.
 */
package com.zenlato.app.module.order.bean

class STO : DeliveryCompany(5, "申通快递")
