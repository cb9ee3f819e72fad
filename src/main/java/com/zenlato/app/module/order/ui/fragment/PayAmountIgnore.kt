/*
 * Callback that takes a Long amount and does nothing with it.
 */
package com.zenlato.app.module.order.ui.fragment

val PayAmountIgnore =  { _:Long->

}
