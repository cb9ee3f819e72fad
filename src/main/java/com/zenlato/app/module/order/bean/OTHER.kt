/*
 * Catch-all delivery company entry that passes code 100 and its label.
 */
package com.zenlato.app.module.order.bean

class OTHER : DeliveryCompany(100, "其他")
