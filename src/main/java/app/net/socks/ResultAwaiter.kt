/*
 * Suspends until the wrapped Deferred completes, returning its value or rethrowing its failure.
 */
package app.net.socks

class ResultAwaiter(
    private val source: kotlinx.coroutines.Deferred<Any>,
) {
    suspend operator fun invoke(): Any = source.await()
}
