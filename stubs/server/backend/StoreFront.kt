/* Part of the backend stand-in (see Backend.kt): product pages, reviews, shops, categories and search. */
package backend

object StoreFront {
    fun register() {
    }
}
