/*
 * Declares an empty class with no properties, members or parameters.
 */
package com.zenlato.app.module.order.info.data

class DeliveryAddress
