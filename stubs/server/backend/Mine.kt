/* Part of the backend stand-in (see Backend.kt): the user's own page, profile, wallet, bills, withdrawals, blacklist, feedback and shop applications. */
package backend

object Mine {
    fun register() {
    }
}
