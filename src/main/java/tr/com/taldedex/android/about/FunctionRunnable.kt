/*
 * Adapts a Kotlin function to Runnable, invoking it on each run.
 */
package tr.com.taldedex.android.about

internal class FunctionRunnable(
    private val action: () -> Unit
) : Runnable {
    override fun run() {
        action.invoke()
    }
}
