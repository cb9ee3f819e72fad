/* Part of the backend stand-in (see Backend.kt): customer-service accounts of shops. */
package backend

object Chat {
    fun register() {
    }
}
