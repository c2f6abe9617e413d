/*
 * Adapts a Kotlin function to Runnable; run simply calls the stored action.
 */
package tr.com.taldedex.android.ui.taldedexKart

internal class ActionRunnable(private val action: () -> Unit) : Runnable {
    public override fun run() {
        action()
    }
}
