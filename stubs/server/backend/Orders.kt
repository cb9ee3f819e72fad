/* Part of the backend stand-in (see Backend.kt): carts, checkout, orders, payments, deliveries, reviews, refunds, addresses and coupons. */
package backend

object Orders {
    fun register() {
    }
}
