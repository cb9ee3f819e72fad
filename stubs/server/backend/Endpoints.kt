/* Part of the backend stand-in (see Backend.kt): every area's endpoints, registered once. */
package backend

object Endpoints {
    fun registerAll() {
        Accounts.register()
        Accounts.registerFollows()
        Common.register()
        Catalog.register()
        Videos.register()
        Live.register()
        Mine.register()
        StoreFront.register()
        Chat.register()
        Orders.register()
    }
}
