/*
 * Declares an empty class OrderStatusInfo with no members or behaviour.
 */
package com.zenlato.app.module.order.info.data

class OrderStatusInfo
