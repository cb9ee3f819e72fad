/*
 * The orange delivery-step type, whose value 0 is what Route.itemType returns for orange steps.
 */
package com.zenlato.app.base.bean.order

object DeliveryOrangeStatus : DeliveryStatus(0)
