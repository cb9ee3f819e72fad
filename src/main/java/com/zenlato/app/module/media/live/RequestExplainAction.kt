/*
 * Suspending success adapter that ignores the result and only runs the given block.
 */
package com.zenlato.app.module.media.live

class RequestExplainAction(private val block: () -> Unit) : suspend (Any?) -> Unit {
    override suspend fun invoke(result: Any?) {
        block()
    }

}
