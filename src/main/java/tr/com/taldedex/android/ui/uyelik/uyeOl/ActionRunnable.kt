/*
 * Runnable that invokes the given Kotlin function each time it runs.
 */
package tr.com.taldedex.android.ui.uyelik.uyeOl

class ActionRunnable(private val callback: () -> Unit): Runnable {
    override fun run() {
        callback()
    }
}
